/*
 * Holds a mutable integer rectangle whose public fields the filling constructors and set write
 * through setBounds; union grows it in place to the bounding box of two, and equals compares all
 * four fields.
 */
package unnamed;

/**
 * An integer rectangle.
 */
public final class Rect
{
	public int x, y, width, height;

	public Rect()
	{
	}

	public Rect(int x, int y, int width, int height)
	{
		setBounds(x, y, width, height);
	}

	public Rect(Rect other)
	{
		set(other);
	}

	public final void set(Rect other)
	{
		setBounds(other.x, other.y, other.width, other.height);
	}

	public final void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Grows this rectangle to the smallest one that holds both.
	 */
	public final void union(Rect other)
	{
		// Both far edges use the old x and y, so they come first; (0,0,10,10) with (5,5,10,10)
		// gives 15 by 15 at 0,0.
		int right = Math.max(x + width, other.x + other.width);
		int bottom = Math.max(y + height, other.y + other.height);
		x = Math.min(x, other.x);
		y = Math.min(y, other.y);
		width = right - x;
		height = bottom - y;
	}

	public final boolean equals(Object o)
	{
		if (!(o instanceof Rect)) return false;
		Rect r = (Rect) o;
		return r.x == x && r.y == y && r.width == width && r.height == height;
	}
}
