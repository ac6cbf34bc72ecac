package unnamed;

/**
 * A packet as data[offset, offset + length); beginsStream and endOfStream hold the raw flag bits 256
 * and 512.
 */
public final class PacketInfo
{
	public byte[] data;
	public int offset;
	public int length;
	public int beginsStream;
	public int endOfStream;
	public long granulePosition;
	public long sequence;
}
