/*
 * Lists the rows of one account from pckasaucty in a selectable table, so that chosen rows can be
 * loaded into a voucher. runModal creates the panel. setData stores the voucher, account,
 * customer, excluded row ids and connection, then shows the header and sets the base SQL filter.
 * tableInitialize defines the columns and the joined query, and getFilter adds conditions from the
 * filter dialog or a scanned barcode. Confirming calls doSave, which loads the marked rows into
 * the voucher, or all rows matching the base filter when none are marked. The delete button either
 * removes rows or toggles their cancelled flag, depending on the cashier's rights.
 */
package panels.tables;

import devices.Readers;
import devices.ReadersListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.JLabel;

import kasa.Barcode;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.Pokladnik;
import kasa.PrintUcet;
import kasa.Voucher;
import kasa.VoucherItem;
import kasa.WindowDialog;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnSql;
import library.TngConnection;

import panels.buttons.ToolsButtonDefault;

import plugin.Ucet;
import plugin.UcetHead;

import swing.Icons;
import swing.TngSwing;
import swing.table.TngTableModelSql;
import swing.table.TngTableRow;
import swing.table.TngVisualizer;
import swing.table.TngVisualizerDate;
import swing.table.TngVisualizerDateTime;
import swing.table.TngVisualizerMnozstvo;

/**
 * Výber riadkov dokladov pre ich načítanie do výdajky.
 *
 */

public class PanelUcetRowsLoad extends PanelTableSelect implements ReadersListener {
  private ToolsButtonDefault jDelete = new ToolsButtonDefault();
  private ToolsButtonDefault jPrint = new ToolsButtonDefault();

  private PanelUcetHeader panelHeader = new PanelUcetHeader();

  /**
   * Target that doSave fills with the chosen rows.
   */
  private Voucher voucher;
  private int ucet;
  private String zakaznik;
  /**
   * Comma-separated row ids inserted as they are into an "xx not in(...)" condition. It must not
   * be null, because createFilter calls length() on it.
   */
  private String without;
  /**
   * Set only after a committed delete. Toggling the cancelled flag leaves it unchanged.
   */
  private boolean modified;
  private TngConnection master;

  /**
   * Positions in the column array and in row values. COLUMNS sizes the array and must stay one
   * greater than the last index.
   */
  private static final int IDX_XX            = 0;
  private static final int IDX_XN            = 1;
  private static final int IDX_KOD           = 2;
  private static final int IDX_NAZOV         = 3;
  private static final int IDX_MN            = 4;
  private static final int IDX_MJ            = 5;
  private static final int IDX_VYRCISLO      = 6;
  private static final int IDX_ZARUKA        = 7;
  private static final int IDX_POZNAMKA      = 8;
  private static final int IDX_PREDAVAC      = 9;
  private static final int IDX_ZMAZANY       = 10;
  private static final int IDX_XD            = 11;
  private static final int IDX_BLOK          = 12;
  private static final int COLUMNS           = 13;

  /**
   * Keys of the shared filter tree, also written by PanelUcetRowsFilter.
   */
  public final static String FILTER_KOD   = "Kod";
  public final static String FILTER_NAZOV = "Nazov";
  public final static String FILTER_EAN   = "Ean";

  /**
   * Results of runModal.
   */
  public final static int RETURN_CANCEL   = 0;
  public final static int RETURN_OK       = 1;
  public final static int RETURN_MODIFIED = 2;

  //--------------------------------------------------------------------------------------------------

  public PanelUcetRowsLoad() throws Exception {
    super(true, false, true);
    jbInit();
  }

