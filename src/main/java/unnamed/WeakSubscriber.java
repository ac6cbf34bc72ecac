package unnamed;

import java.lang.ref.WeakReference;

/**
 * Subscriber that uses a {@link WeakReference} to hold its target, and
 * unsubscribes itself once the target has been collected.
 */
final class WeakSubscriber implements Acceptor {
    /**
     * The reference is weak, so subscribing does not keep the target alive.
     */
    private WeakReference ref;
    
    public WeakSubscriber(Acceptor target) {
        this.ref = new WeakReference(target);
    }
    
    public final Acceptor get() {
        return (Acceptor) ref.get();
    }
    
    /**
     * Once the target has been collected, the next event removes this subscriber from its source
     * and is itself dropped.
     */
    public final void accept(EventSource event) {
        Acceptor target;
        if((target = get()) == null) {
            event.unsubscribe(this);
        } else {
        	target.accept(event);
        }
    }
}
