/*
 * A layer that carries a fixed outcome, which getResult returns.
 */
package unnamed;

final class ResultHolder extends Layer
{
	private final Outcome result;

	ResultHolder(Outcome result)
	{
		super();
		this.result = result;
	}

	public final Outcome getResult()
	{
		return this.result;
	}
}
