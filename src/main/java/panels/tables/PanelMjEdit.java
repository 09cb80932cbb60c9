/*
 * Editable list of units of measure in c_merjed on KasaShare.connectionLocal, keyed by column xx.
 * In selectable mode doSave stores the chosen code for getMj. openFilter and getFilter filter by
 * code prefix and name. The add, edit and copy actions open PanelMjForm and then refresh the row
 * using the code it returns. Delete asks for confirmation and erases the row through the table
 * model.
 */
package panels.tables;

import kasa.KasaShare;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnSql;

import swing.TngSwing;
import swing.table.TngTableModelSql;

public class PanelMjEdit extends PanelTableEdit
{
  private String selectedMj;
  private static final int IDX_KOD    = 0;
  private static final int IDX_NAZOV  = 1;
  private static final int COLUMNS = 2;

  /**
   * This constructor does not throw: a failure in jbInit is shown and construction continues.
   */
  public PanelMjEdit(boolean selectableMode)
  {
    super(selectableMode, false);
    try
    { jbInit(); }
    catch (Exception e)
    { TngSwing.exceptionShow(e); }
  }

  private void jbInit() throws Exception
  {
    setTitle(Nat.x("Zoznam merných jednotiek"));
  }

  // ---------------------------------------------------------------------------

  public String getMj()
  { return selectedMj; }

  // ---------------------------------------------------------------------------

  @Override
  public boolean doSave() throws Exception
  {
    // The code is stored only when a row is selected with a non-empty code. getMj returns it, and
    // returns null until then.
    selectedMj = getTable().getSelectedColumnValueAsString(IDX_KOD);
    if (selectedMj == null || selectedMj.length() == 0)
      return TngSwing.msgNovalid(Nat.x("Nie je zvolená žiadna merná jednotka"));

    return true;
  }

  // ---------------------------------------------------------------------------
  public static final String FILTER_KOD  = "Kod";
  /**
   * PanelMjFilter writes these same keys into the same filter tree.
   */
  public static final String FILTER_NAZOV  = "Nazov";

  @Override
  protected void tableInitialize()
  {
    super.tableInitialize();

    TngTableModelSql model = getTableModel();
    model.setConnection(KasaShare.connectionLocal); // tabulka je v lokalnej DB
    TngColumn[] columns = new TngColumn[COLUMNS];
    columns[IDX_KOD] = new TngColumnSql(Nat.x("Kód"), "xx");
    columns[IDX_NAZOV] = new TngColumnSql(Nat.x("Názov"), "nazov");
    model.setColumns(columns);
    model.setSqlTable("c_merjed");
    model.setSqlFilterMain("");
    model.setSqlOrder("xx"); // default order pred zmenou
  }

  @Override
  protected boolean openFilter()
  { return PanelMjFilter.runModal(filter); }

  @Override
  protected String getFilter()
  {
    StringBuilder where = new StringBuilder();
    String value;

    value = filter.getString(FILTER_KOD);
    // Example: code "K" matches both "KG" and "kg", while the name condition matches anywhere in
    // the text.
    if (value != null && value.length() != 0)
      andFilter(where, Filter.startsWithInsensitive("xx", value));

    value = filter.getString(FILTER_NAZOV);
    if (value != null && value.length() != 0)
      andFilter(where, Filter.containsInsensitive("nazov", value));

    return where.toString();
  }

  @Override
  protected void tableAdd()
  {
    // The form returns the saved code, or null if it was cancelled or failed.
    String code = PanelMjForm.runModal(PanelMjForm.MODE_ADD, null, KasaShare.connectionLocal);
    insertSqlRow(code);
  }

  @Override
  protected void tableEdit()
  {
    int row = getTable().getSelectedRow();
    // A row with no key value, as when nothing is selected, means nothing to edit; the same check
    // guards copy and delete.
    String code = getTableModel().getPureRowKeyValue(row);
    if (code == null) return;

    code = PanelMjForm.runModal(PanelMjForm.MODE_EDIT, code, KasaShare.connectionLocal);
    // The returned code is passed on because editing can rename the unit and so change the row
    // key.
    updateSqlRow(row, code);
  }

  @Override
  protected void tableCopy()
  {
    int row = getTable().getSelectedRow();
    String code = getTableModel().getPureRowKeyValue(row);
    if (code == null) return;

    // Copy opens the form filled from the selected unit but saves a new row under a new code.
    code = PanelMjForm.runModal(PanelMjForm.MODE_COPY, code, KasaShare.connectionLocal);
    insertSqlRow(code);
  }

  @Override
  protected void tableDelete()
  {
    int row =  getTable().getSelectedRow();
    String code = getTableModel().getPureRowKeyValue(row);
    if (code == null) return;

    if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte vymazať mernú jednotku %1?", code)))
      return;

    try
    { getTable().getTableModel().eraseRow(row); }
    catch (Exception e)
    { TngSwing.exceptionShow(e); }
  }

}
