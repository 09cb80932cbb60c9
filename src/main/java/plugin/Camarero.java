package plugin;

import kasa.KasaShare;

import library.Nat;

import swing.TngSwing;

/**
 * Stand-in: the Camarero module (waiters' orders on the open accounts of the desks). The code
 * shows only its configuration check, so the module is only a setting ("Nastavenia/Camarero")
 * that needs open accounts on the master connection.
 */
public class Camarero {

	public static boolean enabled = false;

	/** Warns when the module is on without open accounts or without their connection. */
	public static void checkConfig() {
		if (!enabled) return;
		if (KasaShare.config.otvoreneUcty == 0)
			TngSwing.msgWarning(Nat.x("Pokladnica má aktívny modul Camarero, ale nemá nastavené otvorené účty"));
		else if (!KasaShare.isMaster())
			TngSwing.msgWarning(Nat.x("Pokladnica má aktívny modul Camarero, ale nie je nastavené pripojenie pre otvorené účty"));
	}
}
