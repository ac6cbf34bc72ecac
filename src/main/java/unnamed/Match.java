package unnamed;

/**
 * A run of equal tiles in the row: count slots from start.
 */
public final class Match {
    final int start, count;

    Match(int start, int count) {
        this.start = start;
        this.count = count;
    }

    /**
     * One point a tile.
     */
    final int points() {
        return count;
    }
}
