/*
 * Turns a cursor offset into an integer between low and high and keeps it in value, which getValue
 * returns.
 */
package unnamed;

public class BoundedCursor extends Cursor implements ValueSource
{
	final int low;
	final int high;
	public int value;

	public BoundedCursor(int low, int high, int size)
	{
		this(low, high, size, null, 0);
	}

	public BoundedCursor(int low, int high, int size, Ease mapper)
	{
		this(low, high, size, mapper, 0);
	}

	public BoundedCursor(int low, int high, int size, Ease mapper, int base)
	{
		super(size, mapper, base);
		this.low = low;
		this.high = high;
	}

	public void apply(int offset)
	{
		// A zero-length cursor has nothing to interpolate over, so a negative offset selects low
		// and any other offset selects high.
		if(this.size == 0)
		{
			if(offset < 0)
			{
				this.value = this.low;
				return;
			}
			this.value = this.high;
			return;
		}

		this.value = this.low + FixedMath.lerp(this.high - this.low, offset, this.size);
	}

	public final int getValue()
	{
		return this.value;
	}
}
