package unnamed;

/**
 * One mode of the setup header: the block size flag (0 short, 1 long) and the mapping it uses.
 */
final class Mode
{
	int blockFlag;
	int mapping;
}
