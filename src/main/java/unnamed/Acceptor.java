package unnamed;

/**
 * Receives events from an {@link EventSource}.
 */
public interface Acceptor {
    
    /**
     * Send the event to a visitor.
     */
    public void accept(EventSource event);

}
