/*
 * Factors n into radices and precomputes cosine and sine pairs for each factor stage. The results
 * go into factors, laid out as n, the factor count, then the factors, and into table starting at
 * index n. The state machine repeats a radix while it divides the remainder and moves to the next
 * trial radix when it does not.
 */
package unnamed;

final class FftTables
{
	private float [] table;
	private int [] factors;
	private static int [] radixes = { 4, 2, 3, 5 };
	private static float two_pi = 6.2831855F;

	final void init(int n)
	{
		// table holds 3n floats; this method writes only from index n onward.
		this.table = new float[n * 3];
		this.factors = new int[32];
		float [] table = this.table;
		int [] factors = this.factors;
		if(n != 1)
		{
			int radix = 0;
			int radixIndex = -1;
			int remaining = n;
			int factorCount = 0;
			// 101: take the next trial radix, 104: try the same radix again, 107: check whether n is fully factored
			int state = 101;

			while(true)
			{
				tryRadix:
				{
					switch(state)
					{
					case 101:
						if(++radixIndex < 4)
						{
							radix = radixes[radixIndex];
							break;
						}
						// Once the fixed radices 4, 2, 3 and 5 are used up, trial radices go on as
						// 7, 9, 11 and so on.
						radix += 2;
						break;
					case 104:
						break;
					case 107:
						break tryRadix;
					default:
						continue;
					}

					int quotient = remaining / radix;
					if(remaining - radix * quotient != 0)
					{
						state = 101;
						continue;
					}

					factorCount++;
					// Factors are stored from index 2, because indices 0 and 1 receive n and the
					// count after the loop.
					factors[factorCount + 1] = radix;
					remaining = quotient;
					if(radix != 2)
					{
						state = 107;
						continue;
					}
					if(factorCount == 1)
					{
						state = 107;
						continue;
					}

					// a factor of 2 is moved to the front
					for(int i = 1; i < factorCount; i++)
					{
						int k = factorCount - i + 1;
						factors[k + 1] = factors[k];
					}
					factors[2] = 2;
				}

				if(remaining == 1)
					break;
				state = 104;
			}

			factors[0] = n;
			factors[1] = factorCount;
			float angleStep = two_pi / n;
			int offset = 0;
			int last = factorCount - 1;
			int stride = 1;
			// Only the stages before the last factor get entries, so a single factor writes
			// nothing. Each stage writes factor - 1 rows of pairs whose angles are multiples of
			// phase * 2π/n.
			if(last != 0)
			{
				for(int factorIndex = 0; factorIndex < last; factorIndex++)
				{
					int factor = factors[factorIndex + 2];
					int phase = 0;
					int nextStride = stride * factor;
					int span = n / nextStride;
					int repeats = factor - 1;
					for(int j = 0; j < repeats; j++)
					{
						phase += stride;
						int index = offset;
						float baseAngle = phase * angleStep;
						float multiplier = 0.0F;
						for(int m = 2; m < span; m += 2)
						{
							float angle = (multiplier += 1.0F) * baseAngle;
							table[n + index++] = (float) Math.cos(angle);
							table[n + index++] = (float) Math.sin(angle);
						}
						offset += span;
					}
					stride = nextStride;
				}
			}
		}
	}
}
