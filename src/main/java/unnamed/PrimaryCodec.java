package unnamed;

import java.util.Arrays;

/**
 * Residue type 0. Types 1 and 2 share its setup and partition loop: type 0 spreads the vectors
 * of a partition, dimension i of vector j at j + i * (size / dimensions).
 */
class PrimaryCodec extends Codec
{
	/**
	 * A residue as the setup header codes it; books[class][pass] is -1 where no book is used.
	 */
	static final class Info
	{
		int begin;
		int end;
		int partitionSize;
		int classifications;
		int classbook;
		int[][] books;
	}

	final Object read(BitReader in, CodecSetup config)
	{
		Info info = new Info();
		info.begin = in.readBits(24);
		info.end = in.readBits(24);
		info.partitionSize = in.readBits(24) + 1;
		info.classifications = in.readBits(6) + 1;
		info.classbook = in.readBits(8);
		if(info.classbook < 0 || info.classbook >= config.bookCount)
			return null;

		int[] cascade = new int[info.classifications];
		for(int i = 0; i < info.classifications; i++)
		{
			int low = in.readBits(3);
			cascade[i] = in.readBit() == 1 ? in.readBits(5) << 3 | low : low;
		}

		info.books = new int[info.classifications][8];
		for(int i = 0; i < info.classifications; i++)
		{
			for(int pass = 0; pass < 8; pass++)
			{
				int book = info.books[i][pass] = (cascade[i] >> pass & 1) != 0 ? in.readBits(8) : -1;
				if(book >= config.bookCount || book >= 0 && config.books[book].values == null)
					return null;
			}
		}

		return in.readBits(0) == 0 ? info : null;
	}

	final Object buildState(DecoderContext context, Mode mode, Object info)
	{
		return info;
	}

	int decodeInto(FrameBlock block, Object look, float[][] vectors, int[] contents, int channels)
	{
		int size = block.size / 2;
		for(int ch = 0; ch < channels; ch++)
			Arrays.fill(vectors[ch], 0, size, 0.0F);

		this.decodeParts(block, (Info)look, vectors, contents, channels, size);
		return 0;
	}

	/**
	 * Reads the classifications and partitions of the channels whose contents flag is set into
	 * vectors of size values. Stops where the packet ends, leaving the rest as it is.
	 */
	final void decodeParts(FrameBlock block, Info info, float[][] vectors, int[] contents, int channels, int size)
	{
		int begin = Math.min(info.begin, size);
		int partitions = (Math.min(info.end, size) - begin) / info.partitionSize;
		Codebook classbook = block.info.books[info.classbook];
		int perWord = classbook.dimensions;
		int[][] classes = new int[channels][partitions + perWord];
		BitReader reader = block.reader;
		for(int pass = 0; pass < 8; pass++)
		{
			for(int partition = 0; partition < partitions;)
			{
				for(int ch = 0; pass == 0 && ch < channels; ch++)
				{
					if(contents[ch] == 0)
						continue;

					int word = classbook.decodeEntry(reader);
					if(word < 0)
						return;

					for(int i = perWord - 1; i >= 0; i--)
					{
						classes[ch][partition + i] = word % info.classifications;
						word /= info.classifications;
					}
				}

				for(int i = 0; i < perWord && partition < partitions; i++, partition++)
				{
					for(int ch = 0; ch < channels; ch++)
					{
						int book = contents[ch] == 0 ? -1 : info.books[classes[ch][partition]][pass];
						if(book >= 0 && this.decodePartition(block.info.books[book], vectors[ch], begin + partition * info.partitionSize, reader, info.partitionSize) < 0)
							return;
					}
				}
			}
		}
	}

	int decodePartition(Codebook book, float[] target, int offset, BitReader reader, int size)
	{
		return book.decodeVector(target, offset, reader, size);
	}
}
