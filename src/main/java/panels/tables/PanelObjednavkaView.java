/*
 * Shows the lines of one order in a modal table and lets them be added to a voucher. runModal
 * loads the order through loadObjednavka and creates the panel. setData stores the api, order and
 * voucher, builds the list of keys already in the voucher, and points the table model at the
 * "order_view" script filtered to that order. doSave passes all three to
 * Objednavka.insertToVoucher. While the window is open, scanning another OBP barcode reloads that
 * order into the same panel. setData must run before rows are drawn or doAfterShow runs, because
 * tableRowValues needs listObpxx and warningXp needs objednavka.
 */
package panels.tables;

import design.Design;

import devices.ReadersListener;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.List;

import kasa.BarcodeDocument;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.Voucher;
import kasa.WindowDialog;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnApi;
import library.api.Api;

import plugin.Objednavka;

import swing.TngSwing;
import swing.table.TngTableModelApi;
import swing.table.TngTableRow;
import swing.table.TngVisualizerCena;
import swing.table.TngVisualizerMnozstvo;

public class PanelObjednavkaView extends PanelTableSelectApi implements ReadersListener {

	private PanelObjednavkaHeader panelHeader = new PanelObjednavkaHeader();

	/**
	 * Column indexes must match the slots filled in tableInitialize, because tableRowValues reads
	 * r.values by these positions.
	 */
	private final static int IDX_XX = 0;
	private final static int IDX_KOD = 1;
	private final static int IDX_NAZOV = 2;
	private final static int IDX_MNOBJ = 3;
	private final static int IDX_MNZOST = 4;
	private final static int IDX_MJ = 5;
	private final static int IDX_CENA = 6;
	private final static int IDX_MENA = 7;
	private final static int COLUMNS = 8;

	private Api api;
	private Voucher voucher;
	private Objednavka objednavka;
	/**
	 * Rebuilt by createListObpxx on every setData call, so after a scan it reflects the same
	 * voucher again. It is also handed to insertToVoucher.
	 */
	private List<String> listObpxx;

	private PanelObjednavkaView() throws Exception {
		super(true, false);
		jbInit();
	}

	private void jbInit() throws Exception {
		setTitle(Nat.x("Objednávka"));
		setFilterVisible(false);
		addInfoComponent(panelHeader);
	}

	@Override public void tableInitialize() {
		super.tableInitialize();
		TngColumn[] c=new TngColumn[COLUMNS];
		// Hidden key column whose value tableRowValues looks up in listObpxx.
		c[IDX_XX]=new TngColumnApi (Nat.x("Kód"),"xx").setHiddenSys();
		c[IDX_KOD]=new TngColumnApi (Nat.x("Kód"),"kod");
		c[IDX_NAZOV]=new TngColumnApi (Nat.x("Názov"),"nazov");
		c[IDX_MNOBJ]=new TngColumnApi (Nat.x("Objednané"),"mn",4,new TngVisualizerMnozstvo());
		c[IDX_MNZOST]=new TngColumnApi (Nat.x("Zostatok"),"mnzost",4,new TngVisualizerMnozstvo());
		c[IDX_MJ]=new TngColumnApi (Nat.x("Mj"),"mj");
		c[IDX_CENA]=new TngColumnApi (Nat.x("Cena"),"cenasdph",4,new TngVisualizerCena());
		c[IDX_MENA]=new TngColumnApi (Nat.x("Mena"),"mena");
		getTableModel().setColumns(c);
	}

	/**
	 * Farebne odlisuje polozky uz vlozene do dokladu a polozky bez zostatku
	 */
	@Override protected void tableRowValues(TngTableRow r) {
		// A key already in listObpxx turns the row gray, and the remainder check below is skipped.
		String xx=(String)r.values[IDX_XX];
		if (listObpxx.contains(xx))
			r.foregroundColor=Color.GRAY;
		else {
			BigDecimal mnzost=(BigDecimal)r.values[IDX_MNZOST];
			// A null remainder is treated like zero. For example, 0.000 has signum 0 and gets the
			// inactive color, while a negative remainder keeps the default color.
			if (mnzost == null || mnzost.signum() == 0)
				r.foregroundColor=Design.COLOR_NEAKTIVNA;
		}
	}


