package panels.config;

import devices.FiskalCzech;

import library.Nat;
import library.TngPrmTree;

/**
 * Nastavenia fiškálneho modulu Czech FP: sériový port. setData plní pole z parametrov modulu, doSave
 * ich uloží; initializeFiskal ich odovzdá modulu.
 */
public class PanelConfigFiskalCzech extends PanelConfigComPort {

	public PanelConfigFiskalCzech() {
		jbInit(Nat.x("Fiškálny modul %1", FiskalCzech.NAME));
	}

	public static void initializeFiskal(FiskalCzech fiskal, TngPrmTree params) {
		fiskal.setComPort(params.getString("ComPort"));
	}
}
