package unnamed;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import javax.imageio.ImageIO;

/**
 * A bitmap of ARGB pixels with an alpha that applies when it is drawn.
 */
public final class Image
{
	final BufferedImage bitmap;
	int alpha = 255;

	public Image(int width, int height, boolean opaque)
	{
		this(new BufferedImage(width, height, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB));
	}

	private Image(BufferedImage bitmap)
	{
		this.bitmap = bitmap;
	}

	/**
	 * Loads a class path resource; a relative path is taken from the root.
	 */
	public static Image load(String path)
	{
		URL url = Image.class.getResource(path.startsWith("/") ? path : "/" + path);
		if (url == null) throw new IllegalArgumentException("No image " + path);
		try
		{
			BufferedImage read = ImageIO.read(url);
			int width = read.getWidth(), height = read.getHeight();
			Image image = new Image(width, height, false);
			image.bitmap.setRGB(0, 0, width, height, read.getRGB(0, 0, width, height, null, 0, width), 0, width);
			return image;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public final Painter createPainter()
	{
		return new Painter(bitmap);
	}

	public final int getWidth()
	{
		return bitmap.getWidth();
	}

	public final int getHeight()
	{
		return bitmap.getHeight();
	}

	/**
	 * Splits a strip of n frames laid side by side; the frames share this image's pixels.
	 */
	public final Image[] tile(int n)
	{
		Image[] frames = new Image[n];
		int width = getWidth() / n;
		for (int i = 0; i < n; ++i)
			frames[i] = new Image(bitmap.getSubimage(i * width, 0, width, getHeight()));
		return frames;
	}

	/**
	 * A copy at half the size, each pixel the mean of four.
	 */
	public final Image scaled()
	{
		Image half = new Image(getWidth() / 2, getHeight() / 2, false);
		Graphics2D g = half.bitmap.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(bitmap, 0, 0, half.getWidth(), half.getHeight(), null);
		g.dispose();
		return half;
	}

	/**
	 * The image in the form drawn fastest: it is already kept that way.
	 */
	public final Image optimized()
	{
		return this;
	}

	/**
	 * Advances the animation; true when the shown frame changed. These images have one frame.
	 */
	public final boolean animate(int elapsed)
	{
		return false;
	}

	public final void setAlpha(int alpha)
	{
		this.alpha = alpha;
	}
}
