package unnamed;

/**
 * The lock object an InputHandler holds.
 */
final class InputLock
{
}
