package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * A growable big-endian byte buffer. Writes grow data as needed; reads past the end throw.
 */
public final class DataBuffer {

    public byte[] data;
    public int position;

    public DataBuffer(int capacity) {
        data = new byte[capacity];
    }

    public DataBuffer(byte[] data) {
        this.data = data;
    }

    public final void rewind() {
        position = 0;
    }

    /** Makes room for count more bytes after position. */
    public final void ensureCapacity(int count) {
        if(position + count > data.length) {
            data = Arrays.copyOf(data, Math.max(position + count, data.length * 2));
        }
    }

    /** Throws unless count more bytes can be read. */
    public final void require(int count) {
        if(count < 0 || position + count > data.length) {
            throw new IndexOutOfBoundsException("need " + count + " bytes at " + position + " of " + data.length);
        }
    }

    /** Cuts data to the bytes before position. */
    public final void trim() {
        if(data.length != position) {
            data = Arrays.copyOf(data, position);
        }
    }

    /** Scrambles all of data in place. */
    public final void encrypt(Scrambler scrambler) {
        scrambler.apply(data);
    }

    public final void writeByte(int value) {
        ensureCapacity(1);
        data[position++] = (byte) value;
    }

    public final void writeShort(int value) {
        ensureCapacity(2);
        data[position++] = (byte) (value >> 8);
        data[position++] = (byte) value;
    }

    public final void writeInt(int value) {
        writeShort(value >> 16);
        writeShort(value);
    }

    public final void writeLong(long value) {
        writeInt((int) (value >> 32));
        writeInt((int) value);
    }

    public final void writeBytes(byte[] bytes, int offset, int length) {
        ensureCapacity(length);
        System.arraycopy(bytes, offset, data, position, length);
        position += length;
    }

    public final byte readByte() {
        require(1);
        return data[position++];
    }

    public final boolean readBoolean() {
        return readByte() != 0;
    }

    public final short readShort() {
        require(2);
        return (short) ((data[position++] & 255) << 8 | data[position++] & 255);
    }

    public final int readInt() {
        return readShort() << 16 | readShort() & 65535;
    }

    public final long readLong() {
        return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
    }

    /** Reads a two-byte length and that many bytes of modified UTF-8, as HighScores.save writes. */
    public final String readString() throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(data, position, data.length - position);
        String text = new DataInputStream(in).readUTF();
        position = data.length - in.available();
        return text;
    }

    /** Returns the inflated bytes, exactly sized, or null if the input is damaged or cut short. */
    public static DataBuffer inflate(Inflater inflater, byte[] input, int offset, int length) {
        try {
            // A raw (nowrap) inflater needs one extra dummy byte after the input.
            inflater.setInput(Arrays.copyOfRange(input, offset, offset + length + 1));
            DataBuffer out = new DataBuffer(length * 4 + 64);
            while(!inflater.finished()) {
                out.ensureCapacity(1);
                int count = inflater.inflate(out.data, out.position, out.data.length - out.position);
                if(count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.position += count;
            }
            out.trim();
            return out;
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    /** Returns the deflated bytes, exactly sized, with position at their end. */
    public static DataBuffer deflate(Deflater deflater, byte[] input, int offset, int length) {
        try {
            deflater.setInput(input, offset, length);
            deflater.finish();
            DataBuffer out = new DataBuffer(length / 2 + 64);
            while(!deflater.finished()) {
                out.ensureCapacity(1);
                out.position += deflater.deflate(out.data, out.position, out.data.length - out.position);
            }
            out.trim();
            return out;
        } finally {
            deflater.end();
        }
    }
}
