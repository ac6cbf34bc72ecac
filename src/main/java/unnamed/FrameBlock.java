package unnamed;

/**
 * One audio packet being decoded: its bits, its mode and block size, and per channel the spectrum
 * that becomes size time samples.
 */
final class FrameBlock
{
	final DecoderContext context;
	final CodecSetup info;
	final float[][] pcm;
	BitReader reader;
	Mode mode;
	int size;
	int previousFlag;
	int nextFlag;

	FrameBlock(DecoderContext context)
	{
		this.context = context;
		this.info = context.setup;
		this.pcm = new float[this.info.channels][this.info.blockSizes[1]];
	}

	/**
	 * ilog of the specification: the number of bits value needs, 0 for 0 or less.
	 */
	static int bitLength(int value)
	{
		return value > 0 ? 32 - Integer.numberOfLeadingZeros(value) : 0;
	}

	/**
	 * Decodes an audio packet into pcm. Returns 0, or -1 for a packet that is not audio or breaks
	 * off before its mode is known.
	 */
	final int decode(PacketInfo packet)
	{
		BitReader reader = this.reader = new BitReader(packet.data, packet.offset, packet.length);
		if(reader.readBit() != 0)
			return -1;

		int number = reader.readBits(bitLength(this.info.modes.length - 1));
		if(number < 0 || number >= this.info.modes.length)
			return -1;

		this.mode = this.info.modes[number];
		this.size = this.info.blockSizes[this.mode.blockFlag];
		if(this.mode.blockFlag == 1)
		{
			this.previousFlag = reader.readBit();
			if((this.nextFlag = reader.readBit()) < 0)
				return -1;
		}

		return Operation.operations[0].decodeBlock(this, this.context.looks[number]);
	}
}
