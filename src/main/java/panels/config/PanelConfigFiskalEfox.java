package panels.config;

import devices.FiskalEfox;

import library.Nat;
import library.TngPrmTree;

/**
 * Nastavenia fiškálneho modulu eFox: sériový port. setData plní pole z parametrov modulu, doSave
 * ich uloží; initializeFiskal ich odovzdá modulu.
 */
public class PanelConfigFiskalEfox extends PanelConfigComPort {

	public PanelConfigFiskalEfox() {
		jbInit(Nat.x("Fiškálny modul %1", FiskalEfox.NAME));
	}

	public static void initializeFiskal(FiskalEfox fiskal, TngPrmTree params) {
		fiskal.setComPort(params.getString("ComPort"));
	}
}
