/*
 * Lists postal codes from c_psc with the country name from c_staty, read over
 * KasaShare.connectionLocal, and lets the user pick one. runModal opens the dialog and returns the
 * chosen code when it is confirmed, or null on cancel; doSave refuses to close without a selected
 * row.
 */
package panels.tables;

import kasa.KasaShare;
import kasa.WindowDialog;

import library.Nat;
import library.TngColumn;
import library.TngColumnSql;

import swing.TngSwing;
import swing.table.TngTableModelSql;

public class PanelPscSelect extends PanelTableSelect
{
  private String selectedPsc;

  //column index
  private static final int IDX_PSC = 0;
  private static final int IDX_MESTO = 1;
  private static final int IDX_STAT = 2;
  private static final int IDX_STAT_NAZOV = 3;
  private static final int COLUMNS = 4;

  public PanelPscSelect(boolean selectableMode)
  {
    super(selectableMode, false);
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
    this.setTitle(Nat.x("Zoznam poštových smerovacích čísiel"));
    this.setFilterVisible(false);
  }

  public boolean doSave() throws Exception
  {
    selectedPsc = getTable().getSelectedColumnValueAsString(IDX_PSC);
    if(selectedPsc == null || selectedPsc.length() == 0)
    {
      return TngSwing.msgNovalid(Nat.x("Nie je zvolené žiadne PSČ"));
    }
    return true;
  }

  public void tableInitialize()
  {
    super.tableInitialize();
    TngTableModelSql tm = getTableModel();
    // The connection is fixed here rather than passed in by the caller.
    tm.setConnection(KasaShare.connectionLocal);
    TngColumn[] columns = new TngColumn[COLUMNS];
    columns[IDX_PSC] = new TngColumnSql(Nat.x("PSČ"), "P.xx");
    columns[IDX_MESTO] = new TngColumnSql(Nat.x("Mesto"), "P.mesto");
    columns[IDX_STAT] = new TngColumnSql(Nat.x("Kód štátu"), "P.stat");
    columns[IDX_STAT_NAZOV] = new TngColumnSql(Nat.x("Názov štátu"),
        "S.nazov");
    tm.setColumns(columns);
    tm.setSqlTable("c_psc P");
    // A left join keeps postal codes whose country code has no row in c_staty; their country name
    // stays empty.
    tm.setSqlJoins("LEFT JOIN c_staty S ON S.xx=P.stat");
    tm.setSqlOrder("P.xx");
  }

  public static String runModal()
  {
    // selectedPsc is set only by doSave, so a confirmed dialog returns the code of the selected
    // row.
    PanelPscSelect p = new PanelPscSelect(true);
    if(! WindowDialog.runModal(p, 96))
    {
      return null;
    }
    return p.selectedPsc;
  }
}
