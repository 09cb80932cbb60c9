/*
 * Lists the active orders of a chosen customer firm and opens a selected or scanned order in
 * PanelObjednavkaView. runModal first asks for a customer through PanelFirma, then setData
 * configures the model with the "orders_view" script limited to rsstav=1 and that firm, and
 * presets the store criterion to this store's code. The filter dialog edits the inherited filter
 * tree, and getFilter turns each non-empty entry into an AND condition. Both doSave on the
 * selected row and a scanned OBP barcode open the order against the same voucher. runModal reports
 * whether the voucher's item count changed.
 */
package panels.tables;

import devices.ReadersListener;

import kasa.BarcodeDocument;
import kasa.Firma;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.Voucher;
import kasa.WindowDialog;
import kasa.Zakaznik;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnApi;
import library.TngUtilities;
import library.api.Api;

import panels.PanelFirma;

import swing.TngSwing;
import swing.table.TngTableModelApi;
import swing.table.TngTableRow;
import swing.table.TngVisualizerDate;

public class PanelObjednavkyView extends PanelTableSelectApi implements ReadersListener {

	//-------------------------------------------------------------------- 
	//----- KONSTANTY
	//---------------------------------------------------------------------

	private static final int IDX_XX = 0;
	/**
	 * Column indexes must match the slots filled in tableInitialize. doSave reads the key column
	 * by IDX_XX.
	 */
	private static final int IDX_DATUM = 1;
	private static final int IDX_CISLO = 2;
	private static final int IDX_EXTCIS = 3;
	private static final int IDX_REFERENT = 4;
	private static final int IDX_MIESTO = 5;
	private static final int IDX_TEXT = 6;
	private static final int IDX_POPIS = 7;
	private static final int ISX_XP = 8;
	private static final int COLUMNS = 9;

	/**
	 * Keys into the inherited filter tree. PanelObjednavkyFilter reads and writes the same keys,
	 * and getFilter reads them.
	 */
	public static final String FILTER_REFERENT = "Referent";
	public static final String FILTER_EXTCIS = "Extcis";
	public static final String FILTER_DRUHDOK = "Druhdok";
	public static final String FILTER_CDOK = "Cdok";
	public static final String FILTER_XP = "Xp";

	//--------------------------------------------------------------------
	//---  DECLARATIONS 
	//--------------------------------------------------------------------

	private Voucher voucher;
	private Zakaznik zakaznik;


	//--------------------------------------------------------------------
	//---  CONSTRUCTOR, INITIALIZATION
	//--------------------------------------------------------------------

	private PanelObjednavkyView() throws Exception {
		super(true,false);
		jbInit();
	}

	private void jbInit() throws Exception {
		// setData replaces this with a title naming the firm.
		setTitle("?");
	}

	@Override public void tableInitialize() {
		super.tableInitialize();
		TngColumn[] c=new TngColumn[COLUMNS];
		c[IDX_XX]=new TngColumnApi (Nat.nox("xx"),"xx").setHiddenSys();
		c[IDX_DATUM]=new TngColumnApi (Nat.x("Dátum"),"datum",2,new TngVisualizerDate());
		c[IDX_CISLO]=new TngColumnApi (Nat.x("Objednávka"),"cislo");
		c[IDX_EXTCIS]=new TngColumnApi (Nat.x("Odberateľské číslo"),"extcis");
		c[IDX_REFERENT]=new TngColumnApi (Nat.x("Meno"),"referent");
		c[IDX_MIESTO]=new TngColumnApi (Nat.x("Miesto"),"miesto");
		c[IDX_TEXT]=new TngColumnApi (Nat.x("Text"),"text");
		c[IDX_POPIS]=new TngColumnApi (Nat.x("Popis"),"popis");
		c[ISX_XP]=new TngColumnApi (Nat.x("Na predajňu"),"xp");
		getTableModel().setColumns(c);
	}

	@Override protected void tableRowValues(TngTableRow r) {
		// Flattens both free-text columns so each row displays on one line.
		centuraTextToOneLine(r,IDX_TEXT);
		centuraTextToOneLine(r,IDX_POPIS);
	}

	private void centuraTextToOneLine(TngTableRow r,int colIndex) {
		String h=(String)r.values[colIndex];
		if (h != null && !h.isEmpty()) {
			// Only CRLF pairs are replaced, so "a\r\nb" becomes "a b", while a lone LF or CR is
			// left as is.
			r.values[colIndex]=h.replace("\r\n"," ");
		}
	}


