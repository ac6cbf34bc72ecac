package unnamed;

/**
 * A counter with no owner, ticked by whoever keeps it.
 */
public final class SimpleCounter extends Counter {
    public SimpleCounter() {
        super(null, 0);
    }
}
