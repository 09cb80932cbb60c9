/*
 * Lists goods with their prices for the configured price group and lets the user add, edit, copy
 * and delete them, and filter the list. runModal creates the panel, which builds its columns
 * through tableInitialize during construction. It then calls setData, which sets the SQL table,
 * the price and barcode joins, the ordering and a default active-items filter, before the dialog
 * opens. The filter tree is filled by the filter dialog or by a scanned barcode and turned into an
 * SQL condition by getFilter. Add, edit and copy open the same item form and push the returned key
 * back into the table. Delete removes the item's price and barcode rows on the local connection.
 */
package panels.tables;

import design.Design;

import devices.Readers;
import devices.ReadersListener;

import java.util.Date;

import kasa.Barcode;
import kasa.KasaShare;
import kasa.VoucherCena;
import kasa.VoucherTovar;
import kasa.WindowDialog;
import kasa.akcie.AkcieNCache;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnSql;
import library.TngUtilities;

import swing.TngSwing;
import swing.table.TngTableModelSql;
import swing.table.TngTableRow;
import swing.table.TngVisualizer;
import swing.table.TngVisualizerCena;
import swing.table.TngVisualizerPercent;

/**
 * PanelTovarEdit - zoznam tovarov s editáciou.
 */

public class PanelTovarEdit extends PanelTableEdit implements ReadersListener {

    /**
     * Positions in the column array. Row values are read by these indexes, so they must match the
     * order in which tableInitialize fills the columns.
     */
    private static final int IDX_KOD = 0;
    private static final int IDX_NAZOV = 1;
    private static final int IDX_TOVSKUP = 2;
    private static final int IDX_CENA = 3;
    private static final int IDX_AKCIA = 4;
    private static final int IDX_ZLAVA = 5;
    private static final int IDX_ZL_CENA = 6;
    private static final int IDX_ZL_TYP = 7;
    private static final int IDX_SADZBA = 8;
    private static final int IDX_EAN = 9;
    private static final int IDX_MJ = 10;
    private static final int IDX_OBAL = 11;
    private static final int IDX_CELE = 12;
    private static final int IDX_KATEGORIA = 13;
    private static final int IDX_VYRCISLO = 14;
    private static final int IDX_NEAKTIVNA = 15;
    private static final int COLUMNS = 16;

    /**
     * Price group and date captured once in setData. The price join is built from them, and it
     * does not follow later changes.
     */
    private String cenaCenskup;
    private Date cenaDatum;


    public static final String FILTER_KOD = "Kod";
    public static final String FILTER_NAZOV = "Nazov";
    public static final String FILTER_TOVSKUP = "Tovskup";
    public static final String FILTER_EAN = "Ean";
    public static final String FILTER_KATEGORIA = "Kategoria";
    public static final String FILTER_NEAKTIVNA = "Neaktivna";

    public PanelTovarEdit() {
        super(false, false);
    }

    private void setData() {
        cenaCenskup = KasaShare.config.censkup;
        cenaDatum = new Date();
        setTitle(Nat.x("Zoznam tovarov, cenová skupina: %1", cenaCenskup));
        // The filter starts on active items only, so inactive goods appear only after the user
        // changes the filter.
        filter.setString(FILTER_NEAKTIVNA, VoucherTovar.TEXT_AKTIVNA);

        TngTableModelSql tm = getTableModel();
        String cenyJoin = VoucherCena.createJoin(cenaCenskup, cenaDatum, null, null);
        // Only a barcode marked as main is joined, which keeps one barcode per item as long as
        // each item has at most one main barcode.
        String barcodeJoin = "LEFT JOIN TOVBARCODE B ON B.kod=T.xx AND B.hlavny IS NOT NULL";
        tm.setSqlTable("tovary T");
        tm.setSqlJoins(TngUtilities.strExt(cenyJoin, "\n", barcodeJoin));
        tm.setSqlOrder("T.xx");
        tm.setConnection(KasaShare.connectionLocal);
    }

