package unnamed;

/**
 * A tween from one value to another over a duration, after a delay, shaped by an ease. Its
 * value is what the property it moves takes.
 */
public class MoveTo extends BoundedCursor {
    final int duration;

    public MoveTo(int from, int to, int duration, Ease ease) {
        this(from, to, duration, ease, 0);
    }

    public MoveTo(int from, int to, int duration, Ease ease, int delay) {
        super(from, to, duration, ease, delay);
        this.duration = duration;
    }

    public final void apply(int elapsed) {
        updateValue(elapsed);
    }

    /**
     * Sets value for elapsed milliseconds into the run (after the ease).
     */
    protected void updateValue(int elapsed) {
        super.apply(elapsed);
    }
}
