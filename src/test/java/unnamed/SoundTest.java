package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoundTest
{
	@TempDir
	static Path settings;

	@BeforeAll
	static void keepSettingsInTemp()
	{
		System.setProperty("unnamed.settings.dir", settings.toString());
	}

	@AfterEach
	void soundOn()
	{
		HighScores.setSoundOn(true);
	}

	/**
	 * Every sound the game loads: the silent Vorbis placeholders decode to their last granule
	 * position (896 samples), the WAV ones hold 0.1 s at 22050 Hz.
	 */
	@Test
	void gameSoundsLoadAsPcmOfTheirLength()
	{
		String[] oggs = { "bling1", "bling2", "bling3", "win", "water", "start" };
		for(int i = 0; i < oggs.length; i++)
			assertEquals(896, Sound.load("/sounds/" + oggs[i] + ".ogg").frames(), oggs[i]);

		String[] wavs = { "chomp", "lose", "thump" };
		for(int i = 0; i < wavs.length; i++)
			assertEquals(2205, Sound.load("/sounds/" + wavs[i] + ".wav").frames(), wavs[i]);
	}

	@Test
	void playsNothingWithSoundOff()
	{
		HighScores.setSoundOn(false);
		assertFalse(Sound.load("/sounds/start.ogg").play());
	}
}
