package unnamed;

import java.util.Arrays;

/**
 * The Huffman tree of a codebook. Node 0 is the root; a branch value above zero is an inner node,
 * and zero or less is a leaf holding the negated entry. Node 1 is a dead end for codes that no
 * entry has: both its branches lead back to it, so a walk there reads until the packet ends. The
 * lookup table, indexed by the next tableBits bits, gives the node those bits reach and how many
 * of them it took.
 */
final class DecodeTree
{
	int[] zeroBranch;
	int[] oneBranch;
	int tableBits;
	int[] tableValues;
	int[] tableLengths;

	/**
	 * Builds the tree from the code lengths (0 for an unused entry). Each entry in order takes the
	 * lowest free codeword of its length. Returns null when the lengths ask for more codewords
	 * than exist.
	 */
	static DecodeTree build(int[] lengths)
	{
		// free[d] is a free codeword of d bits, or -1; those at hand never overlap, and a deeper
		// one lies before a shallower one.
		long[] free = new long[33];
		Arrays.fill(free, -1L);
		free[0] = 0L;
		int used = 0;
		int longest = 1;
		for(int i = 0; i < lengths.length; i++)
		{
			if(lengths[i] > 0)
			{
				used++;
				longest = Math.max(longest, lengths[i]);
			}
		}

		DecodeTree tree = new DecodeTree();
		tree.zeroBranch = new int[used + 40];
		tree.oneBranch = new int[used + 40];
		Arrays.fill(tree.zeroBranch, 1);
		Arrays.fill(tree.oneBranch, 1);
		int nodes = 2;
		for(int entry = 0; entry < lengths.length; entry++)
		{
			int length = lengths[entry];
			if(length <= 0)
				continue;

			int depth = length;
			while(depth >= 0 && free[depth] < 0L)
				depth--;

			if(depth < 0)
				return null;

			long code = free[depth];
			free[depth] = -1L;
			// taking the first half at each level down leaves the second half free
			for(int d = depth + 1; d <= length; d++)
			{
				code <<= 1;
				free[d] = code | 1L;
			}

			int node = 0;
			for(int bit = length - 1; bit >= 0; bit--)
			{
				int[] branch = (code >>> bit & 1L) == 0L ? tree.zeroBranch : tree.oneBranch;
				if(bit == 0)
				{
					branch[node] = -entry;
				}
				else
				{
					if(branch[node] == 1)
						branch[node] = nodes++;

					node = branch[node];
				}
			}
		}

		tree.tableBits = Math.min(longest, 10);
		int size = 1 << tree.tableBits;
		tree.tableValues = new int[size];
		tree.tableLengths = new int[size];
		for(int index = 0; index < size; index++)
		{
			// the first bit read is the lowest bit of the index
			int node = 0;
			int depth = 0;
			while(depth < tree.tableBits && node > 0 || depth == 0)
			{
				node = (index >>> depth & 1) == 0 ? tree.zeroBranch[node] : tree.oneBranch[node];
				depth++;
			}

			tree.tableValues[index] = node;
			tree.tableLengths[index] = depth;
		}

		return tree;
	}
}
