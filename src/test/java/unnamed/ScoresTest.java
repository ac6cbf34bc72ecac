/*
 * Tests how HighScores saves settings as the "milpa" bytes in a temporary settings directory, how
 * a FileHeader entry is encoded, submission to a score server process, and the handling of replies
 * built by payload and ok. HighScores caches what it has loaded. reload clears its loaded flag, so
 * the next call reads the saved bytes again.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** HighScores keeps static state: every test sets up the state it checks, so order does not matter. */
class ScoresTest {

    @TempDir
    static Path settingsDir;

    static String previousDir;

    @BeforeAll
    static void useTemporarySettings() {
        // setProperty returns the previous value, which restoreSettings later sets again, or
        // clears if there was none.
        previousDir = System.setProperty("unnamed.settings.dir", settingsDir.toString());
    }

    @AfterAll
    static void restoreSettings() {
        restore("unnamed.settings.dir", previousDir);
    }

    static void restore(String key, String value) {
        if(value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** Makes HighScores read its saved bytes again on the next call. */
    static void reload() throws Exception {
        Field loaded = HighScores.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        // loaded is static, so it is set with a null target.
        loaded.set(null, false);
    }

    static FileHeader entry(String name, int score, String country, long time) {
        Locale saved = Locale.getDefault();
        // The default locale carries the country only while the FileHeader is built; in the
        // encoding test below it comes back as the location. The finally block restores the saved
        // locale even if the constructor throws.
        Locale.setDefault(new Locale("", country));
        try {
            return new FileHeader(name, score, 3, time);
        } finally {
            Locale.setDefault(saved);
        }
    }

    static List names(ScoreTable table) {
        List names = new ArrayList();
        for(int i = 0; i < table.entries.size(); ++i) {
            names.add(((FileHeader) table.entries.get(i)).name);
        }
        return names;
    }

    @Test
    void nameSoundAndEntrySurviveAReload() throws Exception {
        Files.deleteIfExists(settingsDir.resolve("milpa"));
        reload();
        // The player name, with characters beyond Latin-1 and a surrogate pair, reads back
        // unchanged. The entry name read back keeps ë, but the emoji becomes one '?'.
        HighScores.setPlayerName("Zoë €\uD83D\uDE00");
        HighScores.setSoundOn(false);
        // With false, this call records the entry in the local table; the request it returns is
        // not sent.
        HighScores.buildSubmitRequest(entry("Zoë \uD83D\uDE00", 700, "NZ", 1234L), false);
        reload();
        assertEquals("Zoë €\uD83D\uDE00", HighScores.getPlayerName());
        assertFalse(HighScores.isSoundOn());
        FileHeader read = (FileHeader) HighScores.getScores().entries.get(0);
        assertEquals(List.of("Zoë ?", 700, 1234L), List.of(read.name, read.score, read.timestamp));
    }

    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void savedBytesCutShortOrWithAnotherMarkerGiveDefaults() throws Exception {
        Files.deleteIfExists(settingsDir.resolve("milpa"));
        reload();
        HighScores.setPlayerName("Ann");
        HighScores.setSoundOn(false);
        byte[] saved = Settings.loadBytes("milpa");
        // The saved bytes are raw deflate data, hence the nowrap Inflater. One bit of byte 7 is
        // flipped and the data recompressed, giving bytes that still inflate but differ. The other
        // damaged copy is cut to half its length. Both must load as defaults: no name, sound on,
        // no scores.
        byte[] plain = DataBuffer.inflate(new Inflater(true), saved, 0, saved.length).data;
        plain[7] ^= 1;
        byte[][] damaged = {Arrays.copyOf(saved, saved.length / 2),
                DataBuffer.deflate(new Deflater(9, true), plain, 0, plain.length).data};
        for(int i = 0; i < damaged.length; ++i) {
            Settings.saveBytes("milpa", damaged[i]);
            reload();
            assertEquals("", HighScores.getPlayerName());
            assertTrue(HighScores.isSoundOn());
            assertTrue(HighScores.getScores().entries.isEmpty());
        }
    }

    @Test
    void encodedEntryReadsBackTheSame() throws Exception {
        FileHeader sent = entry("Ann", 4200, "NZ", 1_700_000_000_123L);
        sent.encode();
        // encoded is Base64 text. The decoded bytes go through encrypt with a Scrambler before
        // FileHeader parses them.
        DataBuffer buffer = new DataBuffer(TextCodec.decode(sent.encoded));
        buffer.encrypt(new Scrambler(new byte[32]));
        FileHeader read = new FileHeader(buffer);
        assertEquals(List.of("Ann", "NZ", 4200, 3, 1_700_000_000_123L),
                List.of(read.name, read.location, read.score, read.rank, read.timestamp));
        read.encode();
        // Encoding the entry that was read must give the same text as the one that was sent.
        assertEquals(sent.encoded, read.encoded); // the label and version too
    }

    static void submit(FileHeader entry) {
        entry.encode();
        // Sends a real request, which must get a reply. handleResponse then applies the reply to
        // the tables.
        String reply = HighScores.buildSubmitRequest(entry, true).send();
        assertNotNull(reply);
        HighScores.handleResponse(reply);
    }

    /** Starts the stand-in from stubs/ on a free port and points the game at it. */
    static Process startServer() throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        Process server = new ProcessBuilder(java, "stubs/ScoreServer.java", "0").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("unnamed.server", line.substring(line.indexOf("http://")));
        return server;
    }

    @Test
    @Timeout(60)
    void submittedEntriesComeBackInTheOnlineTable() throws Exception {
        String previousServer = System.getProperty("unnamed.server");
        Process server = startServer();
        try {
            submit(entry("Ann", 300, "DE", 1000L));
            submit(entry("Bob \uD83D\uDE00", 500, "FR", 2000L));
            assertTrue(names(HighScores.getGlobalScores()).containsAll(List.of("Ann", "Bob ?")));
            // Right after a fetch, a request with no entry comes back null.
            assertNull(HighScores.buildSubmitRequest(null, false), "fetched less than 60 s ago");
        } finally {
            server.destroy();
            restore("unnamed.server", previousServer);
        }
    }

    static byte[] payload(long serverTime, FileHeader... entries) throws Exception {
        DataBuffer buffer = new DataBuffer(16);
        // Written in this order: int 1, the server time, a zero long, four rank ints, then the
        // same table written twice.
        buffer.writeInt(1);
        buffer.writeLong(serverTime);
        buffer.writeLong(0L);
        int[] ranks = {1, entries.length, 1, entries.length};
        for(int i = 0; i < ranks.length; ++i) {
            buffer.writeInt(ranks[i]);
        }
        ScoreTable table = new ScoreTable();
        for(int i = 0; i < entries.length; ++i) {
            table.add(entries[i]);
        }
        table.write(buffer);
        table.write(buffer);
        buffer.trim();
        return buffer.data;
    }

    static String ok(byte[] payload) {
        // A reply is "OK", a newline, the payload as unpadded URL-safe Base64, and a newline.
        return "OK\n" + TextCodec.encode(payload, true) + "\n";
    }

    @Test
    void replyTimesAreShiftedFromServerToLocalClock() throws Exception {
        long skew = 3_600_000L;
        // The server clock is set an hour behind. An entry stamped 5,000,000 must read back about
        // 3,600,000 ms later, within 5000 ms for the time spent building and handling the reply.
        HighScores.handleResponse(ok(payload(System.currentTimeMillis() - skew, entry("Ann", 10, "DE", 5_000_000L))));
        long shown = ((FileHeader) HighScores.getGlobalScores().entries.get(0)).timestamp;
        assertTrue(shown >= 5_000_000L + skew && shown < 5_000_000L + skew + 5000, "time " + shown);
    }

    @Test
    void otherRepliesKeepTheTablesAndADamagedPayloadEmptiesThem() throws Exception {
        byte[] good = payload(System.currentTimeMillis(), entry("Ann", 10, "DE", 1L), entry("Bob", 20, "DE", 2L));
        HighScores.handleResponse(ok(good));
        List local = new ArrayList(HighScores.getLocalScores().entries);
        List global = new ArrayList(HighScores.getGlobalScores().entries);
        // A null reply, an error line and a body that TextCodec.decode rejects with null each
        // leave both tables as they were.
        String[] replies = {null, "ERROR busy\n", "OK\n%% not base64 %%\n"};
        for(int i = 0; i < replies.length; ++i) {
            String reply = replies[i];
            HighScores.handleResponse(reply);
            assertEquals(local, HighScores.getLocalScores().entries, reply);
            assertEquals(global, HighScores.getGlobalScores().entries, reply);
        }
        // Dropping the last 6 bytes damages the payload, and both tables come out empty.
        HighScores.handleResponse(ok(Arrays.copyOf(good, good.length - 6)));
        assertTrue(HighScores.getLocalScores().entries.isEmpty());
        assertTrue(HighScores.getGlobalScores().entries.isEmpty());
        assertNotNull(HighScores.buildSubmitRequest(null, false), "empty tables are fetched again");
    }
}
