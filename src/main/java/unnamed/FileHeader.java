/*
 * Holds a header record with name, label, location, score, rank, timestamp and version, written to
 * and read from a DataBuffer in a fixed order. encode serializes the record, scrambles it with the
 * static key, and stores the result as text in encoded.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class FileHeader
{
	private static final byte[] key = new byte[32];
	String name = "";
	private String label = "";
	String location = "";
	int score;
	int rank;
	long timestamp;
	int version;
	String encoded;

	/**
	 * Fields are read in the same order that write emits them. encoded stays null until encode is
	 * called.
	 */
	public FileHeader(DataBuffer stream) throws UnsupportedEncodingException
	{
		this.name = readString(stream);
		this.label = readString(stream);
		this.location = readString(stream);
		this.score = stream.readInt();
		this.rank = stream.readInt();
		this.timestamp = stream.readLong();
		this.version = stream.readInt();
	}

	public FileHeader(String name, int score, int rank, long timestamp)
	{
		// Label and location come from Settings rather than from the caller.
		this(name, Settings.defaultLabel(), Settings.defaultLocation(), score, rank, timestamp);
	}

	private FileHeader(String name, String label, String location, int score, int rank, long timestamp)
	{
		// Null strings become empty, so writeString always receives a non-null String.
		if(name == null)
			name = "";

		if(location == null)
			location = "";

		if(label == null)
			label = "";

		this.name = name;
		this.label = label;
		this.location = location;
		this.score = score;
		this.rank = rank;
		this.timestamp = timestamp;
	}

	public final void encode()
	{
		try
		{
			DataBuffer stream = new DataBuffer(128);
			this.write(stream);
			stream.trim();
			stream.encrypt(new Scrambler(key));
			this.encoded = TextCodec.encode(stream.data, true);
		}
		catch(Exception e)
		{
			// Any exception during writing, scrambling or text encoding leaves encoded null
			// instead of propagating.
			this.encoded = null;
		}
	}

	public final void write(DataBuffer stream) throws UnsupportedEncodingException
	{
		writeString(stream, this.name);
		writeString(stream, this.label);
		writeString(stream, this.location);
		stream.writeInt(this.score);
		stream.writeInt(this.rank);
		stream.writeLong(this.timestamp);
		stream.writeInt(this.version);
	}

	private static void writeString(DataBuffer stream, String text) throws UnsupportedEncodingException
	{
		// The prefix counts the bytes. Chars outside ISO-8859-1 are written as '?', a surrogate
		// pair as one '?', so there can be fewer bytes than chars.
		byte[] bytes = text.getBytes("ISO-8859-1");
		// The length is written as a short just before the raw bytes. readString reads it back in
		// that same order.
		stream.writeShort(bytes.length);
		stream.writeBytes(bytes, 0, bytes.length);
	}

	private static String readString(DataBuffer stream) throws UnsupportedEncodingException
	{
		// Masking with 65535 reads the prefix as unsigned, allowing lengths up to 65535 bytes.
		byte[] bytes = new byte[stream.readShort() & 65535];
		int length = bytes.length;
		if(length != 0)
		{
			// After require, the bytes are copied directly from data at the current position, and
			// the position is then advanced past the string.
			stream.require(length);
			System.arraycopy(stream.data, stream.position, bytes, 0, length);
			stream.position += length;
		}
		return new String(bytes, "ISO-8859-1");
	}
}
