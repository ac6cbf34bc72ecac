package unnamed;

/**
 * 16.16 fixed-point math: 65536 stands for 1.0.
 */
public final class FixedMath
{
	/** 2 pi radians in fixed point. */
	public static final int FULL_TURN = toFixed(2 * Math.PI);

	private FixedMath()
	{
	}

	public static int toFixed(int value)
	{
		return value << 16;
	}

	public static int toFixed(double value)
	{
		return (int) Math.round(value * 65536);
	}

	/** Rounds toward negative infinity. */
	public static int fromFixed(int fixed)
	{
		return fixed >> 16;
	}

	public static double toDouble(int fixed)
	{
		return fixed / 65536.0;
	}

	/** a * b / c, with the product taken in 64 bits so it cannot overflow. */
	public static int lerp(int a, int b, int c)
	{
		return (int) ((long) a * b / c);
	}

	public static int clamp(int value, int min, int max)
	{
		return Math.max(min, Math.min(max, value));
	}

	public static int distance(int x1, int y1, int x2, int y2)
	{
		return (int) Math.round(Math.hypot((double) x2 - x1, (double) y2 - y1));
	}

	/** covered / total as a fixed fraction: 1 of 4 gives 16384. */
	public static int ratio(int covered, int total)
	{
		return (int) (((long) covered << 16) / total);
	}

	/** The fixed angle in radians of the direction (x, y), from -pi to pi. */
	public static int angleOf(int y, int x)
	{
		return toFixed(Math.atan2(y, x));
	}

	/** Floor of the base 2 logarithm; -1 for 0. */
	public static int log2(int value)
	{
		return 31 - Integer.numberOfLeadingZeros(value);
	}

	/**
	 * An int with minDigits zeros after the point; grouping puts ',' between thousands.
	 * maxDigits is there for symmetry with formatFixed: an int has no other digits to show.
	 */
	public static String formatInt(int value, int minDigits, int maxDigits, boolean grouping)
	{
		return format(value * pow10(minDigits), minDigits, minDigits, grouping);
	}

	/**
	 * A fixed value rounded to maxDigits after the point, then stripped of trailing zeros down to
	 * minDigits.
	 */
	public static String formatFixed(int fixed, int minDigits, int maxDigits, boolean grouping)
	{
		long units = (Math.abs((long) fixed) * pow10(maxDigits) + 0x8000) >> 16;
		return format(fixed < 0 ? -units : units, maxDigits, minDigits, grouping);
	}

	private static long pow10(int digits)
	{
		long power = 1;
		while (digits-- > 0)
			power *= 10;
		return power;
	}

	/** units counts steps of 10^-digits. */
	private static String format(long units, int digits, int minDigits, boolean grouping)
	{
		StringBuilder text = new StringBuilder(Long.toString(Math.abs(units)));
		while (text.length() <= digits)
			text.insert(0, '0');
		int point = text.length() - digits;
		int end = text.length();
		while (end > point + minDigits && text.charAt(end - 1) == '0')
			end--;
		text.setLength(end);
		if (end > point)
			text.insert(point, '.');
		if (grouping)
			for (int i = point - 3; i > 0; i -= 3)
				text.insert(i, ',');
		if (units < 0)
			text.insert(0, '-');
		return text.toString();
	}
}
