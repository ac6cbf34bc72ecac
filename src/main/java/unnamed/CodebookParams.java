package unnamed;

/**
 * A codebook as the setup header codes it: the code length of each entry (0 for unused), and for
 * vector books the lookup type with its packed multiplicands.
 */
final class CodebookParams
{
	int dimensions;
	int entries;
	int[] lengths;
	int lookupType;
	float minimum;
	float delta;
	boolean sequence;
	int[] multiplicands;

	/**
	 * Reads one codebook. Returns false for a broken or truncated one.
	 */
	final boolean read(BitReader reader)
	{
		if(reader.readBits(24) != 0x564342)
			return false;

		this.dimensions = reader.readBits(16);
		this.entries = reader.readBits(24);
		if(this.dimensions < 1 || this.entries < 1)
			return false;

		this.lengths = new int[this.entries];
		if(reader.readBit() == 1)
		{
			// ordered: runs of entries with lengths rising by one
			int length = reader.readBits(5) + 1;
			for(int entry = 0; entry < this.entries; length++)
			{
				int count = reader.readBits(FrameBlock.bitLength(this.entries - entry));
				if(count < 0 || length > 32 || entry + count > this.entries)
					return false;

				for(int i = 0; i < count; i++)
					this.lengths[entry++] = length;
			}
		}
		else
		{
			int sparse = reader.readBit();
			for(int entry = 0; entry < this.entries; entry++)
			{
				if(sparse == 1 && reader.readBit() == 0)
					continue;

				this.lengths[entry] = reader.readBits(5) + 1;
			}
		}

		this.lookupType = reader.readBits(4);
		if(this.lookupType == 0)
			return reader.readBits(0) == 0;

		if(this.lookupType != 1 && this.lookupType != 2)
			return false;

		this.minimum = unpackFloat(reader.readBits(32));
		this.delta = unpackFloat(reader.readBits(32));
		int bits = reader.readBits(4) + 1;
		this.sequence = reader.readBit() == 1;
		int count = this.lookupType == 1 ? this.lookupValues() : this.entries * this.dimensions;
		this.multiplicands = new int[count];
		for(int i = 0; i < count; i++)
			this.multiplicands[i] = reader.readBits(bits);

		return reader.readBits(0) == 0;
	}

	/**
	 * The greatest r with r to the power of dimensions at most entries.
	 */
	final int lookupValues()
	{
		int r = (int)Math.floor(Math.pow(this.entries, 1.0 / this.dimensions));
		while(Math.pow(r + 1, this.dimensions) <= this.entries)
			r++;

		while(r > 0 && Math.pow(r, this.dimensions) > this.entries)
			r--;

		return r;
	}

	/**
	 * Vorbis's packed float: sign bit, 10-bit exponent biased by 788 and 21-bit mantissa.
	 */
	static float unpackFloat(int bits)
	{
		float value = (float)Math.scalb((double)(bits & 0x1fffff), (bits >>> 21 & 1023) - 788);
		return bits < 0 ? -value : value;
	}

	/**
	 * Fills book with the tree and the entries' vectors. Returns false when the lengths do not
	 * form a code.
	 */
	final boolean fill(Codebook book)
	{
		book.dimensions = this.dimensions;
		book.entries = this.entries;
		book.tree = DecodeTree.build(this.lengths);
		if(this.lookupType != 0)
		{
			int lookupValues = this.multiplicands.length;
			book.values = new float[this.entries * this.dimensions];
			for(int entry = 0; entry < this.entries; entry++)
			{
				float last = 0.0F;
				long divisor = 1L;
				for(int i = 0; i < this.dimensions; i++)
				{
					int index = this.lookupType == 1 ? (int)(entry / divisor % lookupValues) : entry * this.dimensions + i;
					float value = this.multiplicands[index] * this.delta + this.minimum + last;
					book.values[entry * this.dimensions + i] = value;
					if(this.sequence)
						last = value;

					divisor *= lookupValues;
				}
			}
		}

		return book.tree != null;
	}
}
