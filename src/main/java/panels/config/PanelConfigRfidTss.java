package panels.config;

import library.Nat;

/**
 * Nastavenia RFID skenera TSS: sériový port s parametrami. PanelConfigDevices ho otvorí ako ďalší
 * skener (Readers "TSS").
 */
public class PanelConfigRfidTss extends PanelConfigComPort {

	public PanelConfigRfidTss() {
		jbInit(Nat.x("RFID skener %1", "TSS"));
	}
}