    /**
     * Inicializácia tabuľky.
     */
    public void tableInitialize() {
        super.tableInitialize();
        TngTableModelSql tm = getTableModel();
        // The connection is set here because this runs during construction, before setData.
        tm.setConnection(KasaShare.connectionLocal);
        TngColumn[] c = new TngColumn[COLUMNS];
        c[IDX_KOD] = new TngColumnSql(Nat.x("Kód"), "T.xx");
        c[IDX_NAZOV] = new TngColumnSql(Nat.x("Názov"), "T.nazov");
        c[IDX_TOVSKUP] = new TngColumnSql(Nat.x("Tovskup"), "T.druh");
        c[IDX_CENA] = new TngColumnSql(Nat.x("Cena"), "C.cm_sdph", new TngVisualizerCena());
        c[IDX_AKCIA] = new TngColumnSql(Nat.x("Akcia"), "C.akcia");
        c[IDX_ZLAVA] = new TngColumnSql(Nat.x("Zľ.tov."), "C.zl_t", new TngVisualizerPercent());
        c[IDX_ZL_CENA] = new TngColumnSql(Nat.x("Zľ.cena"), "zl_cena", createSqlExpressionForCenaZlavnena(), new TngVisualizerCena());
        c[IDX_ZL_TYP] = new TngColumnSql(Nat.x("Zľ.typ"), "C.zl_typ", new TngVisualizer(0));
        c[IDX_SADZBA] = new TngColumnSql(Nat.x("Dph"), "C.sadzba_dph", new TngVisualizerPercent());
        c[IDX_EAN] = new TngColumnSql(Nat.x("Čiarový kód"), "B.barcode");
        c[IDX_MJ] = new TngColumnSql(Nat.x("Mj"), "mj");
        c[IDX_OBAL] = new TngColumnSql(Nat.x("Obal"), "T.obal", new TngVisualizer(0));
        c[IDX_CELE] = new TngColumnSql(Nat.x("Celé"), "T.mjcele", new TngVisualizer(0));
        c[IDX_KATEGORIA] = new TngColumnSql(Nat.x("Kat."), "T.kategoria", new TngVisualizer(0));
        c[IDX_VYRCISLO] = new TngColumnSql(Nat.x("Výr."), "T.vyrcislo", new TngVisualizer(0));
        // A hidden system column is still loaded, so tableRowValues can colour inactive items by
        // it.
        c[IDX_NEAKTIVNA] = (new TngColumnSql(Nat.nox("NEAKTIVNA"), "T.neaktivna")).setHiddenSys();
        tm.setColumns(c);
    }

    private String createSqlExpressionForCenaZlavnena() {
        int zaokr = KasaShare.config.zlavnenaCenaDesatiny;
        // Uses the discount only when both price and discount are non-null and the discount is not
        // zero; otherwise it falls back to the plain price. With zaokr 2 the expression reads
        // ROUND(C.cm_sdph*(1-C.zl_t/100),2).
        return "(CASE WHEN C.cm_sdph+C.zl_t IS NOT NULL AND C.zl_t<>0 THEN ROUND(C.cm_sdph*(1-C.zl_t/100)," + zaokr + ") ELSE C.cm_sdph END)";
    }

    /**
     * Vzhľad riadku tabuľky.
     */
    protected void tableRowValues(TngTableRow r) {
        // Any non-null value in the hidden column counts as inactive.
        if (r.values[IDX_NEAKTIVNA] != null) {
            r.foregroundColor = Design.COLOR_NEAKTIVNA;
        }
    }

    protected boolean openFilter() {
        return PanelTovarFilter.runModal(filter);
    }

    /**
     * Pridanie položky.
     */
    protected void tableAdd() {
        // The same form serves add, edit and copy, with the mode chosen by the first argument as
        // used in these three methods.
        String key = PanelTovarForm.runModal(0, null, KasaShare.connectionLocal);
        insertSqlRow(key);
    }

