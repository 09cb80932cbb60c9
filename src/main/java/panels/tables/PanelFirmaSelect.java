/*
 * Selection list of firms read over KasaShare.connectionLocal from table firmy, with each row F
 * joined to the row C of the same firm that has no branch. tableInitialize defines twelve columns
 * and the base SQL. getFilter turns the criteria in the inherited filter tree, edited through
 * PanelFirmaFilter by openFilter, into a WHERE fragment. doSave records the code of the selected
 * row, and runModal drives the sequence and returns that code or null.
 */
package panels.tables;

import design.Design;

import kasa.KasaShare;
import kasa.WindowDialog;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnSql;

import swing.TngSwing;
import swing.table.TngTableModelSql;
import swing.table.TngTableRow;
import swing.table.TngVisualizer;
import swing.table.TngVisualizerPercent;

public class PanelFirmaSelect extends PanelTableSelect
{
  /**
   * doSave sets this to "firma" or "firma.pobocka", and runModal reads it after the dialog closes.
   */
  private String selectedFirmaPobocka;
  /**
   * These are positions in the columns array built in tableInitialize, also used to read row
   * values and the selection. COLUMNS must stay one past the highest index.
   */
  private static final int IDX_FIRMA_NAZOV  = 0;
  private static final int IDX_FIRMA_POBOCKA = 1;
  private static final int IDX_FAKTURA = 2;
  private static final int IDX_ZLAVA = 3;
  private static final int IDX_CENSKUP = 4;
  private static final int IDX_ODBSKUP = 5;
  private static final int IDX_ICO = 6;
  private static final int IDX_MESTO = 7;
  private static final int IDX_ULICA = 8;
  private static final int IDX_TRASA = 9;
  private static final int IDX_OBCHZAST = 10;
  private static final int IDX_NEAKTIVNA = 11;
  private static final int COLUMNS = 12;

  public PanelFirmaSelect() throws Exception
  {
    super(true, false);
    jbInit();
  }

  private void jbInit() throws Exception
  {
    setTitle(Nat.x("Zoznam firiem"));
  }

  // ---------------------------------------------------------------------------
  public void setData(String mainFilter)
  {
    // Null or empty input makes no call and leaves the main filter as it was; otherwise the text
    // goes to setSqlFilterMain.
    if (mainFilter != null && mainFilter.length() != 0)
      getTableModel().setSqlFilterMain(mainFilter);
  }
  
  @Override
  public boolean doSave() throws Exception
  {
    // Reads the code column of the selected row; an empty result means no firm is chosen.
    selectedFirmaPobocka = getTable().getSelectedColumnValueAsString(IDX_FIRMA_POBOCKA);
    if (selectedFirmaPobocka == null || selectedFirmaPobocka.isEmpty())
      return TngSwing.msgNovalid(Nat.x("Nie je zvolená žiadna firma"));

    return true;
  }

  /**
   * Example: nazov1 "ALFA" and nazov2 "PLUS" give "ALFA PLUS"; a null nazov2 gives "ALFA" with no
   * trailing space. Used both as a column and in getFilter.
   */
  private static String SQL_NAZOV = "F.nazov1||NVL2(F.nazov2,' '||F.nazov2,'')";
  /**
   * Example: firma "120" with pobocka "3" gives "120.3", and a null pobocka gives "120".
   */
  private static String SQL_FIRMA_POBOCKA = "(F.firma||NVL2(F.pobocka,'.'||F.pobocka,''))";

  public static final String FILTER_NAZOV_KOD = "NazovKod";
  public static final String FILTER_ICO = "Ico";
  public static final String FILTER_MESTO = "Mesto";
  public static final String FILTER_TRASA = "Trasa";
  public static final String FILTER_ZASTUPCA = "Zastupca";

