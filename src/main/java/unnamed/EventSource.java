package unnamed;

/**
 * Something that tells its subscribers when it changes. A single subscriber is held as it is;
 * more than one are kept in a {@link SubscriberList}.
 */
public class EventSource {
    public Acceptor subscriber;

    public final void subscribe(Acceptor acceptor) {
        if (subscriber == null) {
            subscriber = acceptor;
        } else if (subscriber instanceof SubscriberList) {
            ((SubscriberList) subscriber).add(acceptor);
        } else {
            subscriber = new SubscriberList(subscriber, acceptor);
        }
    }

    public final void unsubscribe(Acceptor acceptor) {
        if (subscriber == acceptor) {
            subscriber = null;
        } else if (subscriber instanceof SubscriberList) {
            ((SubscriberList) subscriber).remove(acceptor);
        }
    }

    /**
     * Sends this source to every subscriber.
     */
    protected void fire() {
        if (subscriber != null) subscriber.accept(this);
    }
}
