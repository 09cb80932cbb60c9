/*
 * Expects %n markers to be filled by argument position in any order, null to give empty text, and
 * a marker without an argument to be left as written.
 */
package library;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class NatTest {

	@Test
	void putsArgumentsForPlaceholders() {
		assertEquals("Účet 3 z 5", Nat.x("Účet %1 z %2", 3, "5"));
		assertEquals("b a", Nat.nox("%2 %1", "a", "b"));
		assertEquals("zľava 50 %, suma 1.50, ", Nat.x("zľava 50 %, suma %1, %2", new BigDecimal("1.50"), null));
		assertEquals("chýba %3", Nat.x("chýba %3", "a"));
	}
}
