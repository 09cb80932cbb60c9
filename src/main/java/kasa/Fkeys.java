package kasa;

import java.util.HashSet;
import java.util.Set;

import library.TngPrmTree;

/**
 * Functions of the sale screen, by number, that this till offers: e.g. 11 serial numbers, 12
 * warranties, 15 open accounts, 23 salesman. The settings can switch functions off
 * ("Nastavenia/FkeysVypnute", numbers separated by commas); open accounts exist only when they
 * are configured.
 */
public class Fkeys {

	public static final String PARAM_VYPNUTE = "FkeysVypnute";

	public static final int FKEY_VYRCISLO = 11;
	public static final int FKEY_ZARUKA = 12;
	public static final int FKEY_UCTY = 15;
	public static final int FKEY_PREDAVAC = 23;

	private final Set<Integer> vypnute = new HashSet<>();
	private final Set<Integer> nepodporovane = new HashSet<>();

	/** Re-reads the switched off functions and what the configuration supports. */
	public void setSupported() {
		TngPrmTree params = KasaShare.getSubParams(KasaShare.PARAMS_SETTINGS);
		vypnute.clear();
		vypnute.addAll(parse(params.getString(PARAM_VYPNUTE)));
		nepodporovane.clear();
		if (KasaShare.config.otvoreneUcty == 0) nepodporovane.add(FKEY_UCTY);
	}

	public boolean isAllowed(int fkey) {
		return !vypnute.contains(fkey) && !nepodporovane.contains(fkey);
	}

	/** Numbers separated by commas or spaces; anything else is skipped. */
	private static Set<Integer> parse(String list) {
		Set<Integer> set = new HashSet<>();
		if (list == null) return set;
		for (String s : list.split("[,; ]+")) {
			try {
				if (s.length() != 0) set.add(Integer.parseInt(s.trim()));
			}
			catch (NumberFormatException e) {
				// not a number
			}
		}
		return set;
	}
}
