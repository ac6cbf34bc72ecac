package unnamed;

/**
 * Floor type 0 prepared for one block size: barkMap gives the bark-scale position of each of the
 * size spectral lines.
 */
final class Floor1Look
{
	int size;
	int order;
	int barkSize;
	Floor1Config config;
	int[] barkMap;
	final Lpc lpc = new Lpc();

	Floor1Look(Floor1Codec codec)
	{
	}

	/**
	 * The transform tables sized for the bark map.
	 */
	static final class Lpc
	{
		final FftTables fft = new FftTables();
	}
}
