/*
 * Keeps the player's persisted settings and own score table, plus local and global tables filled
 * from a web service. Every getter or setter of the persisted data first calls load. load reads
 * and inflates the stored bytes once per run and falls back to defaults on any problem. Each
 * change then rewrites everything through save. buildSubmitRequest records a new entry and decides
 * whether a network round trip is needed, and handleResponse parses the server's reply into the
 * local and global tables.
 */
package unnamed;

import java.io.IOException;
import java.io.UTFDataFormatException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class HighScores {

    /**
     * Filled only by handleResponse and never persisted, so their getters skip load.
     */
    private static final ScoreTable localScores;
    private static final ScoreTable globalScores;
    /**
     * The persisted table; it stays null until load runs, which is why getScores and
     * buildSubmitRequest call load before using it.
     */
    private static ScoreTable activeScores;
    private static boolean soundOn;
    private static String playerName;
    /**
     * Time of the last parsed response; it starts at zero, so the first buildSubmitRequest always
     * counts as stale.
     */
    private static long lastFetchTime;
    private static boolean loaded;

    static {
        localScores = new ScoreTable();
        globalScores = new ScoreTable();
        soundOn = true;
        playerName = "";
    }

    public static ScoreTable getScores() {
        load();
        return activeScores;
    }

    public static ScoreTable getLocalScores() {
        return localScores;
    }

    public static ScoreTable getGlobalScores() {
        return globalScores;
    }

    public static String getPlayerName() {
        load();
        return playerName;
    }

    public static void setPlayerName(String name) {
        load();
        if(name == null) {
            name = "";
        }

        // Writes only on a real change, and null is stored as the empty string.
        if(!name.equals(playerName)) {
            playerName = name;
            save();
        }
    }

    public static boolean isSoundOn() {
        load();
        return soundOn;
    }

    public static void setSoundOn(boolean on) {
        load();
        if(soundOn != on) {
            soundOn = on;
            save();
        }
    }

    private static void reset() {
        activeScores = new ScoreTable();
        soundOn = true;
        playerName = "";
    }

    private static void load() {
        if(!loaded) {
            // Set before reading, so a failed load is not retried and the defaults from reset stay
            // in place for the rest of the run.
            loaded = true;
            byte[] stored;
            if((stored = Settings.loadBytes("milpa")) == null) {
                reset();
            } else {
                DataBuffer buffer = new DataBuffer(stored);

                try {
                    // nowrap mode means the stored bytes are raw deflate data without a zlib
                    // header, matching the Deflater in save.
                    Inflater inflater = new Inflater(true);
                    DataBuffer inflated;
                    if((inflated = DataBuffer.inflate(inflater, buffer.data, 0, buffer.data.length)) == null) {
                        throw new IOException();
                    }

                    buffer.data = inflated.data;
                    buffer.position = 0;
                    // A header that does not match makes the stored data unusable, so the defaults
                    // are used instead.
                    if(buffer.readLong() != 8103502332815212546L) {
                        reset();
                        return;
                    }

                    soundOn = buffer.readBoolean();
                    playerName = buffer.readString();
                    activeScores = new ScoreTable(buffer);
                } catch (Exception e) {
                    reset();
                }
            }
        }
    }

    private static void save() {
        try {
            DataBuffer buffer = new DataBuffer(2048);
            buffer.writeLong(8103502332815212546L);
            // One flag byte, -1 for on and 0 for off.
            buffer.writeByte(soundOn?-1:0);
            String name = playerName;
            int utfLength = 0;

            // The name is stored as modified UTF-8 with a two-byte length prefix.
            int i;
            char ch;
            for(i = 0; i < name.length(); ++i) {
                // Modified UTF-8 sizing: char 0 takes two bytes, and 'é' (233) counts 2 and is
                // written below as 0xC3 0xA9.
                if((ch = name.charAt(i)) > 0 && ch < 128) {
                    ++utfLength;
                } else if(ch == 0 || ch >= 128 && ch < 2048) {
                    utfLength += 2;
                } else {
                    utfLength += 3;
                }
            }

            // More than 65535 bytes cannot fit the length prefix; the exception reaches the catch
            // below and nothing is saved.
            if(utfLength > '\uffff') {
                throw new UTFDataFormatException();
            }

            buffer.ensureCapacity(utfLength + 2);
            buffer.writeShort(utfLength);

            for(i = 0; i < name.length(); ++i) {
                if((ch = name.charAt(i)) > 0 && ch < 128) {
                    buffer.writeByte(ch);
                } else if(ch == 0 || ch >= 128 && ch < 2048) {
                    buffer.writeByte(192 | 31 & ch >> 6);
                    buffer.writeByte(128 | 63 & ch);
                } else {
                    buffer.writeByte(224 | 15 & ch >> 12);
                    buffer.writeByte(128 | 63 & ch >> 6);
                    buffer.writeByte(128 | 63 & ch >> 0);
                }
            }

            activeScores.write(buffer);
            buffer.trim();
            // Level 9 is the strongest compression; nowrap matches the Inflater in load.
            Deflater deflater = new Deflater(9, true);
            DataBuffer deflated = DataBuffer.deflate(deflater, buffer.data, 0, buffer.data.length);
            buffer.data = deflated.data;
            buffer.position = deflated.position;
            Settings.saveBytes("milpa", buffer.data);
        } catch (Exception e) {
            // Any failure leaves the stored bytes untouched and the in-memory values as they are.
            ;
        }

    }

    public static WebRequest buildSubmitRequest(FileHeader entry, boolean submit) {
        load();
        activeScores.setCurrent(entry);
        if(entry != null) {
            load();
            activeScores.add(entry);
            save();
        }

        // With both tables filled, a call 30 s after the last fetch with submit false returns
        // null; after 60 s, or if either table is empty, a refresh request is built.
        long elapsed = System.currentTimeMillis() - lastFetchTime;
        boolean stale = elapsed >= 60000L;
        boolean shouldSubmit = entry != null && submit;
        boolean shouldRefresh = stale || localScores.entries.size() == 0 || globalScores.entries.size() == 0;
        if(!shouldSubmit && !shouldRefresh) {
            // Clears the current-entry marker of both server tables when no request will update
            // them.
            localScores.setCurrent(null);
            globalScores.setCurrent(null);
            return null;
        } else {
            WebRequest request;
            try {
                request = new WebRequest(new URL(Settings.getBaseUrl(), "/scores.py"));
            } catch (MalformedURLException e) {
                return null;
            }

            request.addParam("game", "milpa");
            // Score data goes out only when submitting an entry that carries an encoded form;
            // otherwise the request only fetches.
            if(shouldSubmit && entry.encoded != null) {
                request.addParam("key", "SCORE_KEY_PLACEHOLDER");
                request.addParam("data", entry.encoded);
            }

            return request;
        }
    }

    public static void handleResponse(String response) {
        // Any reply that does not start with "OK\n" is ignored and leaves the tables as they are.
        if(response != null && response.startsWith("OK\n")) {
            byte[] payload;
            if((payload = TextCodec.decode(response.substring(3))) == null) {
                return;
            }

            DataBuffer buffer = new DataBuffer(payload);

            try {
                int version = buffer.readInt();
                if(version != 1) {
                    throw new IOException();
                }

                long serverTime = buffer.readLong();
                // The second long is read only to skip it.
                buffer.readLong();
                int localRank = buffer.readInt();
                int localCount = buffer.readInt();
                int globalRank = buffer.readInt();
                int globalCount = buffer.readInt();
                // The offset is local minus server time and is handed to both tables;
                // lastFetchTime is set here, so a later failure in read still counts as a fetch
                // for the staleness check.
                long offset = (lastFetchTime = System.currentTimeMillis()) - serverTime;
                localScores.read(buffer, offset);
                globalScores.read(buffer, offset);
                localScores.setRank(localRank, localCount);
                globalScores.setRank(globalRank, globalCount);
                return;
            } catch (Exception e) {
                // A malformed payload empties both tables, which forces a refresh on the next
                // buildSubmitRequest.
                localScores.clear();
                globalScores.clear();
            }
        }
    }
}
