package unnamed;

/**
 * A block of no size: it ends where it starts.
 */
final class EmptyBlock extends Block
{
	public int getWidth()
	{
		return 0;
	}

	public int getHeight()
	{
		return 0;
	}

	public void applyAlpha(int alpha)
	{
	}

	public Block copy()
	{
		return new EmptyBlock();
	}

	protected void placeBetween(Position start, Position end)
	{
	}

	Position computeEnd()
	{
		return origin;
	}
}
