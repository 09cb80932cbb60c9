package kasa;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LicenceTest {

	@Test
	void refusesMissingAndMalformedKey() {
		Licence licence = new Licence();
		assertEquals("Nezadaný licenčný kľúč", licence.check());

		licence.setKey("");
		assertEquals("Nezadaný licenčný kľúč", licence.check());

		// not a base-32 number, too long, and a well-formed number that is no key for this lock
		for (String key : new String[] { "kľúč!", "0123456789ABCDEFGHIJ", "ABCD-EFGH-IJKL" }) {
			licence.setKey(key);
			assertTrue(licence.isError(), key);
			assertEquals("Licenčný kľúč je chybný", licence.check(), key);
			assertEquals(0, licence.getVersionTo());
		}

		assertFalse(Licence.getLock().isEmpty());
		assertEquals(Licence.getLock(), Licence.getLock());
	}
}
