package unnamed;

/**
 * Colour constants and helpers; colours are 0xAARRGGBB ints.
 */
public final class Color
{
	public static final int TRANSPARENT = 0;

	private Color()
	{
	}

	/**
	 * The colour rgb with the given alpha (0-255).
	 */
	public static int shade(int rgb, int alpha)
	{
		return alpha << 24 | rgb & 0xFFFFFF;
	}
}