	//--------------------------------------------------------------------
	//---  OBSLUHA
	//--------------------------------------------------------------------

	@Override protected boolean openFilter() {
		// Returns true when the filter dialog is confirmed.
		return PanelObjednavkyFilter.runModal(filter);
	}

	@Override protected String getFilter() {
		// Each non-empty entry adds one condition through andFilter, and an all-empty tree yields
		// "". For example, referent "NOV" and xp "P01" give a case-insensitive contains on
		// referent AND a starts-with on xp.
		StringBuilder h=new StringBuilder();
		String p=filter.getString(FILTER_REFERENT);
		if (p != null && p.length() != 0)
			andFilter(h,Filter.containsInsensitive("referent",p));
		p=filter.getString(FILTER_EXTCIS);
		if (p != null && p.length() != 0)
			andFilter(h,Filter.startsWith("extcis",p));
		p=filter.getString(FILTER_DRUHDOK);
		if (p != null && p.length() != 0)
			andFilter(h,Filter.startsWith("druhdok",p));
		p=filter.getString(FILTER_CDOK);
		if (p != null && p.length() != 0)
			andFilter(h,"cdok=" + p); //bigdecimal, nie varchar
		p=filter.getString(FILTER_XP);
		if (p != null && p.length() != 0)
			andFilter(h,Filter.startsWith("xp",p));
		return h.toString();
	}

	@Override public void codeReaded(Object device,String code,int type) {
		if (type == 0) {
			BarcodeDocument bd=BarcodeDocument.createFromBarcode(code);
			// When the order window reports added items, this list closes through dlgCancelAction.
			// The outer runModal still detects the change by comparing counts.
			if (bd != null && bd.isModuleObp()) {
				//zobrazim modalne okno
				if (PanelObjednavkaView.runModal(voucher,bd.id))
					dlgCancelAction();
				return;
			}
		}
		TngSwing.msgWarning(Nat.x("V tomto okne je možné použiť len čiarový kód dokumentu OBP"));
	}

	@Override public boolean doSave() throws Exception {
		// Takes the hidden key of the selected row, and an empty or missing key is rejected below.
		String obpXx=getTable().getSelectedColumnValueAsString(IDX_XX);
		if (TngUtilities.isEmpty(obpXx))
			return TngSwing.msgNovalid(Nat.x("Nie je zvolená žiadna objednávka"));
		//vrati TRUE, ak sa do dokladu pridali polozky
		return PanelObjednavkaView.runModal(voucher,obpXx);
	}

	//--------------------------------------------------------------------
	//---  OSTATNE
	//--------------------------------------------------------------------

	private void setData(Voucher voucher,Zakaznik zakaznik,Api api) {
		this.voucher=voucher;
		this.zakaznik=zakaznik;
		// Overwrites any earlier store entry with this store's code, so the list starts limited to
		// orders whose xp begins with it.
		filter.setString(FILTER_XP,KasaShare.config.predajnaKod);
		//nadpis okna
		Firma firma=zakaznik.odberatel;
		setTitle(Nat.x("Objednávky firmy %1",firma.toString()));
		//tabulku naplnam
		TngTableModelApi tm=getTableModel();
		tm.setApi(api);
		tm.setScript("orders_view");
		tm.setFolder("pckasa");
		// Fixed condition: only rows with rsstav 1 and this firm's code.
		tm.setSqlFilterMain("rsstav=1 AND " + Filter.equals("firma",firma.firma));
		tm.setSqlOrder("datum,cislo");
	}

	public static boolean runModal(Voucher voucher) {
		// Comparing the count before and after makes the result independent of how the dialog
		// closed or whether it threw.
		int countBefore=voucher.count();
		try {
			Api api=KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné zobraziť objednávky"));
			//zvolim zakaznika
			Zakaznik zakaznik=PanelFirma.chooseNewZakaznik(voucher.zakaznik,Nat.x("Výber firmy pre vyhľadanie objednávok"));
			// If the firm choice is cancelled, false is returned and no list opens.
			if (zakaznik == null)
				return false;
			//zobrazim okno
			PanelObjednavkyView p=new PanelObjednavkyView();
			p.setData(voucher,zakaznik,api);
			WindowDialog.runModal(p,96);
		} catch (Throwable e) {
			TngSwing.exceptionShow(e);
		}
		return countBefore != voucher.count();
	}

}
