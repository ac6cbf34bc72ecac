/*
 * Checks that StringUtil.format puts grouping commas into %,d, both for one Integer and for an
 * array with a negative value.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FixedMathTest
{
	@Test
	void formatsNumbersAsStringUtilPatternsAsk()
	{
		assertEquals("Score 1,234,567", StringUtil.format("Score %,d", Integer.valueOf(1234567)));
		assertEquals("-1,234 / 999", StringUtil.format("%,d / %,d", new Object[] {-1234, 999}));
	}
}
