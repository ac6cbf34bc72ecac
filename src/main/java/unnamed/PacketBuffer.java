/*
 * Reassembles packets from pages of one stream. appendPage first drops consumed bytes and
 * segments, then checks the serial and version. It handles out-of-sequence pages, copies the page
 * body, and records one entry per segment. readPacket joins segment entries into packets, but only
 * below committedEnd. Bytes occupy data[dataStart, dataEnd), and segments occupy [readIndex,
 * segmentEnd).
 */
package unnamed;

public final class PacketBuffer
{
	public byte[] data;
	private int dataCapacity;
	public int dataEnd;
	public int dataStart;
	/**
	 * Each entry holds a segment size in the low 8 bits, plus 256 for the start of the stream, 512
	 * for the end of the stream, and 1024 for a gap marker.
	 */
	public int[] segmentFlags;
	public long[] granulePositions;
	private int segmentCapacity;
	public int segmentEnd;
	/**
	 * Segments below this index end in a value under 255, so they form complete packets.
	 */
	public int committedEnd;
	public int readIndex;
	private int streamSerial;
	/**
	 * Holds the sequence number expected for the next page, or -1 before the first page.
	 */
	public int lastSequence;
	public long packetsRead;

	public PacketBuffer()
	{
		this.allocate();
	}

	private void allocate()
	{
		this.dataCapacity = 16384;
		this.data = new byte[this.dataCapacity];
		this.segmentCapacity = 1024;
		this.segmentFlags = new int[this.segmentCapacity];
		this.granulePositions = new long[this.segmentCapacity];
	}

	/**
	 * Zeroes the existing arrays, keeping their grown capacity.
	 */
	public final void reset(int serial)
	{
		if(this.data == null)
		{
			this.allocate();
		}
		else
		{
			for(int i = 0; i < this.data.length; i++)
				this.data[i] = 0;

			for(int i = 0; i < this.segmentFlags.length; i++)
				this.segmentFlags[i] = 0;

			for(int i = 0; i < this.granulePositions.length; i++)
				this.granulePositions[i] = 0L;
		}

		this.dataEnd = 0;
		this.dataStart = 0;
		this.segmentEnd = 0;
		this.committedEnd = 0;
		this.readIndex = 0;
		this.lastSequence = -1;
		this.packetsRead = 0L;
		this.streamSerial = serial;
	}

	public final int readPacket(PacketInfo packet)
	{
		int index = this.readIndex;
		// Returns 0 when no complete packet is waiting.
		if(this.committedEnd <= index)
			return 0;

		// a marker for missing data between pages
		if((this.segmentFlags[index] & 1024) != 0)
		{
			++this.readIndex;
			this.packetsRead += 1L;
			return -1;
		}

		int size = this.segmentFlags[index] & 255;
		packet.data = this.data;
		packet.offset = this.dataStart;
		packet.endOfStream = this.segmentFlags[index] & 512;
		packet.beginsStream = this.segmentFlags[index] & 256;
		int length = size;

		// a full segment of 255 bytes continues in the next one
		while(size == 255)
		{
			int flags = this.segmentFlags[++index];
			size = flags & 255;
			if((flags & 512) != 0)
				packet.endOfStream = 512;

			length += size;
		}

		packet.sequence = this.packetsRead;
		packet.granulePosition = this.granulePositions[index];
		packet.length = length;
		// Packet bytes lie back to back, so the next packet starts right after this one.
		this.dataStart += length;
		this.readIndex = index + 1;
		this.packetsRead += 1L;
		return 1;
	}

