package unnamed;

/**
 * The functions floor type 0 needs to turn its line spectral pairs into a curve.
 */
final class LookupTables
{
	private LookupTables()
	{
	}

	static float cos(float x)
	{
		return (float)Math.cos(x);
	}

	/**
	 * 1 / sqrt(x).
	 */
	static float invSqrt(float x)
	{
		return (float)(1.0 / Math.sqrt(x));
	}

	/**
	 * 2 to the power -e/2: the share of 1 / sqrt(p + q) that the exponent of p + q gives.
	 */
	static float expScale(int e)
	{
		return (float)Math.pow(2.0, -0.5 * e);
	}

	/**
	 * Decibels to a linear amplitude: e to the power 0.11512925 x, as floor 0 decodes it.
	 */
	static float fromDecibels(float x)
	{
		return (float)Math.exp(0.11512925 * x);
	}
}
