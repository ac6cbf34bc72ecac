package unnamed;

/**
 * An on/off property: any value but 0 is on. It can be switched by a MoveTo like any counter.
 */
public final class Hud extends Counter {
    public Hud(Actor owner) {
        super(owner, 1);
    }

    public final void setActive(boolean active) {
        set(active ? 1 : 0);
    }

    public final boolean isActive() {
        return get() != 0;
    }
}
