package unnamed;

/**
 * Easing curves: map an offset into a run of size units to the eased offset.
 */
public final class Ease {
    public static final Ease LINEAR = new Ease(0), IN = new Ease(1), OUT = new Ease(2), IN_OUT = new Ease(3),
            SMOOTH = new Ease(4), SLIDE = new Ease(5), STANDARD = new Ease(6), FADE_OUT = new Ease(7);

    private final int curve;

    private Ease(int curve) {
        this.curve = curve;
    }

    public final int map(int offset, int size) {
        if (size <= 0) return offset;
        double t = Math.max(0, Math.min(1, offset / (double) size)), u = 1 - t;
        switch (curve) {
            case 1: t = t * t; break;                                   // speeds up
            case 2: t = 1 - u * u; break;                               // slows down
            case 3: t = t < 0.5 ? 2 * t * t : 1 - 2 * u * u; break;     // both, in halves
            case 4: t = t * t * (3 - 2 * t); break;                     // smoothstep
            case 5: t = 1 - u * u * u; break;                           // slides in and settles
            case 6: t = t < 0.5 ? 4 * t * t * t : 1 - 4 * u * u * u; break;
            case 7: t = t * t * t; break;                               // holds, then drops
            default: break;
        }
        return (int) Math.round(t * size);
    }
}
