package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * A sound effect held as PCM, read from an Ogg Vorbis resource through the project's decoder or
 * from a WAV resource, and played through Java Sound while sound is on.
 */
public final class Sound
{
	private final AudioFormat format;
	private final byte[] data;

	private Sound(AudioFormat format, byte[] data)
	{
		this.format = format;
		this.data = data;
	}

	/**
	 * Loads the class path resource at path, an ".ogg" or a ".wav" file. Throws
	 * IllegalArgumentException when it is missing or cannot be read.
	 */
	public static Sound load(String path)
	{
		InputStream in = Sound.class.getResourceAsStream(path);
		if(in == null)
			throw new IllegalArgumentException("no sound " + path);

		try
		{
			byte[] bytes;
			try
			{
				bytes = in.readAllBytes();
			}
			finally
			{
				in.close();
			}

			if(!path.endsWith(".ogg"))
			{
				AudioInputStream stream = AudioSystem.getAudioInputStream(new ByteArrayInputStream(bytes));
				return new Sound(stream.getFormat(), stream.readAllBytes());
			}

			DecoderContext decoded = DecoderContext.decode(bytes);
			if(decoded == null)
				throw new IllegalArgumentException("not a Vorbis stream: " + path);

			int channels = decoded.setup.channels;
			byte[] pcm = new byte[decoded.samples * channels * 2];
			for(int i = 0, k = 0; i < decoded.samples; i++)
			{
				for(int ch = 0; ch < channels; ch++)
				{
					int value = Math.round(Math.max(-1.0F, Math.min(1.0F, decoded.output[ch][i])) * 32767.0F);
					pcm[k++] = (byte)value;
					pcm[k++] = (byte)(value >> 8);
				}
			}

			return new Sound(new AudioFormat(decoded.setup.rate, 16, channels, true, false), pcm);
		}
		catch(IOException e)
		{
			throw new IllegalArgumentException("cannot read sound " + path, e);
		}
		catch(UnsupportedAudioFileException e)
		{
			throw new IllegalArgumentException("cannot read sound " + path, e);
		}
	}

	/**
	 * The length in sample frames, one sample per channel each.
	 */
	public final int frames()
	{
		return this.data.length / this.format.getFrameSize();
	}

	/**
	 * Starts the sound on a new clip unless sound is off. Returns whether it started: false too,
	 * without an exception, where no audio line can play it (no device, headless).
	 */
	public final boolean play()
	{
		if(!HighScores.isSoundOn())
			return false;

		try
		{
			Clip clip = AudioSystem.getClip();
			clip.addLineListener(new LineListener()
			{
				public void update(LineEvent event)
				{
					if(event.getType() == LineEvent.Type.STOP)
						event.getLine().close();
				}
			});
			clip.open(this.format, this.data, 0, this.data.length);
			clip.start();
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
		catch(LinkageError e)
		{
			return false;
		}
	}
}
