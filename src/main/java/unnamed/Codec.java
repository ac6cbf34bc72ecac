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
	abstract Object buildState(DecoderContext context, Mode mode, Object info);
	abstract int decodeInto(FrameBlock block, Object look, float[][] vectors, int[] contents, int channels);
	
}
