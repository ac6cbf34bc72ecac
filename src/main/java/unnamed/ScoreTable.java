package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of score entries, best first, with the entry just played and the player's rank in it.
 */
public final class ScoreTable {

    static final int MAX_ENTRIES = 10;

    public final List entries = new ArrayList();
    FileHeader current;
    int rank;
    int count;

    public ScoreTable() {
    }

    public ScoreTable(DataBuffer buffer) throws IOException {
        read(buffer, 0L);
    }

    /** Inserts after the entries with the same or a higher score and keeps the best MAX_ENTRIES. */
    public final void add(FileHeader entry) {
        int i = 0;
        while(i < entries.size() && ((FileHeader) entries.get(i)).score >= entry.score) {
            ++i;
        }
        entries.add(i, entry);
        if(entries.size() > MAX_ENTRIES) {
            entries.remove(MAX_ENTRIES);
        }
    }

    public final void clear() {
        entries.clear();
        current = null;
        rank = 0;
        count = 0;
    }

    public final void setCurrent(FileHeader entry) {
        current = entry;
    }

    /** The player's rank (1 is best, 0 for none) among count entries in all. */
    public final void setRank(int rank, int count) {
        this.rank = rank;
        this.count = count;
    }

    public final void write(DataBuffer buffer) throws IOException {
        buffer.writeInt(entries.size());
        for(int i = 0; i < entries.size(); ++i) {
            ((FileHeader) entries.get(i)).write(buffer);
        }
    }

    /** Replaces the entries with a count and that many entries, shifting their times by timeOffset. */
    public final void read(DataBuffer buffer, long timeOffset) throws IOException {
        entries.clear();
        for(int n = buffer.readInt(); n > 0; --n) {
            FileHeader entry = new FileHeader(buffer);
            entry.timestamp += timeOffset;
            entries.add(entry);
        }
    }
}
