package unnamed;

import java.util.Arrays;

/**
 * Residue type 2: the channels are interleaved into one vector, decoded as type 1, whenever any
 * of them is to be decoded.
 */
final class TertiaryCodec extends SecondaryCodec
{
	final int decodeInto(FrameBlock musics, Object pattern, float[][] wave, int[] contents, int amplitude)
	{
		int size = musics.size / 2;
		int any = 0;
		for(int ch = 0; ch < amplitude; ch++)
		{
			Arrays.fill(wave[ch], 0, size, 0.0F);
			any |= contents[ch];
		}

		if(any == 0)
			return 0;

		float[] joined = new float[size * amplitude];
		this.decodeParts(musics, (Info)pattern, new float[][] { joined }, new int[] { 1 }, 1, size * amplitude);
		for(int i = 0; i < joined.length; i++)
			wave[i % amplitude][i / amplitude] = joined[i];

		return 0;
	}
}
