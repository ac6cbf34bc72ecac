package unnamed;

/**
 * A rectangle filled with its tint colour; a transparent one serves as a hit area.
 */
public final class ProgressBar extends Actor {
    public final Tint tint;

    public ProgressBar(int x, int y, int width, int height, int argb) {
        super(x, y, width, height);
        tint = new Tint(this, argb);
    }

    protected final void draw(Painter g) {
        if ((tint.get() >>> 24) == 0) return;
        g.setColor(tint.get());
        g.fillRect(0, 0, width.toInt(), height.toInt());
    }

    /**
     * An ARGB colour property: its motions blend each channel.
     */
    public static final class Tint extends Counter {
        Tint(Actor owner, int argb) {
            super(owner, argb);
        }

        MoveTo tween(int from, int to, int duration, Ease ease, int delay) {
            return new ColorFade(from, to, duration, ease, delay);
        }
    }
}
