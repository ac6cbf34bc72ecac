package unnamed;

/**
 * Where a {@link Block} starts or ends, and whether the flow is finished there.
 */
public final class Position
{
	public final int x;
	public final int y;
	public final boolean finished;

	public Position(int x, int y, boolean finished)
	{
		this.x = x;
		this.y = y;
		this.finished = finished;
	}
}
