package unnamed;

/**
 * Switches the game to another scene when its time comes.
 */
public final class DelayedSwitch extends TimedTask {
    private final BaseScene scene;

    public DelayedSwitch(BaseScene scene, int time) {
        super(time);
        this.scene = scene;
    }

    public final void run() {
        Game.switchTo(scene);
    }
}
