package unnamed;

/**
 * Steps a colour from one ARGB value to another in a given number of steps.
 */
public final class Tinter
{
	private int from, to, steps, position;

	public final void setGradient(int from, int to, int steps)
	{
		this.from = from;
		this.to = to;
		this.steps = steps;
		this.position = 0;
	}

	public final void step(int n)
	{
		position += n;
	}

	/**
	 * The colour after the steps taken so far; from the last step on it is the end colour.
	 */
	public final int getColor()
	{
		if (position >= steps) return to;
		int color = 0;
		for (int shift = 0; shift < 32; shift += 8)
		{
			int a = from >>> shift & 0xFF, b = to >>> shift & 0xFF;
			color |= a + (b - a) * position / steps << shift;
		}
		return color;
	}
}
