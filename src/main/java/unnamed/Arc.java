/*
 * Splits a circular move into two motions, one on the actor's x and one on its y. Both share the
 * centre, radius and angle range, so together in one sequence they trace the arc.
 */
package unnamed;

/**
 * Moves an actor along half a circle between two points: the circle's centre is their middle,
 * and the angle runs from start through start + sweep.
 */
final class Arc extends MoveTo {
    private final double cx, cy, radius, start, sweep;
    private final boolean vertical;

    private Arc(double cx, double cy, double radius, double start, double sweep, boolean vertical,
                int duration, Ease ease) {
        super(0, 0, duration, ease);
        this.cx = cx;
        this.cy = cy;
        this.radius = radius;
        this.start = start;
        this.sweep = sweep;
        this.vertical = vertical;
    }

    protected final void updateValue(int elapsed) {
        // The angle grows in step with elapsed over duration; a zero duration goes straight to
        // start + sweep and avoids dividing by zero.
        double a = start + sweep * (duration == 0 ? 1 : elapsed / (double) duration);
        value = FixedMath.toFixed(vertical ? cy + radius * Math.sin(a) : cx + radius * Math.cos(a));
    }

    static void animate(Sequence seq, Actor actor, int x0, int y0, int x1, int y1,
                        double start, double sweep, int duration, Ease ease) {
        double cx = (x0 + x1) / 2.0, cy = (y0 + y1) / 2.0;
        // The radius is half the distance between the points: from (0,0) to (6,8) the distance is
        // 10, so the centre is (3,4) and the radius 5.
        double radius = Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0)) / 2;
        seq.schedule(actor.posX, new Arc(cx, cy, radius, start, sweep, false, duration, ease));
        seq.schedule(actor.posY, new Arc(cx, cy, radius, start, sweep, true, duration, ease));
    }
}
