package unnamed;

/**
 * Anything that yields a current int value.
 */
public interface ValueSource {
    int getValue();
}