	public final int appendPage(Page page)
	{
		byte[] header = page.header;
		int headerOffset = page.headerOffset;
		byte[] body = page.body;
		int bodyOffset = page.bodyOffset;
		int bodyLength = page.bodyLength;
		int segment = 0;
		int version = page.version();
		int continued = page.continued();
		int beginsStream = page.beginsStream();
		int endsStream = page.endsStream();
		long granulePosition = page.granulePosition();
		int serial = page.serialNumber();
		int sequence = page.sequenceNumber();
		// The segment count is in header byte 26, and the segment sizes follow from byte 27.
		int segments = header[headerOffset + 26] & 255;
		int consumedSegments = this.readIndex;

		// drop what has already been read
		int consumedBytes;
		// Compaction runs before the serial and version checks, so even a page that is rejected
		// shifts the buffers.
		if((consumedBytes = this.dataStart) != 0)
		{
			this.dataEnd -= consumedBytes;
			if(this.dataEnd != 0)
				System.arraycopy(this.data, consumedBytes, this.data, 0, this.dataEnd);

			this.dataStart = 0;
		}

		if(consumedSegments != 0)
		{
			if(this.segmentEnd - consumedSegments != 0)
			{
				System.arraycopy(this.segmentFlags, consumedSegments, this.segmentFlags, 0, this.segmentEnd - consumedSegments);
				System.arraycopy(this.granulePositions, consumedSegments, this.granulePositions, 0, this.segmentEnd - consumedSegments);
			}

			this.segmentEnd -= consumedSegments;
			this.committedEnd -= consumedSegments;
			this.readIndex = 0;
		}

		// A page from another stream, or one with a nonzero version, is rejected with -1.
		if(serial != this.streamSerial)
			return -1;

		if(version > 0)
			return -1;

		int needed = segments + 1;
		// The check counts one extra slot for a possible gap marker.
		if(this.segmentCapacity <= this.segmentEnd + needed)
		{
			this.segmentCapacity += needed + 32;
			int[] flags = new int[this.segmentCapacity];
			System.arraycopy(this.segmentFlags, 0, flags, 0, this.segmentFlags.length);
			this.segmentFlags = flags;
			long[] positions = new long[this.segmentCapacity];
			System.arraycopy(this.granulePositions, 0, positions, 0, this.granulePositions.length);
			this.granulePositions = positions;
		}

		// a page out of sequence: discard the unfinished packet and mark the gap
		if(sequence != this.lastSequence)
		{
			// The bytes of the unfinished packet are subtracted so that dataEnd stays consistent
			// with the segment entries.
			for(int i = this.committedEnd; i < this.segmentEnd; i++)
				this.dataEnd -= this.segmentFlags[i] & 255;

			this.segmentEnd = this.committedEnd;
			// The first page after reset adds no gap marker. Later jumps add a marker that counts
			// as a committed entry, so readPacket returns -1 for it.
			if(this.lastSequence != -1)
			{
				this.segmentFlags[this.segmentEnd++] = 1024;
				this.committedEnd++;
			}

			// skip the rest of a packet whose start was lost
			if(continued != 0)
			{
				beginsStream = 0;
				for(; segment < segments; segment++)
				{
					int value = header[headerOffset + 27 + segment] & 255;
					bodyOffset += value;
					bodyLength -= value;
					if(value < 255)
					{
						segment++;
						break;
					}
				}
			}
		}

		if(bodyLength != 0)
		{
			// Grows the array by the body length plus 1024, keeping existing bytes.
			if(this.dataCapacity <= this.dataEnd + bodyLength)
			{
				this.dataCapacity += bodyLength + 1024;
				byte[] grown = new byte[this.dataCapacity];
				System.arraycopy(this.data, 0, grown, 0, this.data.length);
				this.data = grown;
			}

			System.arraycopy(body, bodyOffset, this.data, this.dataEnd, bodyLength);
			this.dataEnd += bodyLength;
		}

		int lastComplete = -1;
		while(segment < segments)
		{
			int value = header[headerOffset + 27 + segment] & 255;
			this.segmentFlags[this.segmentEnd] = value;
			// Every segment gets -1, except the one closing the page's last complete packet, which
			// is set below.
			this.granulePositions[this.segmentEnd] = -1L;
			if(beginsStream != 0)
			{
				this.segmentFlags[this.segmentEnd] |= 256;
				beginsStream = 0;
			}

			if(value < 255)
				lastComplete = this.segmentEnd;

			this.segmentEnd++;
			segment++;
			// Trailing 255-sized segments stay uncommitted until a later page supplies the segment
			// that ends the packet.
			if(value < 255)
				this.committedEnd = this.segmentEnd;
		}

		if(lastComplete != -1)
			this.granulePositions[lastComplete] = granulePosition;

		// The end-of-stream flag goes on the last stored segment, and readPacket reports it while
		// joining.
		if(endsStream != 0 && this.segmentEnd > 0)
			this.segmentFlags[this.segmentEnd - 1] |= 512;

		// Any page whose sequence is not one more than this one is treated as a gap.
		this.lastSequence = sequence + 1;
		return 0;
	}
}