	//-------------------------------------------------------------------- 
	//---  OBSLUHA
	//--------------------------------------------------------------------

	@Override public void codeReaded(Object device,String code,int type) {
		// Only type 0 codes are handled. Any other type, an unparsable code, or a non-OBP document
		// falls through to the warning below.
		if (type == 0) {
			BarcodeDocument bd=BarcodeDocument.createFromBarcode(code);
			if (bd != null && bd.isModuleObp()) {

				// On failure loadObjednavka has already shown its own message, and the return
				// below keeps the barcode warning from also appearing.
				Objednavka objednavka=loadObjednavka(api,bd.id);
				if (objednavka != null) {
					// The header stays hidden while setData refreshes it. setData only
					// reconfigures the model, so tableRefresh is needed to load the new order's
					// rows.
					panelHeader.setVisible(false);
					setData(api,objednavka,voucher);
					panelHeader.setVisible(true);
					tableRefresh();
					warningXp();
				}
				return;
			}
		}
		TngSwing.msgWarning(Nat.x("V tomto okne je možné použiť len čiarový kód dokumentu OBP"));
	}

	@Override public void doAfterShow() {
		super.doAfterShow();
		// Shows the store warning once the window is visible.
		warningXp();
	}


	//--------------------------------------------------------------------
	//---  SPRACOVANIE UDALOSTI
	//--------------------------------------------------------------------

	@Override public boolean doSave() throws Exception {
		return objednavka.insertToVoucher(api,voucher,listObpxx);
	}

	private void warningXp() {
		// A null xp produces no warning. For example, xp "P02" with predajnaKod "P01" warns with
		// "P02".
		if (objednavka.xp != null) {
			if (!objednavka.xp.equals(KasaShare.config.predajnaKod))
				TngSwing.msgWarning(Nat.x("Objednávka je na predajňu %1",objednavka.xp));
		}
	}

	//--------------------------------------------------------------------
	//---  OSTATNE
	//--------------------------------------------------------------------

	private void setData(Api api,Objednavka objednavka,Voucher voucher) {
		this.api=api;
		this.objednavka=objednavka;
		this.voucher=voucher;
		listObpxx=Objednavka.createListObpxx(voucher);
		panelHeader.refreshHeader(objednavka);
		//table
		TngTableModelApi tm=getTableModel();
		tm.setApi(api);
		tm.setScript("order_view");
		tm.setFolder("pckasa");
		// Only rows whose R.xh equals the order key are shown, sorted by R.xn.
		tm.setSqlFilterMain(Filter.equals("R.xh",objednavka.xx));
		tm.setSqlOrder("R.xn");
	}

	public static boolean runModal(Voucher voucher,String obpXx) {
		// The count is captured first, so the result is true exactly when the item count differs
		// afterwards, however the dialog closed or failed.
		int countBefore=voucher.count();
		try {
			Api api=KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné zobraziť objednávku"));
			Objednavka objednavka=loadObjednavka(api,obpXx);
			// If the order is missing or fails to load, false is returned and no window opens.
			if (objednavka == null)
				return false;
			PanelObjednavkaView p=new PanelObjednavkaView();
			p.setData(api,objednavka,voucher);
			WindowDialog.runModal(p,96);
		} catch (Throwable e) {
			TngSwing.exceptionShow(e);
		}
		return countBefore != voucher.count();
	}

	/**
	 * Returns null both for a missing order (after a warning) and on any exception (after showing
	 * it), so callers need only a null check.
	 */
	private static Objednavka loadObjednavka(Api api,String obpXx) {
		try {
			Objednavka objednavka=new Objednavka();
			objednavka.load(api,obpXx);
			if (objednavka.exists)
				return objednavka;
			TngSwing.msgWarning(Nat.x("Objednávka neexistuje"));
			return null;
		} catch (Throwable e) {
			TngSwing.exceptionShow(e);
			return null;
		}
	}

}
