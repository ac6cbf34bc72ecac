package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * The tiles of a year, in order: the first ones fill the row of columns slots, the rest wait in
 * the gutter. A run of at least minRun equal tiles in the row is a match.
 */
public final class SlotModel {
    private final int minRun, types, columns;
    private final Vector slots = new Vector();
    private final Random random = new Random();
    private int capacity;

    /**
     * @param minRun the shortest run that matches
     * @param types how many tile types are in play
     * @param columns the slots in the row
     */
    public SlotModel(int minRun, int types, int columns) {
        this.minRun = minRun;
        this.types = types;
        this.columns = columns;
    }

    public final int columns() {
        return columns;
    }

    /**
     * Deals count random tiles. In the first year the row starts with no run made already.
     */
    public final void reset(int count, boolean firstYear) {
        slots.removeAllElements();
        for (int i = 0; i < count; i++) {
            int type = random.nextInt(types);
            while (firstYear && i < columns && i >= minRun - 1 && runBefore(i) >= minRun - 1 && slotAt(i - 1).type == type) {
                type = random.nextInt(types);
            }
            slots.addElement(new Slot(type));
        }
        capacity = Math.max(1, count - columns);
    }

    /** The length of the run of equal tiles that ends just before index. */
    private int runBefore(int index) {
        int n = 1;
        while (index - n - 1 >= 0 && slotAt(index - n - 1).type == slotAt(index - 1).type) n++;
        return n;
    }

    public final int remaining() {
        return slots.size();
    }

    /** The tiles in the row. */
    public final int slotCount() {
        return Math.min(columns, slots.size());
    }

    /** The tiles waiting in the gutter. */
    public final int bonusCount() {
        return slots.size() - slotCount();
    }

    /** The gutter's share of the year's tiles, which bonusCount is measured against. */
    public final int remainingCapacity() {
        return capacity;
    }

    public final Slot slotAt(int index) {
        return (Slot) slots.elementAt(index);
    }

    /**
     * Reverses the tiles from the first slot up to the given one.
     */
    public final void select(int slot) {
        for (int i = 0, j = slot; i < j; i++, j--) {
            Object left = slots.elementAt(i);
            slots.setElementAt(slots.elementAt(j), i);
            slots.setElementAt(left, j);
        }
    }

    /**
     * The runs of at least minRun equal tiles in the row; combo, the chain so far, does not change
     * them.
     */
    public final Match[] matches(int combo) {
        Vector found = new Vector();
        int count = slotCount();
        for (int start = 0, end; start < count; start = end) {
            end = start + 1;
            while (end < count && slotAt(end).type == slotAt(start).type) end++;
            if (end - start >= minRun) found.addElement(new Match(start, end - start));
        }
        Match[] all = new Match[found.size()];
        found.copyInto(all);
        return all;
    }

    /**
     * The points of the matches; their tiles leave the row, and the tiles after them move up.
     */
    public final int scoreOf(Match[] matches) {
        int points = 0;
        for (int i = matches.length - 1; i >= 0; i--) {
            points += matches[i].points();
            for (int j = 0; j < matches[i].count; j++) slots.removeElementAt(matches[i].start);
        }
        return points;
    }

    public final void removeAt(int index) {
        slots.removeElementAt(index);
    }

    /**
     * The water drop: n more random tiles join the end of the queue.
     */
    public final void drop(int n) {
        for (int i = 0; i < n; i++) slots.addElement(new Slot(random.nextInt(types)));
    }

    /**
     * Whether no run can be made any more: no type has minRun tiles left.
     */
    public final boolean isDone() {
        int[] counts = new int[types];
        for (int i = 0; i < slots.size(); i++) {
            if (++counts[slotAt(i).type] >= minRun) return false;
        }
        return true;
    }
}
