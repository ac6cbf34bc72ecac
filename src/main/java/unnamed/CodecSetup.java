/*
 * Holds what the three header packets decode to. readHeader must be called with index 0, then 1,
 * then 2: mapping reads need the channel count from the identification header. In the setup
 * header, each later section checks its indices against the sections read before it, in this
 * order: codebooks, floors, residues, mappings, modes.
 */
package unnamed;

/**
 * The stream's setup, from its three header packets: identification (channels, rate, block
 * sizes), comment (checked, not kept) and setup (codebooks, floors, residues, mappings, modes).
 */
final class CodecSetup
{
	int channels;
	int rate;
	final int[] blockSizes = new int[2];
	int bookCount;
	Codebook[] books;
	int[] floorTypes;
	Object[] floors;
	int[] residueTypes;
	Object[] residues;
	Object[] mappings;
	Mode[] modes;

	/**
	 * Reads header number index (0, 1 or 2). Returns false when the packet is not that header or
	 * is broken.
	 */
	final boolean readHeader(PacketInfo packet, int index)
	{
		BitReader reader = new BitReader(packet.data, packet.offset, packet.length);
		// The packet type byte must be 1, 3 or 5 for headers 0, 1 and 2.
		if(reader.readBits(8) != index * 2 + 1)
			return false;

		for(int i = 0; i < 6; i++)
		{
			if(reader.readBits(8) != "vorbis".charAt(i))
				return false;
		}

		if(index == 0)
		{
			int version = reader.readBits(32);
			this.channels = reader.readBits(8);
			this.rate = reader.readBits(32);
			// the three bitrate fields
			reader.skip(96);
			int shortSize = reader.readBits(4);
			int longSize = reader.readBits(4);
			// The sizes are powers of two; an exponent of 8 gives 256 samples. The checks below
			// keep exponents from 6 to 13, with the short one at most the long one.
			this.blockSizes[0] = 1 << shortSize;
			this.blockSizes[1] = 1 << longSize;
			return reader.readBit() == 1 && version == 0 && this.channels > 0 && this.rate > 0 && shortSize >= 6 && shortSize <= longSize && longSize <= 13;
		}

		// The comment header is only checked for its type byte and name.
		return index == 1 || this.readSetup(reader);
	}

	private boolean readSetup(BitReader reader)
	{
		this.bookCount = reader.readBits(8) + 1;
		this.books = new Codebook[this.bookCount];
		for(int i = 0; i < this.bookCount; i++)
		{
			Codebook book = this.books[i] = new Codebook();
			// read parses the codebook and fill builds its tree; if either fails, the whole setup
			// fails.
			if(!book.scratch.read(reader) || !book.scratch.fill(book))
				return false;
		}

		// time domain transforms: placeholders that must be 0
		for(int i = reader.readBits(6); i >= 0; i--)
		{
			if(reader.readBits(16) != 0)
				return false;
		}

		int count = reader.readBits(6) + 1;
		this.floorTypes = new int[count];
		this.floors = new Object[count];
		for(int i = 0; i < count; i++)
		{
			int type = this.floorTypes[i] = reader.readBits(16);
			// The type indexes the floor decoder table, and readConfig returning null means a bad
			// configuration.
			if(type < 0 || type >= FloorDecoder.floors.length || (this.floors[i] = FloorDecoder.floors[type].readConfig(this, reader)) == null)
				return false;
		}

		count = reader.readBits(6) + 1;
		this.residueTypes = new int[count];
		this.residues = new Object[count];
		for(int i = 0; i < count; i++)
		{
			int type = this.residueTypes[i] = reader.readBits(16);
			if(type < 0 || type >= Codec.implementations.length || (this.residues[i] = Codec.implementations[type].read(reader, this)) == null)
				return false;
		}

		count = reader.readBits(6) + 1;
		this.mappings = new Object[count];
		for(int i = 0; i < count; i++)
		{
			int type = reader.readBits(16);
			if(type < 0 || type >= Operation.operations.length || (this.mappings[i] = Operation.operations[type].decode(this, reader)) == null)
				return false;
		}

		count = reader.readBits(6) + 1;
		this.modes = new Mode[count];
		for(int i = 0; i < count; i++)
		{
			Mode mode = this.modes[i] = new Mode();
			mode.blockFlag = reader.readBit();
			int window = reader.readBits(16);
			int transform = reader.readBits(16);
			mode.mapping = reader.readBits(8);
			// The window and transform types must be 0, and the mapping must name one already
			// read. A negative block flag means the read ran past the end.
			if(mode.blockFlag < 0 || window != 0 || transform != 0 || mode.mapping < 0 || mode.mapping >= this.mappings.length)
				return false;
		}

		// The setup header ends with a framing bit that must be 1.
		return reader.readBit() == 1;
	}
}
