/*
 * Holds the parameters parsed by Floor1Codec.readConfig; books stores up to 16 codebook indices.
 */
package unnamed;

final class Floor1Config
{
	int order;
	int rate;
	int barkMapSize;
	int amplitudeBits;
	int amplitudeScale;
	int bookCount;

	int[] books = new int[16];

	Floor1Config(Floor1Codec codec) {}
}
