package unnamed;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * XORs bytes with a key stream drawn from the key. The stream restarts on every call, so applying
 * the same Scrambler twice gives the bytes back.
 */
public final class Scrambler
{
	private final byte[] key;
	private final int seed;

	public Scrambler()
	{
		this(randomKey());
	}

	public Scrambler(byte[] key)
	{
		this.key = key.clone();
		this.seed = Arrays.hashCode(key);
	}

	private static byte[] randomKey()
	{
		byte[] key = new byte[32];
		new SecureRandom().nextBytes(key);
		return key;
	}

	public final void apply(byte[] data)
	{
		int state = this.seed;
		for(int i = 0; i < data.length; ++i)
		{
			state = state * 1103515245 + 12345;
			data[i] ^= this.key[i % this.key.length] ^ state >>> 24;
		}
	}
}
