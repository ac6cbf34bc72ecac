package unnamed;

/**
 * A fixed-width bitmap font: a strip of 95 equal glyph cells for the characters 32 to 126. The
 * pixels' alpha is the glyph; their colour is the font colour.
 */
public final class Font
{
	private static Font defaultFont;
	private final Image image;
	final int cellWidth;

	private Font(Image image)
	{
		this.image = image;
		this.cellWidth = image.getWidth() / 95;
	}

	public static Font load(String path)
	{
		return new Font(Image.load(path));
	}

	public static Font getDefault()
	{
		if (defaultFont == null) defaultFont = load("/ui.font.png");
		return defaultFont;
	}

	public final int stringWidth(String s)
	{
		return s.length() * cellWidth;
	}

	/**
	 * The width of the characters from start up to end.
	 */
	public final int substringWidth(String s, int start, int end)
	{
		return (end - start) * cellWidth;
	}

	public final int getHeight()
	{
		return image.getHeight();
	}

	/** The glyph strip in the font colour. */
	public final Image getImage()
	{
		return image;
	}

	public final void setColor(int rgb)
	{
		paint(image, rgb);
	}

	public final Font withColor(int rgb)
	{
		Font font = new Font(new Image(image.getWidth(), image.getHeight(), false));
		paint(font.image, rgb);
		return font;
	}

	/** Writes this font's glyphs in the colour rgb into target. */
	private void paint(Image target, int rgb)
	{
		int width = image.getWidth(), height = image.getHeight();
		int[] argb = image.bitmap.getRGB(0, 0, width, height, null, 0, width);
		for (int i = 0; i < argb.length; ++i)
			argb[i] = argb[i] & 0xFF000000 | rgb & 0xFFFFFF;
		target.bitmap.setRGB(0, 0, width, height, argb, 0, width);
	}
}
