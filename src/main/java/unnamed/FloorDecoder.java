package unnamed;

/**
 * A floor type: reads its setup, prepares it for a block size, and per packet reads a curve and
 * applies it to the residue. floors[t] decodes floor type t; only type 0 (LSP) is known.
 */
abstract class FloorDecoder
{
	static final FloorDecoder[] floors = { new Floor1Codec() };

	abstract Object readConfig(CodecSetup conf, BitReader b);

	abstract Object buildState(DecoderContext context, Mode mode, Object in);

	/**
	 * Returns the packet's curve, or null when the floor is unused in this packet.
	 */
	abstract Object decodeCurve(FrameBlock state, Object info, Object memo);

	/**
	 * Multiplies out by the curve, or clears it when the curve is null. Returns 1 or 0.
	 */
	abstract int synthesizeFloor(FrameBlock state, Object primaryInfo, Object codedInfo, float[] out);
}
