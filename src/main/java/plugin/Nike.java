package plugin;

import java.math.BigDecimal;

import library.Nat;
import library.TngUtilities;

import swing.TngSwing;

/**
 * Stand-in: paying out Niké lottery wins through the Niké server. The code shows only the
 * settings (PanelConfigNike) and the connection test, not the server's protocol, so no request is
 * sent: the test checks the settings and then reports that the server cannot be reached from
 * this build.
 */
public class Nike {

	/** Largest win paid out at the till when none is configured. */
	public static final BigDecimal DEF_LIMIT = new BigDecimal("100.00");

	public static boolean enabled = false;
	public static String organization;
	public static String key;
	public static BigDecimal limit = DEF_LIMIT;
	public static boolean test = false;
	public static boolean log = false;

	/** Warns when paying out is on but the organization or key is missing. */
	public static void checkConfig() {
		if (!enabled) return;
		if (TngUtilities.isEmpty(organization) || TngUtilities.isEmpty(key))
			TngSwing.msgWarning(Nat.x("Pokladnica má povolené vyplácanie žrebov Niké, ale nie je nastavený identifikátor organizácie alebo autorizačný kľúč"));
	}

	/** Throws when the connection cannot be used. */
	public static void testConnection(String organization, String key, boolean test, boolean log) throws Exception {
		if (TngUtilities.isEmpty(organization)) throw new Exception(Nat.x("Zadajte identifikátor organizácie"));
		if (TngUtilities.isEmpty(key)) throw new Exception(Nat.x("Zadajte autorizačný kľúč"));
		throw new Exception(Nat.x("Server Niké %1 nie je z tejto pokladnice dostupný", test ? Nat.x("(testovacia prevádzka)") : ""));
	}
}
