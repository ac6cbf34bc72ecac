package unnamed;

/**
 * A group of actors, drawn in the order of their depth (the deepest on top) and placed relative
 * to the layer's top-left.
 */
public class Layer extends Actor {
    public Actor[] children = new Actor[0];

    public Layer() {
    }

    /**
     * A layer of the given size, centred on (x, y).
     */
    public Layer(int x, int y, int width, int height) {
        super(x, y, width, height);
        setAlign(12);
    }

    public final void add(Actor actor) {
        if (actor.parent != null) actor.parent.remove(actor);
        actor.parent = this;
        int at = 0;
        while (at < children.length && children[at].depth <= actor.depth) at++;
        Actor[] grown = new Actor[children.length + 1];
        System.arraycopy(children, 0, grown, 0, at);
        System.arraycopy(children, at, grown, at + 1, children.length - at);
        grown[at] = actor;
        children = grown;
        invalidate(true);
    }

    public final void remove(Actor actor) {
        for (int i = 0; i < children.length; i++) {
            if (children[i] == actor) {
                Actor[] shrunk = new Actor[children.length - 1];
                System.arraycopy(children, 0, shrunk, 0, i);
                System.arraycopy(children, i + 1, shrunk, i, shrunk.length - i);
                children = shrunk;
                actor.parent = null;
                invalidate(true);
                return;
            }
        }
    }

    public final void clear() {
        for (int i = 0; i < children.length; i++) children[i].parent = null;
        children = new Actor[0];
        invalidate(true);
    }

    public final Actor child(int index) {
        return children[index];
    }

    /**
     * Sizes the layer to hold all its children.
     */
    public final void layout() {
        int w = 0, h = 0;
        for (int i = 0; i < children.length; i++) {
            w = Math.max(w, children[i].left() - left() + children[i].width.toInt());
            h = Math.max(h, children[i].top() - top() + children[i].height.toInt());
        }
        setSize(w, h);
    }

    /**
     * Whether the mouse button is held after a press inside the layer.
     */
    public final boolean isDragging() {
        return isActive() && Input.isDown(1) && contains(Input.pressX(), Input.pressY());
    }

    /**
     * Swaps the actor with the one drawn after it.
     */
    public final void step(Actor actor) {
        for (int i = 0; i < children.length - 1; i++) {
            if (children[i] == actor) {
                children[i] = children[i + 1];
                children[i + 1] = actor;
                invalidate(true);
                return;
            }
        }
    }

    /**
     * Puts the actor back in its place after a change of its depth.
     */
    public final void apply(Actor actor) {
        remove(actor);
        add(actor);
    }

    void update(int elapsed) {
        super.update(elapsed);
        Actor[] all = children;
        for (int i = 0; i < all.length; i++) all[i].update(elapsed);
    }

    protected void draw(Painter g) {
        Actor[] all = children;
        for (int i = 0; i < all.length; i++) all[i].paint(g);
    }
}
