package unnamed;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.util.Vector;

/**
 * Draws into an image or a pixel array, through a transform and an alpha.
 */
public final class Painter
{
	public Font font;
	/** 0-255; multiplies everything drawn. */
	public int alpha = 255;
	public final Transform transform = new Transform();
	private int color = 0xFF000000;
	private final Graphics2D graphics;
	private final Vector saved = new Vector();

	private static final class State
	{
		AffineTransform matrix;
		int alpha, color;
		Font font;
	}

	/**
	 * The drawing position, scale and rotation.
	 */
	public static final class Transform
	{
		final AffineTransform matrix = new AffineTransform();

		/** Moves the origin by 16.16 fixed-point amounts. */
		public final void translate(int fx, int fy)
		{
			matrix.translate(fx / 65536.0, fy / 65536.0);
		}

		public final void rotate(double radians)
		{
			matrix.rotate(radians);
		}
	}

	/**
	 * Draws onto opaque 0xRRGGBB pixels, a row of width after another.
	 */
	public Painter(int[] pixels, int width, int height)
	{
		this(new BufferedImage(new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF),
			Raster.createPackedRaster(new DataBufferInt(pixels, width * height), width, height, width, new int[] {0xFF0000, 0xFF00, 0xFF}, null),
			false, null));
	}

	Painter(BufferedImage target)
	{
		graphics = target.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	}

	/** Pushes the transform, alpha, colour and font. */
	public final void save()
	{
		State state = new State();
		state.matrix = new AffineTransform(transform.matrix);
		state.alpha = alpha;
		state.color = color;
		state.font = font;
		saved.addElement(state);
	}

	public final void restore()
	{
		State state = (State) saved.lastElement();
		saved.removeElementAt(saved.size() - 1);
		transform.matrix.setTransform(state.matrix);
		alpha = state.alpha;
		color = state.color;
		font = state.font;
	}

	public final void setColor(int argb)
	{
		color = argb;
	}

	public final void fillRect(int x, int y, int width, int height)
	{
		prepare(255).setColor(new java.awt.Color(color, true));
		graphics.fillRect(x, y, width, height);
	}

	public final void drawImage(Image image, int x, int y)
	{
		prepare(image.alpha).drawImage(image.bitmap, x, y, null);
	}

	/** Draws the image scaled to width by height. */
	public final void drawImage(Image image, int x, int y, int width, int height)
	{
		prepare(image.alpha).drawImage(image.bitmap, x, y, width, height, null);
	}

	/** Draws s in the font's colour with its top left at the origin. */
	public final void drawString(String s)
	{
		BufferedImage glyphs = font.getImage().bitmap;
		int width = font.cellWidth, height = glyphs.getHeight();
		Graphics2D g = prepare(255);
		for (int i = 0, x = 0; i < s.length(); ++i, x += width)
		{
			int cell = (s.charAt(i) - 32) * width;
			if (cell > 0 && cell < glyphs.getWidth())
				g.drawImage(glyphs, x, 0, x + width, height, cell, 0, cell + width, height, null);
		}
	}

	private Graphics2D prepare(int imageAlpha)
	{
		graphics.setTransform(transform.matrix);
		graphics.setComposite(AlphaComposite.SrcOver.derive(alpha * imageAlpha / 65025f));
		return graphics;
	}
}
