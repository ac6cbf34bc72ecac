package unnamed;

import java.util.Arrays;

/**
 * Residue type 2: the channels are interleaved into one vector, decoded as type 1, whenever any
 * of them is to be decoded.
 */
final class TertiaryCodec extends SecondaryCodec
{
	final int decodeInto(FrameBlock block, Object look, float[][] vectors, int[] contents, int channels)
	{
		int size = block.size / 2;
		int any = 0;
		for(int ch = 0; ch < channels; ch++)
		{
			Arrays.fill(vectors[ch], 0, size, 0.0F);
			any |= contents[ch];
		}

		if(any == 0)
			return 0;

		float[] joined = new float[size * channels];
		this.decodeParts(block, (Info)look, new float[][] { joined }, new int[] { 1 }, 1, size * channels);
		for(int i = 0; i < joined.length; i++)
			vectors[i % channels][i / channels] = joined[i];

		return 0;
	}
}
