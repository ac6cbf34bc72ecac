package unnamed;

final class Floor1Config
{
	int multiplier;
	int range;
	int length;
	int amplitudeBits;
	int amplitudeScale;
	int partitionCount;

	int[] partitionClasses = new int[16];

	Floor1Config(Floor1Codec codec) {}
}
