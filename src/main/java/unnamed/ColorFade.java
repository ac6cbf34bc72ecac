package unnamed;

/**
 * Fades one ARGB colour into another, each channel on its own.
 */
public final class ColorFade extends MoveTo {
    public ColorFade(int from, int to, int duration, Ease ease, int delay) {
        super(from, to, duration, ease, delay);
    }

    protected final void updateValue(int elapsed) {
        int c = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = low >>> shift & 255, b = high >>> shift & 255;
            c |= (duration == 0 ? b : a + (b - a) * elapsed / duration) << shift;
        }
        value = c;
    }
}
