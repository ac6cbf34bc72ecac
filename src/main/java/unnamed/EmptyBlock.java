package unnamed;

/**
 * A block of no size: it ends where it starts.
 */
final class EmptyBlock extends Block
{
	public final int getWidth()
	{
		return 0;
	}

	public final int getHeight()
	{
		return 0;
	}

	public final void applyAlpha(int alpha)
	{
	}

	public final Block copy()
	{
		return new EmptyBlock();
	}

	protected final void placeBetween(Position start, Position end)
	{
	}

	final Position computeEnd()
	{
		return origin;
	}
}
