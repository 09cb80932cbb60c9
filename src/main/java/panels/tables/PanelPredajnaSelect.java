/*
 * Shows the branches from table adresa, leaving out code '0' and NULL codes, in a table that can
 * be selected from and marked. The caller sets the connection and a comma-separated list of codes
 * to pre-mark; those marks are applied after the panel is shown, and getMarked returns the marked
 * values from the table model. doSave requires a selected row and keeps its code for getKod.
 */
package panels.tables;

import library.Nat;
import library.TngColumn;
import library.TngColumnSql;
import library.TngConnection;
import library.TngUtilities;

import swing.TngSwing;
import swing.table.TngTableModelSql;

public class PanelPredajnaSelect extends PanelTableSelect
{
  private String selectedKod;
  /**
   * Codes split from setMarked's comma-separated text; when null, doAfterShow marks no rows.
   */
  private String[] marked;

  //column index
  private static final int IDX_KOD = 0;
  private static final int IDX_TYP = 1;
  private static final int IDX_NAZOV = 2;
  private static final int IDX_MESTO = 3;
  private static final int IDX_ULICA = 4;
  private static final int COLUMNS = 5;

  public PanelPredajnaSelect(boolean selectableMode, boolean markableMode)
  {
    super(selectableMode, false, markableMode);
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception
  {
    this.setTitle(Nat.x("Zoznam pobočiek"));
    this.setFilterVisible(false);
  }

  public String getKod()
  {
    return selectedKod;
  }

  public void setData(TngConnection conn)
  {
    getTableModel().setConnection(conn);
  }

  public void setMarked(String predajne)
  {
    marked = TngUtilities.strTokenizeOrNull(predajne, ',');
  }

  public String getMarked()
  {
    return getTableModel().getMarkedValues();
  }

  public void doAfterShow()
  {
    super.doAfterShow();
    // Marks are applied only after the base class has shown the table.
    if(marked != null)
    {
      getTableModel().setMarkRows(marked);
    }
  }

  public boolean doSave() throws Exception
  {
    // Stores the code of the selected row for getKod; with no row selected, the save is refused.
    selectedKod = getTable().getSelectedColumnValueAsString(IDX_KOD);
    if(selectedKod == null || selectedKod.length() == 0)
    {
      return TngSwing.msgNovalid(Nat.x("Nie je zvolená žiadna pobočka"));
    }
    return true;
  }

  public void tableInitialize()
  {
    super.tableInitialize();
    TngTableModelSql tm = getTableModel();
    TngColumn[] columns = new TngColumn[COLUMNS];
    columns[IDX_KOD] = new TngColumnSql(Nat.x("Pobočka"), "xx");
    columns[IDX_TYP] = new TngColumnSql(Nat.x("Typ"), "typ");
    // Joins both name parts with a space and trims, so "Centrum" with an empty second part shows
    // as "Centrum" with no trailing space.
    columns[IDX_NAZOV] = new TngColumnSql(Nat.x("Názov"),
        "TRIM(nazov1||' '||nazov2)");
    columns[IDX_MESTO] = new TngColumnSql(Nat.x("Mesto"), "mesto");
    columns[IDX_ULICA] = new TngColumnSql(Nat.x("Ulica"), "ulica");
    tm.setColumns(columns);
    tm.setSqlTable("adresa");
    tm.setSqlOrder("xx");
    tm.setSqlFilterMain("xx<>'0' and xx is not null");
  }
}
