package unnamed;

/**
 * One Ogg page inside a byte array: the 27-byte header with its lacing values, then the body.
 */
final class Page
{
	public byte[] header;
	public int headerOffset;
	public byte[] body;
	public int bodyOffset;
	public int bodyLength;

	/**
	 * Finds the next page at or after offset and returns the offset just past it, or -1 when no
	 * whole page remains.
	 */
	final int read(byte[] data, int offset)
	{
		for(; offset + 27 <= data.length; offset++)
		{
			if(data[offset] != 'O' || data[offset + 1] != 'g' || data[offset + 2] != 'g' || data[offset + 3] != 'S')
				continue;

			int segments = data[offset + 26] & 255;
			int length = 0;
			for(int i = 0; i < segments && offset + 27 + i < data.length; i++)
				length += data[offset + 27 + i] & 255;

			int end = offset + 27 + segments + length;
			if(end > data.length)
				return -1;

			this.header = data;
			this.headerOffset = offset;
			this.body = data;
			this.bodyOffset = offset + 27 + segments;
			this.bodyLength = length;
			return end;
		}

		return -1;
	}

	private long bytes(int at, int count)
	{
		long value = 0L;
		for(int i = count - 1; i >= 0; i--)
			value = value << 8 | this.header[this.headerOffset + at + i] & 255;

		return value;
	}

	final int version()
	{
		return this.header[this.headerOffset + 4] & 255;
	}

	final int continued()
	{
		return this.header[this.headerOffset + 5] & 1;
	}

	final int beginsStream()
	{
		return this.header[this.headerOffset + 5] & 2;
	}

	final int endsStream()
	{
		return this.header[this.headerOffset + 5] & 4;
	}

	final long granulePosition()
	{
		return this.bytes(6, 8);
	}

	final int serialNumber()
	{
		return (int)this.bytes(14, 4);
	}

	final int sequenceNumber()
	{
		return (int)this.bytes(18, 4);
	}
}
