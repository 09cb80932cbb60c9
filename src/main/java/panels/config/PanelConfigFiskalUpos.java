package panels.config;

import devices.FiskalUpos;

import library.Nat;
import library.TngPrmTree;

/**
 * Nastavenia fiškálneho modulu UPOS: sériový port. setData plní pole z parametrov modulu, doSave
 * ich uloží; initializeFiskal ich odovzdá modulu.
 */
public class PanelConfigFiskalUpos extends PanelConfigComPort {

	public PanelConfigFiskalUpos() {
		jbInit(Nat.x("Fiškálny modul %1", FiskalUpos.NAME));
	}

	public static void initializeFiskal(FiskalUpos fiskal, TngPrmTree params) {
		fiskal.setComPort(params.getString("ComPort"));
	}
}
