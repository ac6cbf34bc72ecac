package unnamed;

/**
 * A {@link MoveTo} whose values are looked up in a {@link Path} at a fixed x,
 * while y moves from startY to endY.
 */
final class ScaledBar extends MoveTo {
    private final int barX;
    private final int startY;
    private final int endY;
    private final Path glyphs;
    
    ScaledBar(Path path, int barX, int startY, int endY,
     int duration, Ease ease, int delay) {
        // The endpoints are looked up in the path, so the base class starts with the values at
        // startY and endY.
        super(path.sample(barX, startY), path.sample(barX, endY), duration, ease, delay);
        this.glyphs = path;
        this.barX = barX;
        this.startY = startY;
        this.endY = endY;
    }
    
    /**
     * With zero duration the base class handles the step, which also keeps lerp from dividing by
     * zero. Otherwise y is interpolated linearly: startY 0, endY 100 and elapsed 250 of 1000 give
     * y 25.
     */
    protected final void updateBar(int elapsed) {
        if (duration == 0) {
            super.updateBar(elapsed);
        } else {
            value = glyphs.sample(
                    barX,
                    startY + FixedMath.lerp(
                            endY - startY, elapsed, duration));
        }
    }
}
