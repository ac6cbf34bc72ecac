package unnamed;

/**
 * One place in the row or the queue: the tile type and the actor that shows it.
 */
public final class Slot {
    final int type;
    Actor tile;

    Slot(int type) {
        this.type = type;
    }
}
