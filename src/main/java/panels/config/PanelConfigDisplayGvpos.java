package panels.config;

import library.Nat;

/**
 * Nastavenia zákazníckeho displeja GVPOS: sériový port. PanelConfigDevices ho číta pri otvorení
 * displeja.
 */
public class PanelConfigDisplayGvpos extends PanelConfigComPort {

	public PanelConfigDisplayGvpos() {
		jbInit(Nat.x("Zákaznícky displej %1", "GVPOS"));
	}
}