  private void jbInit() throws Exception {
    setTitle(Nat.x("Riadky účtu"));

    jPrint.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jPrint_actionPerformed();
      }
    });
    jPrint.setHitKey(KeyEvent.VK_F3);
    jPrint.setIcon(Icons.getIcon("print.png"));
    jPrint.setHorizontalAlignment(JLabel.CENTER);
    addQuickComponent(null, jPrint);
    jPrint.setVisible(PrintUcet.canPrint());

    jDelete.setIcon(Icons.getIcon("delete.png"));
    jDelete.setHorizontalAlignment(JLabel.CENTER);
    jDelete.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jDelete_actionPerformed();
      }
    });
    jDelete.setHitKey(KeyEvent.VK_F8);
    jDelete.setVisible(Ucet.canDelete());
    addQuickComponent(null, jDelete);

    addInfoComponent(panelHeader);
  }

  /**
   * Routes the delete key through the button, so the key does nothing when Ucet.canDelete hid the
   * button.
   */
  protected void deletePressed() {
    if (jDelete.isVisible()) {
      jDelete.doClick();
    }
  }

  // Riadky z rovnakého bloku (sady) sa označujú spoločne.
  protected void afterChangeRowMarkSelect(int row) {
    // After one row's mark changes, every row with the same nonzero block gets the same mark
    // state. For example, unmarking row 2 with blok 5 also unmarks rows 4 and 7 if they carry 5. A
    // row without a block changes only itself.
    TngTableModelSql tm = getTableModel();
    int sada = getSada(tm.getObject(row, IDX_BLOK));

    if (sada == 0) return;

    boolean markOn = tm.hasRowMarkSelect(row);

    for (int r = 0; r < tm.getRowCount(); r++) {
      if (sada == getSada(tm.getObject(r, IDX_BLOK))) {
        if (markOn) {
          tm.setRowMarkSelect(r);
        }
        else {
          tm.clearRowMarkSelect(r);
        }
      }
    }
  }


  /**
   * The block column arrives as a BigDecimal. Any other value, including null, counts as 0,
   * meaning no set. intValue drops any fraction.
   */
  private int getSada(Object blok) {
    if (blok instanceof BigDecimal) {
      return ((BigDecimal) blok).intValue();
    }

    return 0;
  }

//--------------------------------------------------------------------------------------------------

  private boolean isModified() {
    return modified;
  }

//--------------------------------------------------------------------------------------------------

  private void setData(Voucher voucher, int ucet, String zakaznik, String without, TngConnection master) {
    UcetHead head;
    String filter;
    TngTableModelSql tm;

    this.voucher = voucher;
    this.ucet = ucet;
    this.zakaznik = zakaznik;
    this.without = without;
    this.master = master;

    head = new UcetHead();

    // If loading the header fails, the error is shown and the panel continues with an empty
    // UcetHead.
    try {
      Ucet.loadUcetHead(head, ucet, zakaznik, master);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }

    panelHeader.refreshHeader(head);

    // The "R." alias matches the table alias set in tableInitialize.
    filter = createFilter("R.");

    tm = getTableModel();
    tm.setConnection(master);
    tm.setSqlFilterMain(filter);
  }

//--------------------------------------------------------------------------------------------------

  public boolean doSave() throws Exception {
    String filter;
    TngTableModelSql tm = getTableModel();

    // Marked rows give a condition on xx. With nothing marked, the whole account filter without an
    // alias is used, so every row that is not excluded is loaded. The conditions from the filter
    // dialog are not part of this fallback.
    filter = tm.getSqlFilterMarked("xx");

    if (filter == null) {
      filter = createFilter("");
    }

    return Ucet.loadUcetToVoucher(voucher, filter, master);
  }

//--------------------------------------------------------------------------------------------------

  private String createFilter(String alias) {
    // Example: ucet 12, zakaznik "A'B", without "3,8" and alias "R." give R.h_ucet=12 AND
    // R.h_zakaznik='A''B' AND R.xx not in(3,8). A null zakaznik adds no customer condition, while
    // an empty one selects rows without a customer.
    String filter = alias + "h_ucet=" + ucet;

    if (zakaznik != null) {
      if (zakaznik.length() == 0) {
        filter += " AND " + alias + "h_zakaznik is null";
      }
      else {
        filter += " AND " + alias + "h_zakaznik='" + zakaznik.replace("'", "''") + "'";
      }
    }

    if (without.length() != 0) {
      filter += " AND " + alias + "xx not in(" + without + ")";
    }

    return filter;
  }

