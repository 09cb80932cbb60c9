/*
 * Lists customer cards from ecr_zak, joined to company data, on the local connection, and lets the
 * user pick one; runModal returns the chosen card code, or null. The criteria come from
 * PanelZakaznikFilter or from a reader scan and are turned into SQL conditions by getFilter. Cards
 * whose validity has ended are drawn in the deleted color, and binary characters in the address
 * are replaced before display.
 */
package panels.tables;

import design.Design;

import devices.ReadersListener;

import java.math.BigDecimal;

import kasa.Firma;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.WindowDialog;
import kasa.Zakaznik;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnSql;
import library.TngUtilities;

import swing.TngSwing;
import swing.table.TngTableModelSql;
import swing.table.TngTableRow;
import swing.table.TngVisualizer;
import swing.table.TngVisualizerDate;
import swing.table.TngVisualizerPercent;

public class PanelZakaznikSelect extends PanelTableSelect implements ReadersListener {
    /**
     * Filled by doSave and read by runModal only after the dialog has been confirmed.
     */
    private String selectedZakaznik;

    public PanelZakaznikSelect() throws Exception {
        super(true, true);
        jbInit();
    }

    private void jbInit() throws Exception {
        setTitle(Nat.x("Zoznam kariet"));
    }

    /**
     * VYBER KARTY
     */
    public boolean doSave() throws Exception {
        // With no card selected, the message is shown and the dialog is not accepted, because the
        // result of msgNovalid is returned.
        selectedZakaznik = getTable().getSelectedColumnValueAsString(IDX_KOD);
        if (selectedZakaznik == null || selectedZakaznik.length() == 0) {
            return TngSwing.msgNovalid(Nat.x("Nie je zvolená žiadna karta"));
        }
        return true;
    }

    /**
     * NASTAVENIE TABULKY
     */
    private static final int IDX_KOD = 0;
    private static final int IDX_MENO = 1;
    private static final int IDX_ZLAVA = 2;
    private static final int IDX_PLATNOST_OD = 3;
    private static final int IDX_PLATNOST_DO = 4;
    private static final int IDX_PLATNOST_DNI = 5;
    private static final int IDX_FIRMA_NAZOV = 6;
    private static final int IDX_FIRMA_POBOCKA = 7;
    private static final int IDX_ADRESA = 8;
    private static final int COLUMNS = 9;

    public void tableInitialize() {
        super.tableInitialize();

        TngTableModelSql tm = getTableModel();
        tm.setConnection(KasaShare.connectionLocal);

        TngColumn[] c = new TngColumn[COLUMNS];
        c[IDX_KOD] = new TngColumnSql(Nat.x("Karta"), "H.xx");
        c[IDX_MENO] = new TngColumnSql(Nat.x("Meno"), "H.nazov");
        c[IDX_PLATNOST_OD] = new TngColumnSql(Nat.x("Platnosť od"), "H.datum_od", new TngVisualizerDate());
        c[IDX_PLATNOST_DO] = new TngColumnSql(Nat.x("Platnosť do"), "H.datum_do", new TngVisualizerDate());
        // Days left, as whole days between the truncated end date and today; for example, an end
        // date of yesterday gives -1. The column is hidden and used only for coloring.
        c[IDX_PLATNOST_DNI] = new TngColumnSql(Nat.x("Platnosť dní"), "trunc(H.datum_do)-trunc(sysdate)").setHiddenSys();
        // The discount comes from the company when the card belongs to one; otherwise it comes
        // from the card itself.
        c[IDX_ZLAVA] = new TngColumnSql(Nat.x("Zľava"), "zlava", "NVL2(H.firma,F.zlava,H.zlava)", new TngVisualizerPercent());
        c[IDX_FIRMA_NAZOV] = new TngColumnSql(Nat.x("Názov firmy"), "firmanazov", Firma.SQL_FIRMA_NAZOV, new TngVisualizer(2));
        c[IDX_FIRMA_POBOCKA] = new TngColumnSql(Nat.x("Kód firmy"), "firmapobocka", Firma.SQL_FIRMA_POBOCKA, new TngVisualizer(2));
        c[IDX_ADRESA] = new TngColumnSql(Nat.x("Adresa osoby"), "H.adresa");

        tm.setColumns(c);
        tm.setSqlTable("ecr_zak H");
        tm.setSqlJoins(Firma.createJoin());
        tm.setSqlOrder("H.xx");
    }

    protected void tableRowValues(TngTableRow r) {
        super.tableRowValues(r);

        if (r.values[IDX_ADRESA] != null) {
            String adresa = (String) r.values[IDX_ADRESA];
            // Binary characters in the stored address are replaced with '~' so the cell shows
            // plain text.
            adresa = TngUtilities.replaceBinaryCharAll(adresa, '~');
            r.values[IDX_ADRESA] = adresa;
        }

        // Only a BigDecimal value is tested; a negative day count, meaning the validity has ended,
        // colors the row.
        if (r.values[IDX_PLATNOST_DNI] != null && r.values[IDX_PLATNOST_DNI] instanceof BigDecimal) {
            BigDecimal h = (BigDecimal) r.values[IDX_PLATNOST_DNI];
            if (h.signum() < 0) {
                r.foregroundColor = Design.COLOR_DELETED;
            }
        }
    }

    /**
     * FILTER
     */
    protected boolean openFilter() {
        // The shared filter tree is edited in place; the result tells whether the dialog was
        // confirmed.
        return PanelZakaznikFilter.runModal(filter);
    }

    public void codeReaded(Object device, String code, int type) {
	    // A scan replaces every criterion with a card-code match and refreshes at once.
	    filter.clear();
	    filter.setString(FILTER_KARTA, KasaUtilities.resolveZakaznikCode(type, code));
	    tableRefresh();
    }

    protected String getFilter() {
        // The card is matched by its code prefix through Zakaznik.filterKartaBegin and the name by
        // a case-insensitive contains. The company text matches either a contained company name or
        // a branch-code prefix, joined with OR; the groups are joined with AND, and empty fields
        // are skipped.
        StringBuilder h = new StringBuilder();

        String p = filter.getString(FILTER_KARTA);
        if (p != null && p.length() != 0) {
            andFilter(h, Zakaznik.filterKartaBegin("H.xx", p));
        }
        p = filter.getString(FILTER_MENO);
        if (p != null && p.length() != 0) {
            andFilter(h, Filter.containsInsensitive("H.nazov", p));
        }
        p = filter.getString(FILTER_FIRMA_NAZOV_KOD);
        if (p != null && p.length() != 0) {
            andFilter(h, Filter.or(Filter.containsInsensitive(Firma.SQL_FIRMA_NAZOV, p), Filter.startsWith(Firma.SQL_FIRMA_POBOCKA, p)));
        }
        return h.toString();
    }

    public static final String FILTER_KARTA = "Karta";
    public static final String FILTER_MENO = "Meno";
    public static final String FILTER_FIRMA_NAZOV_KOD = "FirmaNazovKod";

    /**
     * REZIM
     */
    public static String runModal() {
        try {
            PanelZakaznikSelect p = new PanelZakaznikSelect();
            // Returns null when the dialog is cancelled, so callers cannot confuse a cancel with a
            // selected card.
            if (!WindowDialog.runModal(p, 96)) {
                return null;
            }
            return p.selectedZakaznik;
        } catch (Exception e) {
            TngSwing.exceptionShow(e);
            return null;
        }
    }
}
