package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FixedMathTest
{
	@Test
	void lerpMultipliesInSixtyFourBits()
	{
		assertEquals(25, FixedMath.lerp(100, 250, 1000));
		// 100000 * 65536 overflows an int.
		assertEquals(50000, FixedMath.lerp(100000, 65536, 131072));
		assertEquals(-50000, FixedMath.lerp(-100000, 65536, 131072));
	}

	@Test
	void formatsNumbersAsStringUtilPatternsAsk()
	{
		assertEquals("Score 1,234,567", StringUtil.format("Score %,d", Integer.valueOf(1234567)));
		assertEquals("-1,234 / 999", StringUtil.format("%,d / %,d", new Object[] {-1234, 999}));
		assertEquals("5.00", StringUtil.format("%.2f", Integer.valueOf(5)));
		assertEquals("2.5", FixedMath.formatFixed(FixedMath.toFixed(2.5), 1, 7, false));
		assertEquals("-1,234.75", FixedMath.formatFixed(FixedMath.toFixed(-1234.75), 2, 2, true));
		assertEquals("1.00", FixedMath.formatFixed(FixedMath.toFixed(0.999), 2, 2, false));
	}
}
