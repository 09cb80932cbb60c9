/*
 * Presents the goods matched by a scanned barcode and lets the user pick one. `selectFromBarcodes`
 * handles the easy cases without a dialog: none, a single match, or one in-stock item ahead of the
 * rest. Otherwise it opens this panel with the voucher's price context. `setData` stores that
 * context, sizes the panel from the row count and builds a table model. The model reads the
 * `barcodes` list row by row and looks up each price through `findAndSetCena` while the rows are
 * filled. Double-click or Enter goes to the dialog's OK action, and `doSave` keeps the selected
 * list entry for `getBarcode`.
 */
package panels;

import design.Design;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kasa.BarcodeItem;
import kasa.KasaShare;
import kasa.StavyUtilities;
import kasa.Voucher;
import kasa.VoucherCena;
import kasa.WindowDialog;

import library.Nat;
import library.TngColumn;
import library.TngConnection;

import swing.TngSwing;
import swing.component.TngScrollPane;
import swing.table.TngTable;
import swing.table.TngTableModel;
import swing.table.TngTableRow;
import swing.table.TngVisualizerCena;
import swing.table.TngVisualizerMnozstvo;

public class PanelBarcodes extends TngPanel {
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngScrollPane jScrollPane = new TngScrollPane();
    private TngTable jTable = new TngTable();

    private List<BarcodeItem> barcodes;

    /** Vybraný tovar */
    private BarcodeItem selectedBarcode;

    /** Skupina pre porovnanie cien */
    private String cenaCenskup;

    /** Firma pre porovnanie cien */
    private String cenaFirma;

    /** Pobočka pre porovnanie cien */
    private String cenaPobocka;

    /** Dátum pre porovnanie cien */
    private Date cenaDatum;

    /** Pripojenie do databázy - slúžia len pre hľadanie cien */
    private TngConnection connection;

    // ------------------------------------------------

    private static final int IDX_KOD = 0;
    /**
     * Column indexes into both the column array and each row's values; `IDX_STAV` and `IDX_MJ`
     * exist only when stock is shown.
     */
    private static final int IDX_NAZOV = 1;
    private static final int IDX_CENA = 2;
    private static final int IDX_STAV = 3;
    private static final int IDX_MJ = 4;


    public PanelBarcodes() throws Exception {
        jbInit();
    }
    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        jScrollPane.getViewport().add(jTable, null);
        this.add(jScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        jTable.addMouseListener(new MouseAdapter() {
            // Only the release of a double-click selects, so a single click just moves the row
            // selection.
            @Override public void mouseReleased(final MouseEvent e) {
                if (e.getClickCount() == 2) doSelect();
            }
        });

        jTable.setRowMarkable(false);
        jTable.setFocusable(true);
        jTable.setAutoResizeMode(TngTable.AUTO_RESIZE_ALL_COLUMNS);

        listenerInit();
    }

