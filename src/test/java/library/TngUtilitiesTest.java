/*
 * Checks string padding, joining, stretching and splitting, decimal trimming, time and date
 * arithmetic, the password round trip, and reading named program arguments.
 */
package library;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class TngUtilitiesTest {

	@Test
	void textNumberAndDateRules() {
		// The fill goes on the left: ABCD padded to width 6 gives 00ABCD.
		assertEquals("00ABCD", TngUtilities.strPadRight("ABCD", 6, '0'));
		assertEquals("A - B", TngUtilities.strExt("A", " - ", "B"));
		assertEquals("B", TngUtilities.strExt("", " - ", "B"));
		assertNull(TngUtilities.strExt(null, " - ", ""));
		assertEquals("Obed   12.50", TngUtilities.strStretchCutLeft("Obed", " ", "12.50", 12));
		// The left text may take 10 - 1 - 5 = 4 characters, so Dlhý názov is cut to Dlhý.
		assertEquals("Dlhý 12.50", TngUtilities.strStretchCutLeft("Dlhý názov", " ", "12.50", 10));
		assertArrayEquals(new String[] { "A", "", "B" }, TngUtilities.strTokenizeOrNull("A,,B", ','));
		// Trailing zeros are dropped down to at least 2 decimals, and more than 5 decimals are
		// rounded, so 1.234567 becomes 1.23457.
		assertEquals(new BigDecimal("1.50"), TngUtilities.trimDecimals(new BigDecimal("1.500000"), 2, 5));
		assertEquals(new BigDecimal("1.23457"), TngUtilities.trimDecimals(new BigDecimal("1.234567"), 2, 5));
		assertEquals("10:05", TngUtilities.minutyToStr(605));
		// Months count from 1, and the first date is the later one: 1 March minus 28 February 2019
		// is 1 day.
		assertEquals(1, TngUtilities.dateDifferenceDays(TngUtilities.dateCreate(2019, 3, 1), TngUtilities.dateCreate(2019, 2, 28)));
		assertEquals("31.12.2001", TngUtilities.dateToStr(TngUtilities.dateAddDays(TngUtilities.dateAddMonths(TngUtilities.dateCreate(2001, 1, 1), 12), -1)));
		assertEquals("secret", TngUtilities.decryptPassword(TngUtilities.encryptPassword("secret"), ""));
		// Text that is not an encrypted password gives back the second argument.
		assertEquals("x", TngUtilities.decryptPassword("plain", "x"));

		String[] saved = TngUtilities.applicationArgs;
		TngUtilities.applicationArgs = new String[] { "WIDTH=800", "delay=x" };
		assertEquals(800, TngUtilities.getArgumentInteger("WIDTH", 1));
		// delay=x gives the default -1, and the missing HEIGHT likewise gives its default.
		assertEquals(-1, TngUtilities.getArgumentInteger("DELAY", -1));
		assertEquals(5, TngUtilities.getArgumentInteger("HEIGHT", 5));
		TngUtilities.applicationArgs = saved;
	}
}
