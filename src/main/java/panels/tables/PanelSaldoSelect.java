/*
 * Shows one company's ledger items in a modal dialog, with columns for symbols, due date, debit,
 * credit, difference and source document. Overdue rows are drawn in the warning colour. runModal
 * obtains the Api, builds the panel and calls setData to bind the model to the ledger_view script
 * and the company filter, then opens the dialog.
 */
package panels.tables;

import design.Design;

import java.util.Date;

import kasa.Firma;
import kasa.KasaUtilities;
import kasa.WindowDialog;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnApi;
import library.TngUtilities;
import library.api.Api;

import swing.TngSwing;
import swing.table.TngTableModelApi;
import swing.table.TngTableRow;
import swing.table.TngVisualizerCena;
import swing.table.TngVisualizerDate;

public class PanelSaldoSelect extends PanelTableSelectApi {

	/**
	 * Each index is both the slot in the column array and the slot in TngTableRow.values, so a new
	 * column needs its own index and COLUMNS must stay one past the highest.
	 */
	private static final int IDX_VS = 0;
	private static final int IDX_SS = 1;
	private static final int IDX_SPLATNOST = 2;
	private static final int IDX_MD = 3;
	private static final int IDX_DAL = 4;
	private static final int IDX_ROZDIEL = 5;
	private static final int IDX_DOKLAD = 6;
	private static final int COLUMNS = IDX_DOKLAD+1;
	
	/**
	 * Captured once in setData, so every row is judged against the same instant; it is null until
	 * setData runs.
	 */
	private Date dateCurrent;
	
    private PanelSaldoSelect() throws Exception {
        super(false, false);
        jbInit();
    }

    private void jbInit() throws Exception {
    	setFilterVisible(false);
    }
    
    @Override
    public void tableInitialize() {
    	super.tableInitialize();
    	TngColumn[] c = new TngColumn[COLUMNS];
    	c[IDX_VS] = new TngColumnApi(Nat.x("Variabilný symbol"), "vs");
    	c[IDX_SS] = new TngColumnApi(Nat.x("Špecifický symbol"), "ss");
    	c[IDX_SPLATNOST] = new TngColumnApi(Nat.x("Splatnosť"), "splatnost", 2, new TngVisualizerDate());
    	c[IDX_MD] = new TngColumnApi(Nat.x("Má dať"), "msumauc", 4, new TngVisualizerCena());
    	c[IDX_DAL] = new TngColumnApi(Nat.x("Dal"), "dsumauc", 4, new TngVisualizerCena());
    	c[IDX_ROZDIEL] = new TngColumnApi(Nat.x("Rozdiel"), "rozdiel", 4, new TngVisualizerCena());
    	c[IDX_DOKLAD] = new TngColumnApi(Nat.x("Doklad"), "origdoklad"); 
    	getTableModel().setColumns(c);
    }

    @Override
    protected void tableRowValues(TngTableRow r) {
    	super.tableRowValues(r);
    	Date splatnost = (Date)r.values[IDX_SPLATNOST];
    	// Rows whose due date compares before dateCurrent get the warning colour; the others keep
    	// the default foreground.
    	if(TngUtilities.dateCompare(splatnost, dateCurrent) < 0) {
    		r.foregroundColor = Design.COLOR_WARNING;
    	}
    }
    
    private void setData(Firma firma, Api api) {
    	dateCurrent = new Date();
		setTitle(Nat.x("Saldokonto firmy %1", firma.toString()));    	
		TngTableModelApi tm = getTableModel();
		tm.setApi(api);
		tm.setScript("ledger_view");
		tm.setFolder("pckasa");
		// Only rows flagged saldo='P' for this company's firma value are loaded, ordered by due
		// date, then variable and specific symbol.
		tm.setSqlFilterMain("saldo='P' and " + Filter.equals("firma", firma.firma));
		tm.setSqlOrder("splatnost,vs,ss");
    }
    public static void runModal(Firma firma) {
    	try {
    		// Fails with the given message when no Api is available; that exception, like any from
    		// construction, is caught below and shown to the user instead of opening the dialog.
    		Api api = KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné zobraziť saldokonto firmy"));
			PanelSaldoSelect p = new PanelSaldoSelect();
			p.setData(firma, api);
	        WindowDialog.runModal(p, 96);
    	} catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
    }

}
