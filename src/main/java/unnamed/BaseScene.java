package unnamed;

import java.util.Vector;

/**
 * A scene: a root layer that holds the layers added to it, above a first layer for single actors,
 * and the sequences and timed tasks that run in it.
 */
public abstract class BaseScene extends Widget {
    private final Layer root = new Layer(), layer = new Layer();
    private final Vector running = new Vector();
    private boolean paused;

    protected BaseScene() {
        root.add(layer);
    }

    public final Layer getRoot() {
        return root;
    }

    public final Layer getLayer() {
        return layer;
    }

    public final void add(Layer added) {
        root.add(added);
    }

    public final void add(Actor actor) {
        layer.add(actor);
    }

    public final void add(Sequence sequence) {
        running.addElement(sequence);
    }

    public final void add(TimedTask task) {
        Sequence sequence = new Sequence();
        sequence.add(task);
        add(sequence);
    }

    /**
     * The number of sequences and tasks still running.
     */
    public final int remaining() {
        return running.size();
    }

    public final boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) onPause(); else onResume();
    }

    /**
     * One frame of elapsed milliseconds: runs the sequences, then the actors. Nothing moves while
     * the scene is paused.
     */
    public void update(int elapsed) {
        if (paused) return;
        Object[] all = running.toArray();
        for (int i = 0; i < all.length; i++) {
            if (!((Sequence) all[i]).tick(elapsed)) running.removeElement(all[i]);
        }
        root.update(elapsed);
    }

    public final void setAlpha(int alpha) {
        root.alpha.set(alpha);
    }

    public final void draw(Painter canvas) {
        root.paint(canvas);
    }
}
