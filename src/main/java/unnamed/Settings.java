package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * Saved files and settings from system properties: unnamed.settings.dir (the folder of saved
 * files), unnamed.server (the score server's address) and unnamed.speed.
 */
public final class Settings {

    private Settings() {
    }

    private static Path folder() {
        return Paths.get(System.getProperty("unnamed.settings.dir", System.getProperty("user.home") + "/.unnamed"));
    }

    /** Returns the saved bytes, or null if there are none or they cannot be read. */
    public static byte[] loadBytes(String name) {
        try {
            return Files.readAllBytes(folder().resolve(name));
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveBytes(String name, byte[] bytes) throws IOException {
        Path folder = Files.createDirectories(folder());
        Files.write(folder.resolve(name), bytes);
    }

    public static URL getBaseUrl() throws MalformedURLException {
        return new URL(System.getProperty("unnamed.server", "http://localhost:8642/"));
    }

    /** The label of a new score entry: the name of the operating system. */
    public static String defaultLabel() {
        return System.getProperty("os.name", "");
    }

    /** The location of a new score entry: the country of the default locale, possibly empty. */
    public static String defaultLocation() {
        return Locale.getDefault().getCountry();
    }

    /** 1 unless unnamed.speed says otherwise; above 1, each selection dims the scene for a moment. */
    public static int speed() {
        return Integer.getInteger("unnamed.speed", 1);
    }

    /** A copy of the values to bind, or null. */
    public static Object[] toArgs(Object[] values) {
        return values == null ? null : values.clone();
    }

    /** A copy of the array, or null. */
    public static int[] copyOf(int[] values) {
        return values == null ? null : values.clone();
    }
}
