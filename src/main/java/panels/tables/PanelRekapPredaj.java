/*
 * Sets up a table over the local connection. tableInitialize fills four columns from a derived
 * table X, which groups document rows by item code and sums their quantity and amount. Only rows
 * with neither the row nor its document head marked zmazany count, and only heads dated from
 * midnight today, by TRUNC(SYSDATE), onward. The columns read X's aliases, and the rows come
 * sorted by code.
 */
package panels.tables;

import kasa.KasaShare;

import library.Nat;
import library.TngColumn;
import library.TngColumnSql;

import swing.TngSwing;
import swing.table.TngTableModelSql;
import swing.table.TngVisualizerCena;
import swing.table.TngVisualizerMnozstvo;

/**
 * Recap of today's sales: every item sold on a document not cancelled, with its quantity and sum.
 */
public class PanelRekapPredaj extends PanelTableSelect
{
  private static final int IDX_KOD = 0;
  private static final int IDX_NAZOV = 1;
  private static final int IDX_MN = 2;
  private static final int IDX_SUMA = 3;
  private static final int COLUMNS = 4;

  public PanelRekapPredaj()
  {
    super(false, false);
    try
    {
      this.setTitle(Nat.x("Rekapitulácia predaja tovarov za dnešný deň"));
      this.setFilterVisible(false);
    }
    catch(Exception e)
    {
      TngSwing.exceptionShow(e);
    }
  }

  public void tableInitialize()
  {
    // The parent's initialisation runs first, so the model returned next is ready to take the
    // connection, columns and SQL.
    super.tableInitialize();
    TngTableModelSql tm = getTableModel();
    tm.setConnection(KasaShare.connectionLocal);
    // The IDX constants fix each column's slot in the array, and COLUMNS must equal their count or
    // a slot stays null or out of range.
    TngColumn[] columns = new TngColumn[COLUMNS];
    columns[IDX_KOD] = new TngColumnSql(Nat.x("Kód"), "X.kod");
    columns[IDX_NAZOV] = new TngColumnSql(Nat.x("Názov"), "X.nazov");
    columns[IDX_MN] = new TngColumnSql(Nat.x("Množstvo"), "X.mn", new TngVisualizerMnozstvo());
    columns[IDX_SUMA] = new TngColumnSql(Nat.x("Suma"), "X.suma", new TngVisualizerCena());
    tm.setColumns(columns);
    // znazov holds only a name changed at the sale; otherwise the item's name from tovary.
    tm.setSqlTable("(SELECT R.kod kod,NVL(MAX(R.znazov),MAX(T.nazov)) nazov,SUM(R.mn) mn,SUM(R.suma) suma FROM pckasadokr R"
        + " JOIN pckasadokh H ON H.xx=R.xh LEFT JOIN tovary T ON T.xx=R.kod WHERE H.zmazany IS NULL AND R.zmazany IS NULL AND H.datum>=TRUNC(SYSDATE) GROUP BY R.kod) X");
    // Sorting by X.kod follows the GROUP BY key, so each code appears once and in order.
    tm.setSqlOrder("X.kod");
  }
}
