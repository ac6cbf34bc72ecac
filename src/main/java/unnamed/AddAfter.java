package unnamed;

/**
 * Adds an actor to a layer when its time comes.
 */
public final class AddAfter extends TimedTask {
    private final Layer layer;
    private final Actor actor;

    public AddAfter(Layer layer, Actor actor, int time) {
        super(time);
        this.layer = layer;
        this.actor = actor;
    }

    public final void run() {
        layer.add(actor);
    }
}