    protected void listenerInit() {
        jTable.addKeyListener(new KeyAdapter() {
            @Override public void keyPressed(final KeyEvent e) {

                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Consuming Enter keeps the table's default Enter handling from running
                    // alongside the selection.
                    e.consume();
                    doSelect();
                }

            }
        });

    }

    private void doSelect() {
        dlgOkAction();
    }

    public BarcodeItem getBarcode() {
        return selectedBarcode;
    }

    public void setData(
        final List<BarcodeItem> barcodes, final String censkup, final Date datum, final String firma, final String pobocka
        , final boolean showStavZasob, final TngConnection connection
    ) {
        this.barcodes = barcodes;

        cenaCenskup = censkup;
        cenaDatum = datum;
        cenaFirma = firma;
        cenaPobocka = pobocka;

        this.connection = connection;

        // The height fits every row plus a fixed 40 px, e.g. 3 rows of 20 px give 100 px; the
        // stock view is 100 px wider for its two extra columns.
        final int width = showStavZasob ? 700 : 600;
        final int height = 40 + barcodes.size() * jTable.getRowHeight();
        setSize(new Dimension(width, height));

        tableInitialize(showStavZasob);

        jTable.getTableModel().refreshSafe();

        jTable.toFirstRow();

        // The width array length must match the column count built by `tableInitialize`: 5 with
        // stock shown, 3 without.
        if (showStavZasob) jTable.setColumnsWidth(new int[] {120, 330, 90, 90, 40});
        else jTable.setColumnsWidth(new int[] {120, 330, 80});
    }

    @Override
    public boolean doSave() throws Exception {
        // The selected table row is used directly as an index into `barcodes`, which relies on the
        // model listing rows in list order.
        final int i = jTable.getSelectedRow();
        if (i < 0) return TngSwing.msgNovalid(Nat.x("Nie je zvolený žiaden tovar"));
        selectedBarcode = barcodes.get(i);
        return true;
    }

    // =============================================================

    private void tableInitialize(final boolean showStavZasob) {
        // Builds 5 columns with stock shown and 3 without; the row filler writes the stock and
        // unit values only in the first case, matching this array.
        final int count = showStavZasob ? 5 : 3;
        final TngColumn[] c = new TngColumn[count];

        c[IDX_KOD] = new TngColumn(Nat.x("Kód"));
        c[IDX_NAZOV] = new TngColumn(Nat.x("Názov"));
        c[IDX_CENA] = new TngColumn(Nat.x("Cena"), new TngVisualizerCena());
        if (showStavZasob) {
            c[IDX_STAV] = new TngColumn(Nat.x("Stav"), new TngVisualizerMnozstvo()) {
                @Override
                public void prepareRender() {
                    super.prepareRender();
                    // The stock turns the warning colour unless the value is a positive
                    // `BigDecimal`, so zero, negative, null and non-numeric values are all
                    // highlighted.
                    foregroundColor = Design.COLOR_WARNING;
                    if (renderValue instanceof BigDecimal) {
                        final BigDecimal stav = (BigDecimal) renderValue;
                        if (stav.signum() > 0) foregroundColor = null;
                    }
                }
            };
            c[IDX_MJ] = new TngColumn(Nat.x("Mj"));
        }

        final TngTableModel tm = new TngTableModel() {
            @Override
            protected int prepareData() throws Exception {
                return barcodes.size();
            }

            @Override
            protected void getRowValues(final TngTableRow r) {
                // The internal row index is the position in `barcodes`.
                final BarcodeItem b = barcodes.get(r.getInternalRow());
                r.values[IDX_KOD] = b.getTovar();
                r.values[IDX_NAZOV] = b.getNazov();

                // Runs after the code has been set, because the price lookup reads it from the row
                // values.
                findAndSetCena(r);

                if (showStavZasob) {
                    r.values[IDX_STAV] = b.stavZasob;
                    r.values[IDX_MJ] = b.getMj();
                }
            }
        };

        tm.setColumns(c);

        jTable.setModel(tm);
    }

    private void findAndSetCena(final TngTableRow r) {
        // Rows without a code are left without a price.
        if (r.values[IDX_KOD] == null) return;

        final String tovar = r.values[IDX_KOD].toString();
        try {
            // Looks up the price per row while the table is filled, using the price group, date,
            // company and branch stored by `setData`. When nothing is found, the cell stays empty.
            final VoucherCena c = VoucherCena.findCena(connection, tovar, cenaCenskup, cenaDatum, cenaFirma, cenaPobocka);
            if (c != null) r.values[IDX_CENA] = c.cenaSdph;
        }
        catch (Throwable e) { r.values[IDX_CENA] = e.toString(); }
    }

    // =============================================================

    /** Výber tovaru zo zoznamu nájdených čiarových kódov. */
    public static BarcodeItem selectFromBarcodes(final ArrayList<BarcodeItem> barcodes, final Voucher voucher) throws Exception {
        // An empty list returns null and a single match is returned directly, so the dialog
        // appears only for two or more candidates.
        if (barcodes.isEmpty()) return null;
        if (barcodes.size() == 1) return barcodes.get(0);

        boolean showStavZasob = false;
        // A failed stock lookup is shown to the user, and the dialog then opens without the stock
        // columns.
        try { showStavZasob = StavyUtilities.barcodesStavy(barcodes); }
        catch (Throwable e) { TngSwing.exceptionShow(e); }

        if (showStavZasob) {
            // After sorting, if the first item has positive stock and the second does not, the
            // first item is returned without a dialog.
            Collections.sort(barcodes, new BarcodeItem.ComparatorStavDesc());

            final BarcodeItem b1 = barcodes.get(0);
            final BarcodeItem b2 = barcodes.get(1);

            if (b1.stavZasob.signum() > 0 && b2.stavZasob.signum() <= 0) return b1;
        }

        final PanelBarcodes p = new PanelBarcodes();
        p.setTitle(Nat.x("Nájdené tovary"));
        p.setData(barcodes, voucher.censkup, voucher.datum, voucher.getFirma(), voucher.getPobocka(), showStavZasob, KasaShare.connectionLocal);
        // A cancelled dialog returns null; otherwise the item chosen in `doSave` is returned.
        if (!WindowDialog.runModal(p, 3)) return null;
        return p.getBarcode();
    }


}
