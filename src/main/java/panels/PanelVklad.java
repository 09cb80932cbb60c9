package panels;

import kasa.Voucher;

/**
 * Cash into the till: the document 'C' that PanelVyber makes for a cash out, with the amount
 * positive and printed by the fiscal module's cash in.
 */
public class PanelVklad extends PanelVyber {

	public PanelVklad() {
		super(true);
	}
	//------------ Statické ---------------------------------------------------
	public static boolean runModalNew() {
		return runModalNew(new PanelVklad());
	}
	public static boolean runModalDodatocne(Voucher voucher) {
		return runModalDodatocne(new PanelVklad(), voucher);
	}
}
