package unnamed;

/**
 * A packet as data[offset, offset + length); continued and endOfStream hold the raw flag bits 256
 * and 512.
 */
public final class PacketInfo
{
	public byte[] data;
	public int offset;
	public int length;
	public int continued;
	public int endOfStream;
	public long granulePosition;
	public long sequence;
}
