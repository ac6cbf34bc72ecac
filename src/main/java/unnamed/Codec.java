package unnamed;

/**
 * Base class for codecs; the available implementations are listed in
 * {@link #implementations}.
 */
abstract class Codec {
	
	/**
	 * Each implementation is created once at class load, and the instances are shared by everyone
	 * using this array. The field is public and not final, so it can be reassigned.
	 */
	public static Codec[] implementations = new Codec[] {
			new PrimaryCodec(),
			new SecondaryCodec(),
			new TertiaryCodec()
	};
	
	abstract Object read(BitReader in, CodecSetup config);
	abstract Object write(DecoderContext out, Mode state, Object pattern);
	abstract int decodeInto(FrameBlock musics, Object pattern, float[][] wave, int[] contents, int amplitude);
	
}
