package unnamed;

import java.util.Arrays;

/**
 * Decodes a stream's audio packets with its setup: the two inverse MDCT sizes, the window slopes,
 * and the overlap-add of each block with the one before into PCM.
 */
final class DecoderContext
{
	final CodecSetup setup;
	final Fft[] transforms = new Fft[2];
	/**
	 * The rising window slope for each block size, half a block long.
	 */
	final float[][] windows = new float[2][];
	/**
	 * Per mode, its mapping prepared for the mode's block size.
	 */
	final Object[] looks;
	private final float[][] overlap;
	/**
	 * The size of the previous block, 0 when none is there to overlap.
	 */
	private int previousSize;
	float[][] output;
	int samples;

	DecoderContext(CodecSetup setup)
	{
		this.setup = setup;
		for(int i = 0; i < 2; i++)
		{
			int n = setup.blockSizes[i];
			this.transforms[i] = new Fft();
			this.transforms[i].initTables(n);
			float[] slope = this.windows[i] = new float[n / 2];
			for(int j = 0; j < n / 2; j++)
			{
				double s = Math.sin((j + 0.5) / (n / 2) * Math.PI / 2.0);
				slope[j] = (float)Math.sin(Math.PI / 2.0 * s * s);
			}
		}

		this.looks = new Object[setup.modes.length];
		for(int i = 0; i < this.looks.length; i++)
		{
			Mode mode = setup.modes[i];
			this.looks[i] = Operation.operations[0].apply(this, mode, setup.mappings[mode.mapping]);
		}

		this.overlap = new float[setup.channels][setup.blockSizes[1] / 2];
		this.output = new float[setup.channels][4096];
	}

	/**
	 * Windows the decoded block and adds it to the previous one: appends previous size / 4 + size
	 * / 4 samples per channel, none for the first block.
	 */
	final void synthesize(FrameBlock block)
	{
		int n = block.size;
		int shortHalf = this.setup.blockSizes[0] / 2;
		int leftSize = block.mode.blockFlag == 1 && block.previousFlag == 0 ? shortHalf : n / 2;
		int rightSize = block.mode.blockFlag == 1 && block.nextFlag == 0 ? shortHalf : n / 2;
		float[] left = this.windows[leftSize == shortHalf ? 0 : 1];
		float[] right = this.windows[rightSize == shortHalf ? 0 : 1];
		int leftStart = n / 4 - leftSize / 2;
		int rightStart = n * 3 / 4 - rightSize / 2;
		int count = this.previousSize == 0 ? 0 : this.previousSize / 4 + n / 4;
		if(this.samples + count > this.output[0].length)
		{
			for(int ch = 0; ch < this.output.length; ch++)
				this.output[ch] = Arrays.copyOf(this.output[ch], (this.samples + count) * 2);
		}

		int shift = n / 4 - this.previousSize / 4;
		for(int ch = 0; ch < this.output.length; ch++)
		{
			float[] data = block.pcm[ch];
			for(int i = 0; i < n; i++)
			{
				if(i < leftStart || i >= rightStart + rightSize)
					data[i] = 0.0F;
				else if(i < leftStart + leftSize)
					data[i] *= left[i - leftStart];
				else if(i >= rightStart)
					data[i] *= right[rightStart + rightSize - 1 - i];
			}

			float[] out = this.output[ch];
			float[] previous = this.overlap[ch];
			for(int t = 0; t < count; t++)
			{
				float value = t < this.previousSize / 2 ? previous[t] : 0.0F;
				out[this.samples + t] = shift + t >= 0 ? value + data[shift + t] : value;
			}

			System.arraycopy(data, n / 2, previous, 0, n / 2);
		}

		this.samples += count;
		this.previousSize = n;
	}

	/**
	 * Decodes the first Vorbis stream in data. Returns the context whose output holds samples
	 * values per channel, cut to the last granule position, or null when data holds no readable
	 * Vorbis headers.
	 */
	static DecoderContext decode(byte[] data)
	{
		Page page = new Page();
		PacketBuffer buffer = new PacketBuffer();
		PacketInfo packet = new PacketInfo();
		CodecSetup setup = new CodecSetup();
		DecoderContext context = null;
		FrameBlock block = null;
		int headers = 0;
		long granule = -1L;
		for(int offset = 0; (offset = page.read(data, offset)) > 0;)
		{
			if(headers == 0 && page.beginsStream() != 0)
				buffer.reset(page.serialNumber());

			buffer.appendPage(page);
			for(int result; (result = buffer.readPacket(packet)) != 0;)
			{
				if(result < 0)
				{
					// a lost page: the next block has nothing to overlap
					if(context != null)
						context.previousSize = 0;
				}
				else if(headers < 3)
				{
					if(!setup.readHeader(packet, headers++))
						return null;

					if(headers == 3)
					{
						context = new DecoderContext(setup);
						block = new FrameBlock(context);
					}
				}
				else
				{
					if(block.decode(packet) == 0)
						context.synthesize(block);

					if(packet.granulePosition >= 0L)
						granule = packet.granulePosition;
				}
			}
		}

		if(context != null && granule >= 0L && granule < context.samples)
			context.samples = (int)granule;

		return context;
	}
}
