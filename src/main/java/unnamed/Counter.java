package unnamed;

/**
 * An int property. Its owner hears of every change, then its subscribers. It moves to new values
 * through a {@link MoveTo}, advanced by {@link #tick}: an actor ticks the properties it owns, a
 * {@link Sequence} the ones it animates.
 */
public class Counter extends EventSource {
    private final Acceptor owner;
    int value;
    private MoveTo motion;
    private boolean enabled = true;

    public Counter(Acceptor owner) {
        this(owner, 0);
    }

    public Counter(int value) {
        this(null, value);
    }

    public Counter(Acceptor owner, int value) {
        this.owner = owner;
        this.value = value;
        if (owner instanceof Actor) ((Actor) owner).own(this);
    }

    public final int get() {
        return value;
    }

    /**
     * Sets the value at once and stops any motion.
     */
    public final void set(int value) {
        motion = null;
        setValue(value);
    }

    /**
     * Sets the value after delay milliseconds.
     */
    public final void set(int value, int delay) {
        play(new MoveTo(this.value, value, 0, null, delay));
    }

    final void setValue(int value) {
        if (this.value != value) {
            this.value = value;
            fire();
        }
    }

    protected void fire() {
        if (owner != null) owner.accept(this);
        super.fire();
    }

    public final void animate(int from, int to, int duration) {
        animate(from, to, duration, Ease.LINEAR, 0);
    }

    public final void animate(int to, int duration, Ease ease, int delay) {
        animate(value, to, duration, ease, delay);
    }

    public final void animate(int from, int to, int duration, Ease ease, int delay) {
        play(tween(from, to, duration, ease, delay));
    }

    /**
     * The motion between two values; a colour property blends its channels instead.
     */
    MoveTo tween(int from, int to, int duration, Ease ease, int delay) {
        return new MoveTo(from, to, duration, ease, delay);
    }

    /**
     * Replaces the current motion; one that starts at once takes its first value now.
     */
    public final void play(MoveTo motion) {
        this.motion = motion;
        if (motion.seek(0)) setValue(motion.value);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Advances the motion by elapsed milliseconds; it is dropped once it has ended.
     */
    public final void tick(int elapsed) {
        MoveTo m = motion;
        if (m == null || !enabled) return;
        if (m.advance(elapsed)) setValue(m.value);
        if (m.atEnd() && motion == m) motion = null;
    }

    /**
     * A counter is not drawn, so it has no alpha of its own to set.
     */
    public void setAlpha(int alpha) {
    }
}