    /**
     * Zmena položky.
     */
    protected void tableEdit() {
        int row = getTable().getSelectedRow();
        String key = getTableModel().getPureRowKeyValue(row);
        // Returns quietly when no row is selected or the row has no key.
        if (key == null) return;
        key = PanelTovarForm.runModal(1, key, KasaShare.connectionLocal);
        updateSqlRow(row, key);
    }

    /**
     * Kopírovanie položky.
     */
    protected void tableCopy() {
        int row = getTable().getSelectedRow();
        String key = getTableModel().getPureRowKeyValue(row);
        if (key == null) return;
        key = PanelTovarForm.runModal(2, key, KasaShare.connectionLocal);
        insertSqlRow(key);
    }

    /**
     * Vymazanie položky.
     */
    protected void tableDelete() {
        int row = getTable().getSelectedRow();
        String key = getTableModel().getPureRowKeyValue(row);
        if (key == null) return;
        // Nothing is deleted unless the user confirms.
        if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte vymazať tovar %1?", key))) return;
        TngTableModelSql tm = getTableModel();
        // The item's prices in every price group and its barcodes are deleted. A rollback is
        // attempted only after the price delete has succeeded and a later step has failed.
        // AkcieNCache is unloaded only after all steps succeed.
        boolean rollback = false;
        try {
            tm.getConnection().exec("DELETE FROM tovceny WHERE " + Filter.equals("kod", key));
            rollback = true;
            tm.getConnection().exec("DELETE FROM tovbarcode WHERE " + Filter.equals("kod", key));
            // eraseRow runs while the rollback flag is still set, so a failure there also triggers
            // the rollback.
            tm.eraseRow(row);
            rollback = false;
            AkcieNCache.unload();
        } catch (Exception f) {
            if (rollback) tm.getConnection().rollback();
            TngSwing.exceptionShow(f);
        }
    }

    /*
     * Kód načítaný čítačkou: zoznam sa vyfiltruje podľa čiarového kódu.
     */
    public void codeReaded(Object device, String code, int type) {
        // Only type 0 codes filter the list. Any other type is reported as an unused code.
        if (type != 0) {
            Readers.showMsgUnusedCode(code);
            return;
        }
        // The whole tree is cleared, including the active-only preset from setData, so the barcode
        // search covers every item.
        filter.clear();
        filter.setString(FILTER_EAN, Barcode.getGtinSafe(code));
        tableRefresh();
    }

    protected String getFilter() {
        // Each non-empty field adds one condition, and andFilter joins them with AND. For example,
        // Kod "12" plus a name gives a prefix match on T.xx AND a name match on either name
        // column. When no field yields a condition, the result is an empty string rather than
        // null.
        StringBuilder h = new StringBuilder();
        String p;
        p = filter.getString("Kod");

        if (p != null && p.length() != 0) {
            andFilter(h, Filter.startsWith("T.xx", p));
        }
        p = filter.getString("Nazov");
        if (p != null && p.length() != 0) {
            andFilter(h, "(" + Filter.containsInsensitive("T.nazov", p) + " or " + Filter.containsInsensitive("T.nazovplu", p) + ")");
        }
        p = filter.getString("Tovskup");
        if (p != null && p.length() != 0) andFilter(h, Filter.startsWith("T.druh", p));
        p = filter.getString("Ean");
        if (p != null && p.length() != 0) andFilter(h, Barcode.filterEanStarts(p, "T.xx"));

        // Category and inactive-state fragments are always requested, and andFilter drops them
        // when they come back null or empty.
        andFilter(h, VoucherTovar.filterKategoria("T.", filter.getString(FILTER_KATEGORIA)));
        andFilter(h, VoucherTovar.filterNeaktivna("T.", filter.getString(FILTER_NEAKTIVNA)));
        return h.toString();
    }

    /**
     * Zobrazí okno modálne.
     */
    public static void runModal() {
        // Construction, data setup and the dialog share one handler that catches any Throwable, so
        // a failure in any of them is shown to the user instead of propagating.
        try {
            PanelTovarEdit p = new PanelTovarEdit();
            p.setData();
            WindowDialog.runModal(p, 96);
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
        }
    }

}
