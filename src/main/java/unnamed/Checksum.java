/*
 * Tracks a counter and stores a scrambled digest of its value. It subscribes to itself, so every
 * event refreshes the stored digest. getValue passes that stored digest through the scrambler a
 * second time instead of returning the raw count.
 */
package unnamed;

public final class Checksum extends Counter implements Acceptor
{
	private Scrambler source;
	private DataBuffer buffer = new DataBuffer(4);
	private int checksum;

	public Checksum()
	{
		this(null, 0, new Scrambler());
	}

	private Checksum(Acceptor acceptor, int initial, Scrambler source)
	{
		super(acceptor, initial);
		this.source = source;
		this.accept(this);
		this.subscribe(this);
	}

	public final void accept(EventSource observed)
	{
		this.checksum = this.digest(this.value);
	}

	public final int getValue()
	{
		return this.digest(this.checksum);
	}

	private int digest(int value)
	{
		// The method reuses the same 4-byte buffer each call: it writes the int at the start,
		// scrambles the buffer, and reads the int back from the start.
		this.buffer.rewind();
		this.buffer.writeInt(value);
		this.buffer.encrypt(this.source);
		this.buffer.rewind();
		return this.buffer.readInt();
	}

	public final boolean equals(Object other)
	{
		return super.equals(other);
	}

	public final int hashCode()
	{
		return super.hashCode();
	}
}
