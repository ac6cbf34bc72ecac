package unnamed;

/**
 * The outcome a {@link ResultHolder} carries: no more than its identity.
 */
final class Outcome {
}
