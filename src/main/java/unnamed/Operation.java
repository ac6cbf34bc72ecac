/*
 * Base for decode operations chosen by index from the static table, which holds one
 * BasicOperation.
 */
package unnamed;

public abstract class Operation
{
	public static Operation[] operations = { new BasicOperation() };

	Operation()
	{
	}

	abstract Object decode(CodecSetup state, BitReader reader);
	public abstract Object apply(DecoderContext context, Mode mode, Object value);
	abstract int decodeBlock(FrameBlock block, Object value);
}