  @Override
  public void tableInitialize()
  {
    super.tableInitialize();

    TngTableModelSql model = getTableModel();
    model.setConnection(KasaShare.connectionLocal); // tabulka je v lokalnej DB
    TngColumn[] columns = new TngColumn[COLUMNS];
    columns[IDX_FIRMA_NAZOV] = new TngColumnSql(Nat.x("Názov firmy"), "firmanazov",
      SQL_NAZOV, new TngVisualizer(2));
    columns[IDX_FIRMA_POBOCKA] = new TngColumnSql(Nat.x("Kód firmy"), "firmapobocka",
      SQL_FIRMA_POBOCKA, new TngVisualizer(2));
    // Shows 'A' when the parent row's zakaz_f is null, and nothing otherwise.
    columns[IDX_FAKTURA] = new TngColumnSql(Nat.x("Faktúra"), "fa",
      "NVL2(C.zakaz_f,NULL,'A')", new TngVisualizer(0));
    columns[IDX_ZLAVA] = new TngColumnSql(Nat.x("Z.zľava"), "F.zlava",
      new TngVisualizerPercent());
    columns[IDX_CENSKUP] = new TngColumnSql(Nat.x("Censkup"), "F.censkup");
    columns[IDX_ODBSKUP] = new TngColumnSql(Nat.x("Odbskup"), "F.odbskup");
    columns[IDX_ICO] = new TngColumnSql(Nat.x("Ičo"), "C.ico");
    columns[IDX_MESTO] = new TngColumnSql(Nat.x("Mesto"), "F.mesto");
    columns[IDX_ULICA] = new TngColumnSql(Nat.x("Ulica"), "F.ulica");
    columns[IDX_TRASA] = new TngColumnSql(Nat.x("Trasa"), "F.trasa");
    columns[IDX_OBCHZAST] = new TngColumnSql(Nat.x("Zástupca"), "F.obchzast");
    // The column is hidden but still loaded, because tableRowValues reads it to colour rows.
    columns[IDX_NEAKTIVNA] = new TngColumnSql(Nat.x("Neaktivna"), "F.neaktivna").setHiddenSys();
    model.setColumns(columns);
    model.setSqlTable("firmy F");
    // C is the firm's own row (pobocka null), so ico, zakaz_f and do come from that row even for
    // branch rows.
    model.setSqlJoins("JOIN firmy C ON C.firma=F.firma AND C.pobocka IS NULL");
    // Under SQL rules a NULL C.do fails this comparison, so those firms are left out too.
    model.setSqlFilterMain("C.do<>'D'"); // interne glob filtre
    model.setSqlOrder("firmanazov"); // default order pred zmenou
  }

  @Override
  protected void tableRowValues(TngTableRow r)
  {
    super.tableRowValues(r);
    // Any non-null value, whatever its content, gives the row the COLOR_NEAKTIVNA foreground.
    String neaktivna = (String)r.values[IDX_NEAKTIVNA];
    if (neaktivna != null)
      r.foregroundColor = Design.COLOR_NEAKTIVNA;
  }

  @Override
  protected boolean openFilter()
  {
    return PanelFirmaFilter.runModal(filter);
  }

  @Override
  protected String getFilter()
  {
    StringBuilder where = new StringBuilder();
    String value;

    // Each non-empty criterion adds one condition through andFilter; with none set the result is
    // an empty string.
    value = filter.getString(FILTER_NAZOV_KOD);
    if (value != null && value.length() != 0)
    {
      // Example: "12" matches a name containing 12 in any letter case, or a code such as "120.3"
      // that starts with 12.
      andFilter(where, Filter.or(Filter.containsInsensitive(SQL_NAZOV, value),
        Filter.startsWith(SQL_FIRMA_POBOCKA, value)));
    }
    value = filter.getString(FILTER_ICO);
    if (value != null && value.length() != 0)
    {
      andFilter(where, Filter.startsWith("C.ico", value));
    }
    value = filter.getString(FILTER_MESTO);
    if (value != null && value.length() != 0)
    {
      andFilter(where, Filter.containsInsensitive("F.mesto", value));
    }
    value = filter.getString(FILTER_TRASA);
    if (value != null && value.length() != 0)
    {
      andFilter(where, Filter.startsWith("F.trasa", value));
    }
    value = filter.getString(FILTER_ZASTUPCA);
    if (value != null && value.length() != 0)
    {
      andFilter(where, Filter.startsWith("F.obchzast", value));
    }
    
    return where.toString();
  }  
  
  // ---------------------------------------------------------------------------
  public static String runModal(String mainFilter)
  {
    try
    {
      PanelFirmaSelect panel = new PanelFirmaSelect();
      panel.setData(mainFilter);
      // Returns null on cancel or on an error shown by exceptionShow, and otherwise the code
      // stored by doSave.
      if (!WindowDialog.runModal(panel, 96))
        return null;
      return panel.selectedFirmaPobocka;
    }
    catch (Throwable e)
    { TngSwing.exceptionShow(e); }

    return null;
  }

}