//--------------------------------------------------------------------------------------------------

  private String getSqlFilterMarkedOrSelected(String fieldName) {
    TngTableModelSql tm = getTableModel();
    String filter = tm.getSqlFilterMarked(fieldName);

    if (filter != null) {
      return filter;
    }

    // With no marked rows, the selected row's id is used instead. The result is null when nothing
    // is selected, and callers then do nothing.
    String xx = getTable().getSelectedColumnValueAsString(IDX_XX);

    if (xx == null) {
      return null;
    }

    return fieldName + "='" + xx + "'";
  }

//--------------------------------------------------------------------------------------------------

  private void jDelete_actionPerformed() {
    // Cashiers with the delete right remove rows physically. All others can only cancel or restore
    // them.
    if (KasaShare.hasAccess(Pokladnik.PRAVO_MAZAT)) {
      removeRows();
    }
    else {
      stornoRows();
    }
  }

//--------------------------------------------------------------------------------------------------

  private void removeRows() {
    String filter = getSqlFilterMarkedOrSelected("xx");

    if (filter == null) {
      return;
    }

    if (!TngSwing.msgAsk(Nat.x(
        "Naozaj si želáte zmazať označené riadky?"))) {
      return;
    }

    try {
      // The delete is committed at once. modified is set only after success, so runModal can
      // report RETURN_MODIFIED even when the dialog is cancelled.
      master.exec("delete from pckasaucty where " + filter);
      master.commit();
      modified = true;
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
      return;
    }

    tableRefresh();
  }

//--------------------------------------------------------------------------------------------------

  private void stornoRows() {
    String filter = getSqlFilterMarkedOrSelected("xx");

    if (filter == null) {
      return;
    }

    if (!TngSwing.msgAsk(Nat.x(
        "Naozaj si želáte zrušiť alebo obnoviť označené riadky?"))) {
      return;
    }

    try {
      // NULLIF('A',zmazane) yields null when zmazane is 'A' and 'A' otherwise, including when it
      // is null. Each row therefore flips: cancelled rows are restored and the others are
      // cancelled.
      master.exec("update pckasaucty set zmazane=NULLIF('A',zmazane) where " + filter);
      master.commit();
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
      return;
    }

    tableRefresh();
  }

//--------------------------------------------------------------------------------------------------

  private void jPrint_actionPerformed() {
    // Prints the whole account for the current customer, not just the marked rows.
    KasaUtilities.printUcet(ucet, zakaznik, 1, master);
  }

//--------------------------------------------------------------------------------------------------

  public void tableInitialize() {
    TngColumn c[];
    TngTableModelSql tm;

    super.tableInitialize();
    c = new TngColumn[COLUMNS];
    // XX and BLOK are hidden system columns, but the code still reads them for the marked-row
    // filter, block marking and row colouring.
    c[IDX_XX]        = new TngColumnSql(Nat.nox("XX"), "R.xx").setHiddenSys();
    c[IDX_XN]        = new TngColumnSql(Nat.x("#"), "R.xn", new TngVisualizer(4));
    c[IDX_KOD]       = new TngColumnSql(Nat.x("Kód"), "R.kod");
    // Prefers the row's own name and falls back to the product name from the joined tovary.
    // getFilter uses the same expression, so searching matches the displayed text.
    c[IDX_NAZOV]     = new TngColumnSql(Nat.x("Názov"), "NVL(R.znazov,T.nazov)");
    c[IDX_MN]        = new TngColumnSql(Nat.x("Množstvo"), "R.mn", new TngVisualizerMnozstvo());
    c[IDX_MJ]        = new TngColumnSql(Nat.x("Mj"), "T.mj");
    c[IDX_VYRCISLO]  = new TngColumnSql(Nat.x("Sériové číslo"), "R.vyr_cislo");
    c[IDX_ZARUKA]    = new TngColumnSql(Nat.x("Záruka"), "R.zaruka", new TngVisualizerDate());
    c[IDX_POZNAMKA]  = new TngColumnSql(Nat.x("Poznámka"), "R.poznamka");
    c[IDX_PREDAVAC]  = new TngColumnSql(Nat.x("Predavač"), "R.predavac");
    c[IDX_ZMAZANY]   = new TngColumnSql(Nat.x("Zrušený"), "R.zmazane", new TngVisualizer(0));
    c[IDX_XD]        = new TngColumnSql(Nat.x("Čas"), "R.xd", new TngVisualizerDateTime("HH:mm"));
    c[IDX_BLOK]      = new TngColumnSql(Nat.nox("BLOK"), "R.blok").setHiddenSys();

    // Serial number, warranty and seller columns show only when the corresponding fkeys are
    // allowed. The time column is hidden in issue mode.
    if (!KasaShare.fkeys.isAllowed(11)) c[IDX_VYRCISLO].setHiddenSys();
    if (!KasaShare.fkeys.isAllowed(12)) c[IDX_ZARUKA].setHiddenSys();
    if (!KasaShare.fkeys.isAllowed(23)) c[IDX_PREDAVAC].setHiddenSys();
    if (Ucet.isRezimVydaj()) c[IDX_XD].setHiddenSys();

    tm = getTableModel();
    tm.setColumns(c);
    // The LEFT JOIN keeps rows whose code has no product, and their name and unit then come from
    // the row or stay null. Rows are ordered by line number xn.
    tm.setSqlTable("pckasaucty R");
    tm.setSqlJoins("LEFT JOIN tovary T ON T.xx=R.kod");
    tm.setSqlOrder("R.xn");
  }

