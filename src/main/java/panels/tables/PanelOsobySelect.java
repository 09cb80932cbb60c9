/*
 * Selection table of contact persons read from the local firosoby table and ordered by name. The
 * caller constructs the panel, restricts it to one firm and branch with setData, and after the
 * dialog reads getOsoba. getOsoba returns the hidden kod that doSave captured from the selected
 * row.
 */
package panels.tables;

import kasa.Firma;
import kasa.KasaShare;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnSql;

import swing.TngSwing;
import swing.table.TngTableModelSql;

public class PanelOsobySelect extends PanelTableSelect {

	//--------------------------------------------------------------------
	//---  CONSTANTS
	//--------------------------------------------------------------------

	private String selectedOsoba;

	/**
	 * Column indexes must match the slots filled in tableInitialize. doSave reads the key through
	 * IDX_KOD.
	 */
	private final static int IDX_KOD = 0;
	private final static int IDX_MENO = 1;
	private final static int IDX_FUNKCIA = 2;
	private final static int IDX_TEL = 3;
	private final static int IDX_EMAIL = 4;
	private final static int IDX_POZNAMKA = 5;
	private final static int COLUMNS = 6;

	//--------------------------------------------------------------------
	//---  CONSTRUCTOR, INITIALIZATION
	//--------------------------------------------------------------------

	public PanelOsobySelect(boolean selectableMode, boolean filterOnShow) {
		super(selectableMode,filterOnShow);
		try {
			jbInit();
		} catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void jbInit() throws Exception {
		setFilterVisible(false);
	}

	//--------------------------------------------------------------------
	//---  RUNTIME PROPERTIES
	//--------------------------------------------------------------------

	//filter
	public void setData(Firma firma) {
		setTitle(Nat.x("Zoznam osôb firmy %1",firma.toString()));
		//filter
		String filterFirma=Filter.equals("firma",firma.firma) + " AND " +
										Filter.equalsOrNull("pobocka",firma.pobocka);
		// Rows must match the firm code, combined by AND with a branch condition built by
		// equalsOrNull.
		getTableModel().setSqlFilterMain(filterFirma);
	}

	public String getOsoba() {
		// Stays null until doSave runs. After a rejected save it holds the empty or null value
		// that was read.
		return selectedOsoba;
	}

	@Override public boolean doSave() throws Exception {
		//initializuj return hodnoty
		selectedOsoba=getTable().getSelectedColumnValueAsString(IDX_KOD);
		// A null or empty key is rejected with the msgNovalid result.
		if (selectedOsoba == null || selectedOsoba.length() == 0)
			return TngSwing.msgNovalid(Nat.x("Nie je zvolená žiadna osoba"));
		return true;
	}

	@Override public void tableInitialize() {
		super.tableInitialize();
		TngTableModelSql tm=getTableModel();
		// Queries run on the local connection against the firosoby table set below.
		tm.setConnection(KasaShare.connectionLocal);
		TngColumn[] c=new TngColumn[COLUMNS];
		c[IDX_KOD]=new TngColumnSql (Nat.x("Kód"),"kod").setHiddenSys();
		c[IDX_MENO]=new TngColumnSql (Nat.x("Meno"),"meno");
		c[IDX_FUNKCIA]=new TngColumnSql (Nat.x("Funkcia"),"funkcia");
		c[IDX_TEL]=new TngColumnSql (Nat.x("Telefón"),"tel");
		c[IDX_EMAIL]=new TngColumnSql (Nat.x("Email"),"email");
		c[IDX_POZNAMKA]=new TngColumnSql (Nat.x("Poznámka"),"poznamka");
		tm.setColumns(c);
		tm.setSqlTable("firosoby");
		tm.setSqlOrder("meno");
	}

}
