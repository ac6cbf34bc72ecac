package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;
import org.junit.jupiter.api.Test;

class VorbisDecoderTest
{
	private static byte[] resource(String name) throws IOException
	{
		InputStream in = VorbisDecoderTest.class.getResourceAsStream("/vorbis/" + name);
		try
		{
			return in.readAllBytes();
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Floor 0 streams with their reference output (interleaved 32-bit floats): mono with residue
	 * 1, and coupled stereo with residue 2 and magnitude-0 bins, both with short and long blocks;
	 * coupled stereo with residue 0 and an odd LSP order in short blocks. Made with the shared
	 * make_floor0_ogg.py (mono: --packets 5 --seed 6; stereo: --channels 2 --residue-type 2
	 * --packets 4 --seed 1 --coupling-edge; stereo-short: --channels 2 --residue-type 0 --blocks
	 * short --order 15 --packets 5 --seed 5), the reference with ffmpeg -cpuflags 0 -f f32le.
	 */
	@Test
	void decodesStreamsToTheirReferencePcm() throws IOException
	{
		String[] names = { "mono", "stereo", "stereo-short" };
		int[] channels = { 1, 2, 2 };
		for(int s = 0; s < names.length; s++)
		{
			DecoderContext decoded = DecoderContext.decode(resource(names[s] + ".ogg"));
			FloatBuffer expected = ByteBuffer.wrap(resource(names[s] + ".f32")).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
			assertEquals(channels[s], decoded.setup.channels, names[s]);
			assertEquals(expected.remaining() / channels[s], decoded.samples, names[s]);
			for(int i = 0; i < expected.remaining(); i++)
				assertEquals(expected.get(i), decoded.output[i % channels[s]][i / channels[s]], 1e-4, names[s] + " value " + i);
		}
	}

	@Test
	void fftMatchesDirectInverseMdct()
	{
		int n = 256;
		float[] spectrum = new float[n];
		Random random = new Random(7);
		for(int k = 0; k < n / 2; k++)
			spectrum[k] = (float)random.nextGaussian();

		Fft fft = new Fft();
		fft.initTables(n);
		float[] out = new float[n];
		fft.transform(spectrum, out);
		for(int j = 0; j < n; j++)
		{
			double sum = 0.0;
			for(int k = 0; k < n / 2; k++)
				sum += spectrum[k] * Math.cos(2.0 * Math.PI / n * (j + 0.5 + n / 4.0) * (k + 0.5));

			assertEquals(sum, out[j], 1e-4, "sample " + j);
		}
	}

	/**
	 * An Ogg page: sequence number, header flags, granule position, lacing values, body.
	 */
	private static Page page(int sequence, int flags, long granule, int[] lacing, byte[] body)
	{
		byte[] bytes = new byte[27 + lacing.length + body.length];
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		buffer.put("OggS".getBytes()).put((byte)0).put((byte)flags).putLong(granule).putInt(77).putInt(sequence).putInt(0);
		buffer.put((byte)lacing.length);
		for(int i = 0; i < lacing.length; i++)
			buffer.put((byte)lacing[i]);

		buffer.put(body);
		Page page = new Page();
		assertEquals(bytes.length, page.read(bytes, 0));
		return page;
	}

	private static byte[] bytes(int from, int count)
	{
		byte[] bytes = new byte[count];
		for(int i = 0; i < count; i++)
			bytes[i] = (byte)(from + i);

		return bytes;
	}

	private static byte[] join(byte[] a, byte[] b)
	{
		byte[] joined = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, joined, a.length, b.length);
		return joined;
	}

	private static byte[] packetBytes(PacketInfo packet)
	{
		return java.util.Arrays.copyOfRange(packet.data, packet.offset, packet.offset + packet.length);
	}

	@Test
	void packetBufferJoinsSpanningPacketAndMarksLostPage()
	{
		PacketBuffer buffer = new PacketBuffer();
		buffer.reset(77);
		PacketInfo packet = new PacketInfo();
		// page 0: packet A (300 bytes) and the first 255 bytes of packet B
		buffer.appendPage(page(0, 2, 100L, new int[] { 255, 45, 255 }, join(bytes(0, 300), bytes(1, 255))));
		assertEquals(1, buffer.readPacket(packet));
		assertArrayEquals(bytes(0, 300), packetBytes(packet));
		assertEquals(0, buffer.readPacket(packet));
		// page 1 continues B with 20 bytes
		buffer.appendPage(page(1, 1, 200L, new int[] { 20 }, bytes(9, 20)));
		assertEquals(1, buffer.readPacket(packet));
		assertArrayEquals(join(bytes(1, 255), bytes(9, 20)), packetBytes(packet));
		assertEquals(200L, packet.granulePosition);
		// page 2 is lost; page 3 ends a packet that began there, then holds packet C
		buffer.appendPage(page(3, 1, 400L, new int[] { 10, 5 }, join(bytes(50, 10), bytes(90, 5))));
		assertEquals(-1, buffer.readPacket(packet));
		assertEquals(1, buffer.readPacket(packet));
		assertArrayEquals(bytes(90, 5), packetBytes(packet));
		assertEquals(0, buffer.readPacket(packet));
		// a reset drops the packet still waiting and starts the stream again
		buffer.appendPage(page(4, 0, -1L, new int[] { 255 }, bytes(20, 255)));
		buffer.reset(77);
		buffer.appendPage(page(0, 2, 0L, new int[] { 3 }, bytes(60, 3)));
		assertEquals(1, buffer.readPacket(packet));
		assertArrayEquals(bytes(60, 3), packetBytes(packet));
		assertEquals(0L, packet.sequence);
	}

	@Test
	void codebookDecodesEntriesThroughTableAndTree()
	{
		// Each entry takes the lowest free codeword of its length; entry 2 is unused. The codes
		// of entries 16 and 17 are longer than the lookup table.
		int[] lengths = { 2, 4, 0, 4, 4, 4, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 12 };
		String[] codes = { "00", "0100", null, "0101", "0110", "0111", "10", "110", "1110", "11110", "111110", "1111110", "11111110", "111111110", "1111111110", "11111111110", "111111111110", "111111111111" };
		int[] entries = { 17, 0, 16, 6, 3, 15, 7, 14, 1, 5, 8, 13, 4, 12, 9, 11, 10, 17 };
		StringBuilder bits = new StringBuilder();
		for(int i = 0; i < entries.length; i++)
			bits.append(codes[entries[i]]);

		// bits are packed from the lowest bit of each byte
		byte[] data = new byte[(bits.length() + 7) / 8];
		for(int i = 0; i < bits.length(); i++)
			data[i / 8] |= (bits.charAt(i) - '0') << i % 8;

		Codebook book = new Codebook();
		book.tree = DecodeTree.build(lengths);
		BitReader reader = new BitReader(data, 0, data.length);
		for(int i = 0; i < entries.length; i++)
			assertEquals(entries[i], book.decodeEntry(reader));
	}
}
