package unnamed;

/**
 * Reads a packet's bits least significant first, as Vorbis packs them. A read past the end returns
 * -1 and marks the reader spent, so every later read fails too, even one of 0 bits.
 */
final class BitReader
{
	private final byte[] data;
	private final int offset;
	private final int limit;
	private int position;

	BitReader(byte[] data, int offset, int length)
	{
		this.data = data;
		this.offset = offset;
		this.limit = length * 8;
	}

	/**
	 * Returns the next count bits (at most 32) without consuming them, or -1 if fewer remain. A
	 * 32-bit value may itself be negative.
	 */
	final int peek(int count)
	{
		if(this.position + count > this.limit)
			return -1;

		long value = 0L;
		int bit = this.position;
		for(int done = 0; done < count;)
		{
			int shift = bit & 7;
			int take = Math.min(8 - shift, count - done);
			value |= (long)((this.data[this.offset + (bit >> 3)] & 255) >>> shift & (1 << take) - 1) << done;
			done += take;
			bit += take;
		}

		return (int)value;
	}

	final void skip(int count)
	{
		this.position += count;
	}

	final int readBits(int count)
	{
		if(this.position + count > this.limit)
		{
			this.position = this.limit + 1;
			return -1;
		}

		int value = this.peek(count);
		this.position += count;
		return value;
	}

	final int readBit()
	{
		return this.readBits(1);
	}
}
