package unnamed;

import java.util.Vector;

/**
 * Several subscribers of one {@link EventSource}, sent each event in turn.
 */
final class SubscriberList implements Acceptor {
    private final Vector list = new Vector();

    SubscriberList(Acceptor first, Acceptor second) {
        list.addElement(first);
        list.addElement(second);
    }

    final void add(Acceptor acceptor) {
        list.addElement(acceptor);
    }

    final void remove(Acceptor acceptor) {
        list.removeElement(acceptor);
    }

    public final Acceptor[] toArray() {
        Acceptor[] all = new Acceptor[list.size()];
        list.copyInto(all);
        return all;
    }

    /**
     * Works on a copy, so a subscriber may unsubscribe while it is called.
     */
    public final void accept(EventSource event) {
        Acceptor[] all = toArray();
        for (int i = 0; i < all.length; i++) all[i].accept(event);
    }
}