//--------------------------------------------------------------------------------------------------

  protected void tableRowValues(TngTableRow r) {
    // The text colour depends on the cancelled flag, code, block and quantity of the row.
    r.foregroundColor = VoucherItem.getRowColor(r.values[IDX_ZMAZANY], r.values[IDX_KOD], r.values[IDX_BLOK], null, r.values[IDX_MN]);
  }

//--------------------------------------------------------------------------------------------------

  protected boolean openFilter() {
    // The filter dialog edits this panel's parameter tree in place and returns true on confirm.
    return PanelUcetRowsFilter.runModal(filter);
  }

//--------------------------------------------------------------------------------------------------

  public void codeReaded(Object device, String code, int type) {
    // A scan replaces the whole filter with the barcode alone and refreshes the table immediately.
    if (type == 0) {
      filter.clear();
      filter.setString(FILTER_EAN, Barcode.getGtinSafe(code));
      tableRefresh();
    }
    else {
      Readers.showMsgUnusedCode(code);
    }
  }

//--------------------------------------------------------------------------------------------------

  protected String getFilter() {
    // Each non-blank key adds one condition through andFilter: a code prefix, a case-insensitive
    // name substring, and a barcode match on R.kod. When all three are blank, the result is an
    // empty string.
    StringBuilder h = new StringBuilder();
    String p;

    p = filter.getString(FILTER_KOD);

    if ((p != null) && (p.length() != 0)) {
      andFilter(h, Filter.startsWith("R.kod", p));
    }

    p = filter.getString(FILTER_NAZOV);

    if ((p != null) && (p.length() != 0)) {
      andFilter(h, Filter.containsInsensitive("NVL(R.znazov,T.nazov)", p));
    }

    p = filter.getString(FILTER_EAN);

    if ((p != null) && (p.length() != 0)) {
      andFilter(h, Barcode.filterEanStarts(p, "R.kod"));
    }

    return h.toString();
  }

//--------------------------------------------------------------------------------------------------

  public static int runModal(Voucher voucher, int ucet, String zakaznik, String without, TngConnection master) {
    try {
      PanelUcetRowsLoad p = new PanelUcetRowsLoad();

      p.setData(voucher, ucet, zakaznik, without, master);

      // A confirmed dialog gives RETURN_OK. Otherwise the result is RETURN_MODIFIED if a delete
      // was committed, and RETURN_CANCEL if not.
      if (WindowDialog.runModal(p, 96)) {
        return RETURN_OK;
      }

      return p.isModified() ? RETURN_MODIFIED : RETURN_CANCEL;
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
      return RETURN_CANCEL;
    }
  }
}
