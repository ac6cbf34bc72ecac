package unnamed;

/**
 * Residue type 1: the vectors of a partition follow one another.
 */
class SecondaryCodec extends PrimaryCodec
{
	final int decodePartition(Codebook book, float[] target, int offset, BitReader reader, int size)
	{
		int dimensions = book.dimensions;
		for(int i = 0; i < size;)
		{
			int entry = book.decodeEntry(reader);
			if(entry < 0)
				return -1;

			for(int k = 0; k < dimensions && i < size; k++)
				target[offset + i++] += book.values[entry * dimensions + k];
		}

		return 0;
	}
}
