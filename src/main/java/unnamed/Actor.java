package unnamed;

import java.util.Vector;

/**
 * Something in a scene: a box at a position, with a size, alpha, rotation and the two on/off
 * flags visible and enabled (whether it takes input). Positions are relative to the top-left of the
 * layer that holds the actor; setAlign(12) centres the box on its position, else the position is
 * its top-left corner. A change of any property reaches {@link #handleEvent}.
 */
public class Actor implements Acceptor {
    private final Vector owned = new Vector();
    public final Mover posX = new Mover(this), posY = new Mover(this);
    public final Mover width = new Mover(this), height = new Mover(this);
    public final Mover rotation = new Mover(this);
    public final Counter alpha = new Counter(this, 255);
    public final Hud visible = new Hud(this), enabled = new Hud(this);
    public boolean overlappable;
    Layer parent;
    int depth;
    private int align;
    private boolean dirty;

    public Actor() {
    }

    public Actor(int x, int y, int width, int height) {
        setPosition(x, y);
        setSize(width, height);
    }

    final void own(Counter property) {
        owned.addElement(property);
    }

    public final void accept(EventSource event) {
        handleEvent(event);
    }

    public void handleEvent(EventSource event) {
        dirty = true;
    }

    public final void invalidate(boolean dirty) {
        this.dirty = dirty;
    }

    public final void setPosition(int x, int y) {
        posX.set(x);
        posY.set(y);
    }

    public final void setSize(int width, int height) {
        this.width.set(width);
        this.height.set(height);
    }

    public final void setDepth(int depth) {
        this.depth = depth;
        if (parent != null) parent.apply(this);
    }

    /**
     * 4 centres the box across its position, 8 down it.
     */
    public final void setAlign(int align) {
        this.align = align;
    }

    /**
     * Sets the input mode: 0 takes no input, anything else does.
     */
    public final void setMode(int mode) {
        enabled.set(mode);
    }

    public void setAlpha(int alpha) {
        this.alpha.set(alpha);
    }

    public final Layer getLayer() {
        return parent;
    }

    /**
     * Raises the actor one place in its layer's drawing order.
     */
    public final void step() {
        if (parent != null) parent.step(this);
    }

    /**
     * Takes input when it, and every layer above it, is visible and enabled.
     */
    public final boolean isActive() {
        return enabled.isActive() && visible.isActive() && (parent == null || parent.isActive());
    }

    final int left() {
        int x = posX.toInt() - ((align & 4) != 0 ? width.toInt() / 2 : 0);
        return parent == null ? x : parent.left() + x;
    }

    final int top() {
        int y = posY.toInt() - ((align & 8) != 0 ? height.toInt() / 2 : 0);
        return parent == null ? y : parent.top() + y;
    }

    /**
     * Whether a point of the screen lies in the box.
     */
    public final boolean contains(int x, int y) {
        int left = left(), top = top();
        return x >= left && y >= top && x < left + width.toInt() && y < top + height.toInt();
    }

    public final boolean isMouseOver() {
        return isActive() && Input.isMouseInside() && contains(Input.mouseX(), Input.mouseY());
    }

    public final boolean isReleasedOver() {
        return isActive() && Input.wasReleased(1) && contains(Input.mouseX(), Input.mouseY());
    }

    /**
     * One frame: moves the properties on by elapsed milliseconds, then handles input.
     */
    void update(int elapsed) {
        for (int i = 0; i < owned.size(); i++) ((Counter) owned.elementAt(i)).tick(elapsed);
        onInput(elapsed);
    }

    public void onInput(int elapsed) {
    }

    /**
     * Draws the actor through the painter, at its place and with its alpha and rotation.
     */
    final void paint(Painter g) {
        if (!visible.isActive() || alpha.get() <= 0) return;
        g.save();
        g.transform.translate(posX.toFixed(), posY.toFixed());
        if (rotation.toFixed() != 0) g.transform.rotate(rotation.get());
        g.transform.translate((align & 4) != 0 ? -width.toFixed() / 2 : 0, (align & 8) != 0 ? -height.toFixed() / 2 : 0);
        g.alpha = g.alpha * Math.min(255, alpha.get()) / 255;
        draw(g);
        g.restore();
        dirty = false;
    }

    protected void draw(Painter g) {
    }
}
