package unnamed;

/**
 * Work that runs once, when its time (milliseconds from when it was added) comes.
 */
public abstract class TimedTask {
    final int time;

    public TimedTask(int time) {
        this.time = time;
    }

    public abstract void run();
}
