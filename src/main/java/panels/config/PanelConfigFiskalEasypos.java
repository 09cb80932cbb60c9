package panels.config;

import devices.FiskalEasypos;

import library.Nat;
import library.TngPrmTree;

/**
 * Nastavenia fiškálneho modulu EasyPOS: sériový port. setData plní pole z parametrov modulu, doSave
 * ich uloží; initializeFiskal ich odovzdá modulu.
 */
public class PanelConfigFiskalEasypos extends PanelConfigComPort {

	public PanelConfigFiskalEasypos() {
		jbInit(Nat.x("Fiškálny modul %1", FiskalEasypos.NAME));
	}

	public static void initializeFiskal(FiskalEasypos fiskal, TngPrmTree params) {
		fiskal.setComPort(params.getString("ComPort"));
	}
}
