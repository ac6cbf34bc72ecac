package unnamed;

/**
 * A pixel buffer of 0xRRGGBB ints that a game draws into and presents on screen.
 */
public abstract class Surface
{
	public int[] pixels;
	/** Set when the next present must cover the whole surface. */
	public boolean fullRedraw;
	private int width, height;

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	protected final void resize(int width, int height)
	{
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
		createBuffer();
	}

	protected abstract void createBuffer();
}
