package unnamed;

/**
 * A fixed-point property: positions, sizes and rotations. It is set and read in user units
 * (pixels, radians) and holds 16.16 fixed point, which is what its motions move.
 */
public final class Mover extends EventSource implements Acceptor {
    private final Acceptor owner;
    /** The fixed-point value, moved by MoveTos and Sequences. */
    final Counter fixed;

    public Mover(Acceptor owner) {
        this.owner = owner;
        this.fixed = new Counter(this, 0);
        if (owner instanceof Actor) ((Actor) owner).own(fixed);
    }

    public final void accept(EventSource event) {
        if (owner != null) owner.accept(this);
        fire();
    }

    public final double get() {
        return FixedMath.toDouble(fixed.get());
    }

    public final int toInt() {
        return FixedMath.fromFixed(fixed.get());
    }

    public final int toFixed() {
        return fixed.get();
    }

    public final void set(int value) {
        fixed.set(FixedMath.toFixed(value));
    }

    public final void set(double value) {
        fixed.set(FixedMath.toFixed(value));
    }

    /**
     * Sets the fixed-point value at once.
     */
    public final void setValue(int value) {
        fixed.set(value);
    }

    public final void play(MoveTo motion) {
        fixed.play(motion);
    }

    public final void animate(double to, int duration) {
        animate(get(), to, duration, Ease.LINEAR, 0);
    }

    public final void animate(double to, int duration, Ease ease, int delay) {
        animate(get(), to, duration, ease, delay);
    }

    public final void animate(double from, double to, int duration, Ease ease, int delay) {
        fixed.play(tween(from, to, duration, ease, delay));
    }

    static MoveTo tween(double from, double to, int duration, Ease ease, int delay) {
        return new MoveTo(FixedMath.toFixed(from), FixedMath.toFixed(to), duration, ease, delay);
    }

    public final void setEnabled(boolean enabled) {
        fixed.setEnabled(enabled);
    }
}
