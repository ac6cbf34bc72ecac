package unnamed;

/**
 * A {@link MoveTo} whose values are looked up in a {@link Path} on a fixed channel,
 * while the path position moves from startPosition to endPosition.
 */
final class ScaledBar extends MoveTo {
    private final int channel;
    private final int startPosition;
    private final int endPosition;
    private final Path path;
    
    ScaledBar(Path path, int channel, int startPosition, int endPosition,
     int duration, Ease ease, int delay) {
        // The endpoints are looked up in the path, so the base class starts with the values at
        // startPosition and endPosition.
        super(path.sample(channel, startPosition), path.sample(channel, endPosition), duration, ease, delay);
        this.path = path;
        this.channel = channel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }
    
    /**
     * With zero duration the base class handles the step, which also keeps lerp from dividing by
     * zero. Otherwise the position is interpolated linearly: startPosition 0, endPosition 100 and
     * elapsed 250 of 1000 give position 25.
     */
    protected final void updateValue(int elapsed) {
        if (duration == 0) {
            super.updateValue(elapsed);
        } else {
            value = path.sample(
                    channel,
                    startPosition + FixedMath.lerp(
                            endPosition - startPosition, elapsed, duration));
        }
    }
}
