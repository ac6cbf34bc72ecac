package unnamed;

public abstract class Operation
{
	/**
	 * Only one implementation is registered, at index 0.
	 */
	public static Operation[] operations = { new BasicOperation() };

	Operation()
	{
	}

	abstract Object decode(DecodeState state, BitReader reader);
	public abstract Object apply(ApplyTarget target, ApplyContext context, Object value);
	abstract int measure(Measure measure, Object value);
}
