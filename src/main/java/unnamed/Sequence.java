package unnamed;

import java.util.Vector;

/**
 * A timeline of property motions and timed tasks, all timed from the sequence's start. It runs
 * once, or again and again after repeat.
 */
public final class Sequence {
    /** Each step is a TimedTask or a {Counter, MoveTo} pair. */
    private final Vector steps = new Vector();
    private final Vector done = new Vector();
    private final Ease ease;
    private final int delay;
    private int time, length, loops = 1, gap;

    public Sequence() {
        this(Ease.LINEAR, 0);
    }

    /**
     * @param ease the ease of steps added without one
     * @param delay the wait before the first pass
     */
    public Sequence(Ease ease, int delay) {
        this.ease = ease;
        this.delay = delay;
        this.time = -delay;
    }

    public final void schedule(Mover property, MoveTo motion) {
        schedule(property.fixed, motion);
    }

    final void schedule(Counter property, MoveTo motion) {
        steps.addElement(new Object[] { property, motion });
        length = Math.max(length, motion.end());
    }

    public final void add(TimedTask task) {
        steps.addElement(task);
        length = Math.max(length, task.time);
    }

    public final void add(Mover property, double from, double to, int duration) {
        add(property, from, to, duration, ease, 0);
    }

    public final void add(Mover property, double from, double to, int duration, Ease ease, int delay) {
        schedule(property.fixed, Mover.tween(from, to, duration, ease, delay));
    }

    /**
     * Moves the property from where it is now.
     */
    public final void add(Mover property, int to, int duration, Ease ease, int delay) {
        add(property, property.get(), to, duration, ease, delay);
    }

    public final void add(Counter property, int from, int to, int duration, Ease ease, int delay) {
        schedule(property, property.tween(from, to, duration, ease, delay));
    }

    /**
     * Sets the property to value at time.
     */
    public final void add(Counter property, int value, int time) {
        schedule(property, new MoveTo(value, value, 0, null, time));
    }

    /**
     * Moves an actor between two points.
     */
    public final void animate(Actor actor, int x0, int y0, int x1, int y1, int duration, Ease ease, int delay) {
        add(actor.posX, x0, x1, duration, ease, delay);
        add(actor.posY, y0, y1, duration, ease, delay);
    }

    /**
     * Sizes an actor from one width and height to another.
     */
    public final void animate(Actor actor, double w0, double h0, double w1, double h1, int duration, Ease ease, int delay) {
        add(actor.width, w0, w1, duration, ease, delay);
        add(actor.height, h0, h1, duration, ease, delay);
    }

    /**
     * Runs the whole sequence count times in all, gap milliseconds apart; -1 repeats without end.
     * Called on a running sequence with 1, it ends after the pass under way.
     */
    public final void repeat(int count, int gap) {
        this.loops = count;
        this.gap = gap;
    }

    public final int duration() {
        return delay + length;
    }

    /**
     * Advances by elapsed milliseconds. Returns false once the last pass has ended.
     */
    final boolean tick(int elapsed) {
        time += elapsed;
        seek();
        while (time >= length && loops != 1 && length + gap > 0) {
            if (loops > 1) loops--;
            time -= length + gap;
            done.removeAllElements();
            for (int i = 0; i < steps.size(); i++) {
                if (steps.elementAt(i) instanceof Object[]) ((MoveTo) ((Object[]) steps.elementAt(i))[1]).position = 0;
            }
            seek();
        }
        return time < length;
    }

    private void seek() {
        for (int i = 0; i < steps.size(); i++) {
            Object step = steps.elementAt(i);
            if (step instanceof TimedTask) {
                TimedTask task = (TimedTask) step;
                if (time >= task.time && !done.contains(task)) {
                    done.addElement(task);
                    task.run();
                }
            } else {
                Object[] pair = (Object[]) step;
                MoveTo motion = (MoveTo) pair[1];
                if (motion.seek(time)) ((Counter) pair[0]).setValue(motion.value);
            }
        }
    }
}
