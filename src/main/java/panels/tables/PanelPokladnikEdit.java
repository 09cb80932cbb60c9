/*
 * Lists cashier records from table pckasapokl on the local connection as an editable table, with
 * one column per right flag. Add, edit and copy open PanelPokladnikForm modally and pass the key
 * it returns to insertSqlRow or updateSqlRow, while delete asks first and then erases the selected
 * row. The shared filter tree is filled by PanelPokladnikFilter or by a device read in codeReaded,
 * and getFilter turns it into an SQL condition string.
 */
package panels.tables;

import devices.ReadersListener;

import kasa.KasaShare;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnSql;

import swing.TngSwing;
import swing.table.TngTableModelSql;
import swing.table.TngVisualizer;

public class PanelPokladnikEdit extends PanelTableEdit implements ReadersListener {
  /**
   * Positions in the column array built by tableInitialize; each must be distinct and below
   * COLUMNS, or a slot stays null or the index overflows the array.
   */
  private static final int IDX_KOD = 0;
  private static final int IDX_MENO = 1;
  private static final int IDX_XP = 2;
  private static final int IDX_PRAVO_MANAZER = 3;
  private static final int IDX_PRAVO_PREDAJ = 4;
  private static final int IDX_PRAVO_VYDAJ_SALDO_OFFLINE = 5;
  private static final int IDX_PRAVO_MAZAT = 6;
  private static final int IDX_PRAVO_STORNO = 7;
  private static final int IDX_PRAVO_CENA = 8;
  private static final int IDX_PRAVO_ZLAVA = 9;
  private static final int IDX_PRAVO_UZAV_X = 10;
  private static final int IDX_PRAVO_UZAV_DZ = 11;
  private static final int IDX_PRAVO_KARTA_PRIDELIT = 12;
  private static final int IDX_PRAVO_KARTA_PRIDAT = 13;
  private static final int IDX_PRAVO_KARTA_ZMENIT = 14;
  private static final int IDX_PRAVO_KONIEC = 15;
  /**
   * Array size for tableInitialize, so adding a column needs a new index and a larger count.
   */
  private static final int COLUMNS = 16;
  /**
   * Keys shared with PanelPokladnikFilter, which writes the code, name and branch keys; the
   * password key is set only by codeReaded.
   */
  public static final String FILTER_KOD = "Kod";
  public static final String FILTER_MENO = "Nazov";
  public static final String FILTER_HESLO = "Heslo";
  public static final String FILTER_XP = "Xp";

