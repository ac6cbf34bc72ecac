package unnamed;

/**
 * A layout block: it starts at its origin and ends at its origin moved by its size. getX, getY
 * and isFinished describe that end.
 */
public abstract class Block
{
	Position origin = new Position(0, 0, false);
	boolean dirty;
	private Position end;

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void applyAlpha(int alpha);

	public abstract Block copy();

	protected abstract void placeBetween(Position start, Position end);

	/**
	 * The end is kept while the same origin comes back, so an unchanged layout hands out the same
	 * end instance.
	 */
	void setOrigin(Position origin)
	{
		if (origin != this.origin)
		{
			this.origin = origin;
			end = null;
		}
	}

	/** Measures the end afresh; getEnd returns it until the origin moves or the block is marked dirty. */
	Position computeEnd()
	{
		return end = new Position(origin.x + getWidth(), origin.y + getHeight(), origin.finished);
	}

	Position getEnd()
	{
		return end != null ? end : computeEnd();
	}

	public int getX()
	{
		return getEnd().x;
	}

	public int getY()
	{
		return getEnd().y;
	}

	public boolean isFinished()
	{
		return getEnd().finished;
	}

	boolean isDirty()
	{
		return dirty;
	}

	void markDirty()
	{
		dirty = true;
		end = null;
	}
}
