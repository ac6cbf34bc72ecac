package unnamed;

/**
 * Removes an actor from a layer when its time comes.
 */
public final class RemoveAfter extends TimedTask {
    private final Layer layer;
    private final Actor actor;

    public RemoveAfter(Layer layer, Actor actor, int time) {
        super(time);
        this.layer = layer;
        this.actor = actor;
    }

    public final void run() {
        layer.remove(actor);
    }
}
