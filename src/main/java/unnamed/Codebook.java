/*
 * Decodes entries from a bit stream using a lookup table followed by a tree walk, then adds the
 * vectors of those entries into a float array in interleaved order.
 */
package unnamed;

public final class Codebook
{
	public int dimensions;
	public int entries;
	public CodebookParams scratch = new CodebookParams();
	public float[] values;
	public DecodeTree tree;

	private int[] indexScratch = new int[15];

	final synchronized int decodeVector(float[] target, int offset, BitReader reader, int count)
	{
		// The method reads count / dimensions entries. Component i of entry j is added to
		// target[offset + i*step + j]. For example, with dimensions 2 and count 6, step is 3, so
		// target[0..2] get component 0 of each entry and target[3..5] get component 1.
		int step = count / this.dimensions;
		if(this.indexScratch.length < step)
		{
			this.indexScratch = new int[step];
		}

		for(int i = 0; i < step; i++)
		{
			int entry;
			// All entries are read before any value is added, so a failed read returns -1 and
			// leaves target unchanged.
			if((entry = this.decodeEntry(reader)) == -1)
				return -1;

			this.indexScratch[i] = entry * this.dimensions;
		}

		int i = 0;
		int base = 0;
		while(i < this.dimensions)
		{
			for(int j = 0; j < step; j++)
			{
				target[offset + base + j] += this.values[this.indexScratch[j] + i];
			}

			i++;
			base += step;
		}

		return 0;
	}

	final int decodeEntry(BitReader reader)
	{
		// Positive node numbers index internal nodes, with 0 as the root. A node of zero or below
		// is a leaf holding entry -node. When peek returns a negative value, the walk starts from
		// the root.
		int node = 0;
		DecodeTree tree = this.tree;
		int lookup;
		// the lookup table resolves short codes at once; longer ones continue down the tree
		if((lookup = reader.peek(tree.tableBits)) >= 0)
		{
			node = tree.tableValues[lookup];
			reader.skip(tree.tableLengths[lookup]);
			if(node <= 0)
				return -node;
		}

		do
		{
			switch(reader.readBit())
			{
			case 0:
				node = tree.zeroBranch[node];
				break;
			case 1:
				node = tree.oneBranch[node];
				break;
			default:
				// Any bit value other than 0 or 1 ends decoding with -1.
				return -1;
			}
		}
		while(node > 0);

		return -node;
	}
}