  public PanelPokladnikEdit(boolean selectableMode) {
    super(selectableMode, false);
    // An init failure is shown to the user and construction still completes, possibly without the
    // title.
    try {
      jbInit();
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
    this.setTitle(Nat.x("Zoznam pokladníkov"));
  }

  @Override
  public void tableInitialize() {
    super.tableInitialize();
    TngTableModelSql model = getTableModel();
    model.setConnection(KasaShare.connectionLocal);
    TngColumn[] columns = new TngColumn[COLUMNS];
    columns[IDX_KOD] = new TngColumnSql(Nat.x("Kód"), "xx");
    columns[IDX_MENO] = new TngColumnSql(Nat.x("Meno"), "nazov");
    columns[IDX_XP] = new TngColumnSql(Nat.x("Pobočka"), "xp");
    columns[IDX_PRAVO_MANAZER] = new TngColumnSql(Nat.x("Manažér"), "pravo_manazer", new TngVisualizer(0));
    columns[IDX_PRAVO_PREDAJ] = new TngColumnSql(Nat.x("Predaj"), "pravo_predaj", new TngVisualizer(0));
    columns[IDX_PRAVO_VYDAJ_SALDO_OFFLINE] = new TngColumnSql(Nat.x("Výdaj offline"), "pravo_vydaj_saloff", new TngVisualizer(0));
    columns[IDX_PRAVO_MAZAT] = new TngColumnSql(Nat.x("Mazanie"), "pravo_mazat", new TngVisualizer(0));
    columns[IDX_PRAVO_STORNO] = new TngColumnSql(Nat.x("Storno"), "pravo_storno", new TngVisualizer(0));
    columns[IDX_PRAVO_CENA] = new TngColumnSql(Nat.x("Cena"), "pravo_cena", new TngVisualizer(0));
    columns[IDX_PRAVO_ZLAVA] = new TngColumnSql(Nat.x("Zľava"), "pravo_zlava", new TngVisualizer(0));
    columns[IDX_PRAVO_UZAV_X] = new TngColumnSql(Nat.x("Uzáv. X"), "pravo_uzav_x", new TngVisualizer(0));
    columns[IDX_PRAVO_UZAV_DZ] = new TngColumnSql(Nat.x("Uzáv. Z"), "pravo_uzav_dz", new TngVisualizer(0));
    columns[IDX_PRAVO_KARTA_PRIDELIT] = new TngColumnSql(Nat.x("Prideliť kartu"), "pravo_karta_pridel", new TngVisualizer(0));
    columns[IDX_PRAVO_KARTA_PRIDAT] = new TngColumnSql(Nat.x("Pridať kartu"), "pravo_karta_pridat", new TngVisualizer(0));
    columns[IDX_PRAVO_KARTA_ZMENIT] = new TngColumnSql(Nat.x("Zmeniť kartu"), "pravo_karta_zmenit", new TngVisualizer(0));
    columns[IDX_PRAVO_KONIEC] = new TngColumnSql(Nat.x("Ukončenie"), "pravo_koniec", new TngVisualizer(0));
    model.setColumns(columns);
    model.setSqlTable("pckasapokl");
    // An empty main filter leaves only the conditions from getFilter, and rows sort by the code
    // column xx.
    model.setSqlFilterMain("");
    model.setSqlOrder("xx");
  }

  @Override
  protected boolean openFilter() {
    return PanelPokladnikFilter.runModal(filter);
  }

  @Override
  protected void tableAdd() {
    // Mode 0 is passed with no key; whatever key the form returns, including on cancel, goes to
    // insertSqlRow unchecked.
    String rowKey = PanelPokladnikForm.runModal(0, null, KasaShare.connectionLocal);
    insertSqlRow(rowKey);
  }

  @Override
  protected void tableEdit() {
    int row = getTable().getSelectedRow();
    String rowKey = getTableModel().getPureRowKeyValue(row);
    // A null key ends the action without opening the form.
    if (rowKey == null) return;
    // Mode 1 opens the selected record, and the returned key updates the row at the same index.
    rowKey = PanelPokladnikForm.runModal(1, rowKey, KasaShare.connectionLocal);
    updateSqlRow(row, rowKey);
  }

  @Override
  protected void tableCopy() {
    int row = getTable().getSelectedRow();
    String rowKey = getTableModel().getPureRowKeyValue(row);
    if (rowKey == null) return;
    // Mode 2 opens the form on the selected record and inserts the result as a new row, leaving
    // the source row in place.
    rowKey = PanelPokladnikForm.runModal(2, rowKey, KasaShare.connectionLocal);
    insertSqlRow(rowKey);
  }

  @Override
  protected void tableDelete() {
    int row = getTable().getSelectedRow();
    String rowKey = getTableModel().getPureRowKeyValue(row);
    if (rowKey == null) return;
    // The key replaces %1 in the question; declining returns without touching the table.
    if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte vymazať pokladníka %1?", rowKey))) return;
    try {
      // An erase failure, such as a database error, is shown to the user instead of being thrown.
      getTable().getTableModel().eraseRow(row);
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  // A code read by a device replaces the filter with a lookup by password.
  @Override
  public void codeReaded(Object device, String code, int type) {
    // Clearing drops the code, name and branch conditions, so the refresh lists only records whose
    // heslo equals the read code.
    filter.clear();
    filter.setString(FILTER_HESLO, code);
    tableRefresh();
  }

  @Override
  protected String getFilter() {
    // Each non-empty key adds one condition through andFilter; null or empty values add nothing,
    // so an empty tree yields an empty string.
    StringBuilder sb = new StringBuilder();
    String value = filter.getString(FILTER_KOD);
    if ((value != null) && (value.length() != 0)) {
      andFilter(sb, Filter.startsWith("xx", value));
    }
    value = filter.getString(FILTER_MENO);
    if ((value != null) && (value.length() != 0)) {
      andFilter(sb, Filter.containsInsensitive("nazov", value));
    }
    value = filter.getString(FILTER_HESLO);
    if ((value != null) && (value.length() != 0)) {
      // Single quotes are doubled for the SQL literal, so the code ab'c becomes heslo='ab''c'.
      andFilter(sb, "heslo='" + value.replace("'", "''") + "'");
    }
    value = filter.getString(FILTER_XP);
    if ((value != null) && (value.length() != 0)) {
      // The branch uses Filter.contains on xp, unlike the prefix match on the code and the
      // case-insensitive match on the name.
      andFilter(sb, Filter.contains("xp", value));
    }
    return sb.toString();
  }
}
