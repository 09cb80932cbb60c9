package panels.tables;

import design.Design;

import devices.Readers;
import devices.ReadersListener;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.SwingConstants;

import kasa.Barcode;
import kasa.KasaShare;
import kasa.StavyUtilities;
import kasa.VoucherCena;
import kasa.VoucherTovar;
import kasa.ZasobyInfo;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnSql;
import library.TngConnection;
import library.TngPrmTree;
import library.TngUtilities;

import panels.PanelDocuments;
import panels.PanelPicture;
import panels.PanelZasobyInfo;
import panels.buttons.ToolsButtonDefault;

import swing.Icons;
import swing.TngSwing;
import swing.table.TngTableModelSql;
import swing.table.TngTableRow;
import swing.table.TngVisualizer;
import swing.table.TngVisualizerCena;
import swing.table.TngVisualizerMnozstvo;
import swing.table.TngVisualizerPercent;

/** Panel pre vyhladavanie v cenniku (skladovych kartach). */
public class PanelCennikSelect extends PanelTableSelect implements ReadersListener
{
  /**
   * Quick toolbar buttons for the selected row: picture, documents and stock info. Each handler
   * reads the product code from IDX_KOD and returns at once when it is null or empty.
   */
  private ToolsButtonDefault jPicture = new ToolsButtonDefault();
  private ToolsButtonDefault jDocuments = new ToolsButtonDefault();
  private ToolsButtonDefault jZasoby = new ToolsButtonDefault();

  /**
   * Shared by every instance. openFilter stores the accepted filter object itself here, and the
   * constructor reuses that same object, so a later panel starts with the last accepted filter.
   */
  private static TngPrmTree filterLast = new TngPrmTree();

  /**
   * Set only by doSave and returned by getTovar, so it stays null until a selection has been
   * confirmed.
   */
  private String selectedTovar;
  /**
   * Price context set by setData and passed to VoucherCena.createJoin. mailTo is used only when
   * opening the documents dialog.
   */
  private String cenaCenskup;
  private String cenaFirma;
  private String cenaPobocka;
  private String mailTo;
  private Date cenaDatum;
  /**
   * Also gates tableRowValues, so no stock lookups run per row when it is false.
   */
  private boolean stavyEnabled; // ci je viditelna kolona na stavy


  public PanelCennikSelect(boolean selectableMode, boolean filterOnShow)
  {
    super(selectableMode, filterOnShow);
    // Both conditions must hold. Otherwise the panel keeps the filter it got from the superclass.
    if(isFilterOnShow() && KasaShare.config.pametatFilterCennika)
      filter = filterLast;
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
    // setData later replaces this title with the one built by createTitle.
    setTitle("?");
    jPicture.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        PanelCennikSelect.this.jPicture_actionPerformed();
      }
    });
    jPicture.setHitKey(KeyEvent.VK_O, InputEvent.ALT_MASK);
    jPicture.setIcon(Icons.getIcon("camera.png"));
    jPicture.setHorizontalAlignment(SwingConstants.CENTER);
    jDocuments.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        PanelCennikSelect.this.jDocuments_actionPerformed();
      }
    });
    jDocuments.setHitKey(KeyEvent.VK_U, InputEvent.ALT_MASK);
    jDocuments.setIcon(Icons.getIcon("documents.png"));
    jDocuments.setHorizontalAlignment(SwingConstants.CENTER);
    jZasoby.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        PanelCennikSelect.this.jZasobyInfo_actionPerformed();
      }
    });
    jZasoby.setHitKey(KeyEvent.VK_F3);
    jZasoby.setIcon(Icons.getIcon("zasoby.png"));
    jZasoby.setHorizontalAlignment(SwingConstants.CENTER);
    // Visibility is decided once, at construction, from ZasobyInfo.isEnabled().
    jZasoby.setVisible(ZasobyInfo.isEnabled());

    addQuickComponent(null, jPicture);
    addQuickComponent(null, jDocuments);
    addQuickComponent(null, jZasoby);
  }

  private void jPicture_actionPerformed()
  {
    String kod = getTable().getSelectedColumnValueAsString(IDX_KOD);
    if(kod == null || kod.length() == 0)
      return;
    String nazov = getTable().getSelectedColumnValueAsString(IDX_NAZOV);
    PanelPicture.runModal(kod, nazov);
  }


  private void jDocuments_actionPerformed()
  {
    String kod = getTable().getSelectedColumnValueAsString(IDX_KOD);
    if(kod == null || kod.length() == 0)
      return;
    String nazov = getTable().getSelectedColumnValueAsString(IDX_NAZOV);
    PanelDocuments.runModalShowDocuments(kod, nazov, mailTo);
  }

  private void jZasobyInfo_actionPerformed()
  {
    String kod = getTable().getSelectedColumnValueAsString(IDX_KOD);
    if(kod == null || kod.length() == 0)
      return;
    String nazov = getTable().getSelectedColumnValueAsString(IDX_NAZOV);
    String kategString = getTable().getSelectedColumnValueAsString(IDX_KATEGORIA);
    // An empty or missing category falls back to 'T' before the stock dialog opens.
    char kategoria = TngUtilities.strFirstChar(kategString, 'T');

    PanelZasobyInfo.runModal(kod, nazov, kategoria);
  }




// ----------------------------------------------------------------------

  private BigDecimal[] stavy = new BigDecimal[2];

  // column idx...
  private static final int IDX_KOD = 0;
  /**
   * Each index is chained to the previous one, so inserting a column shifts every later index. The
   * array built in tableInitialize must be filled in the same order.
   */
  private static final int IDX_NAZOV = IDX_KOD + 1;
  private static final int IDX_TOVSKUP = IDX_NAZOV + 1;
  private static final int IDX_STAV = IDX_TOVSKUP + 1;
  private static final int IDX_STAV_VOSKLAD = IDX_STAV + 1;

  private static final int IDX_CENA = IDX_STAV_VOSKLAD + 1;
  private static final int IDX_AKCIA = IDX_CENA + 1;
  private static final int IDX_ZLAVA = IDX_AKCIA + 1;
  private static final int IDX_ZL_CENA = IDX_ZLAVA + 1;
  private static final int IDX_ZL_TYP = IDX_ZL_CENA + 1;
  private static final int IDX_SADZBA = IDX_ZL_TYP + 1;

  private static final int IDX_EAN = IDX_SADZBA + 1;
  private static final int IDX_MJ = IDX_EAN + 1;
  private static final int IDX_OBAL = IDX_MJ + 1;
  private static final int IDX_CELE = IDX_OBAL + 1;
  private static final int IDX_KATEGORIA = IDX_CELE + 1;
  private static final int IDX_VYRCISLO = IDX_KATEGORIA + 1;

  /**
   * Evaluates to 17, the size of the column array (indexes 0 to 16).
   */
  private static final int COLUMNS = IDX_VYRCISLO + 1;


  // filter keys
  public static final String FILTER_KOD = "Kod";
  public static final String FILTER_NAZOV = "Nazov";
  public static final String FILTER_TOVSKUP = "Tovskup";
  public static final String FILTER_EAN = "Ean";
  public static final String FILTER_KATEGORIA = "Kategoria";
  /**
   * Stored as booleans next to the value keys by the setLocked* methods. getFilter itself does not
   * read them.
   */
  public static final String FILTER_TOVSKUP_LOCK = "TovskupLock";
  public static final String FILTER_KATEGORIA_LOCK = "KategoriaLock";

  // ----------------------------------------------------------------------

  private String createTitle(String title, String censkup, String firma)
  {
    // The price-group part is added only when cenaCenskup is non-empty. setData assigns that field
    // just before calling this method. The firm part depends on the firma argument.
    String h = title;
    if(!TngUtilities.isEmpty(cenaCenskup))
      h += ", " + Nat.x("cenová skupina: %1", censkup);
    if(!TngUtilities.isEmpty(firma))
      h += ", " + Nat.x("firma: %1", firma);
    return h;
  }

  public String getTovar()
  {
    return selectedTovar;
  }

  public void setData(TngConnection connection, String censkup, boolean showStavZasob, String title)
  {
    // Short form with no price date, firm, branch or mail address; all of these are passed as
    // null.
    setData(connection, censkup, null, null, null, showStavZasob, null, title);
  }

  public void setData(TngConnection connection, String censkup, Date datum, String firma, String pobocka, boolean showStavZasob, String mailTo, String title)
  {
    cenaCenskup = censkup;
    cenaDatum = datum;
    cenaFirma = firma;
    cenaPobocka = pobocka;
    this.mailTo = mailTo;
    // Stock columns appear only when the caller asks for them and StavyUtilities reports that
    // stock can be calculated.
    stavyEnabled = showStavZasob && StavyUtilities.canCalcStavy();

    // The firm and branch are joined by TngUtilities.strExt with "." before the title is built.
    String h = createTitle(title, censkup, TngUtilities.strExt(firma, ".", pobocka));
    setTitle(h);

    TngTableModelSql tm = getTableModel();

    String cenyJoin = VoucherCena.createJoin(cenaCenskup, cenaDatum, cenaFirma, cenaPobocka);
    // Adds the barcode marked as main (hlavny not null) so the Čiarový kód column has a value to
    // show.
    String barcodeJoin = "LEFT JOIN TOVBARCODE B ON B.kod=T.xx AND B.hlavny IS NOT NULL";

    tm.setSqlTable("tovary T");
    tm.setSqlJoins(TngUtilities.strExt(cenyJoin, "\n", barcodeJoin));

    // Inactive products (neaktivna set) are always excluded, and rows are sorted by product code.
    tm.setSqlFilterMain("T.neaktivna IS NULL");
    tm.setSqlOrder("T.xx");
    tm.setConnection(connection);

    // bez cenovej skupiny sa stlpce s cenami skryju
    TngColumn[] c = tm.getColumns();
    // Without a price group, all six price, discount and VAT columns are hidden. The price join is
    // still built from the null values.
    if(censkup == null)
    {
      c[IDX_CENA].setHiddenSys();
      c[IDX_AKCIA].setHiddenSys();
      c[IDX_ZLAVA].setHiddenSys();
      c[IDX_ZL_CENA].setHiddenSys();
      c[IDX_ZL_TYP].setHiddenSys();
      c[IDX_SADZBA].setHiddenSys();
    }
    if(!stavyEnabled) // skryjeme stav zasob, ak sa nerata
    {
      c[IDX_STAV].setHiddenSys();
    }
    // The large-warehouse column needs both stock calculation and a large-warehouse setup.
    // Otherwise it stays hidden even when own stock is shown.
    if(!stavyEnabled || !StavyUtilities.isVelkosklad())
    {
      c[IDX_STAV_VOSKLAD].setHiddenSys();
    }
  }


  /** nastavi filter tovaru podla zadaneho retazca.<br>
      #ciarovy kod - nastavi filter EAN,
      bezny kod - nastavi filter Kod
    */
  public void setFilterKodOrEan(String kodOrEanFilter)
  {
    // A null argument leaves the filter unchanged. Any other value overwrites only one key, EAN or
    // Kod, and leaves the other keys as they were.
    if(kodOrEanFilter == null)
      return;
    if(kodOrEanFilter.startsWith("#"))
    {
      // For example, "#123" puts the text after the leading '#' into the EAN filter, while "123"
      // goes to the Kod filter.
      String barcode = TngUtilities.strCut(kodOrEanFilter, "#".length());
      filter.setString(FILTER_EAN, barcode);
    }
      else
      filter.setString(FILTER_KOD, kodOrEanFilter);
  }

  public void setLockedFilterObaly()
  {
    // Restricts the list to packaging items and stores a lock flag beside the value in the same
    // filter tree.
    filter.setString(FILTER_KATEGORIA, VoucherTovar.TEXT_OBAL);
    filter.setBoolean(FILTER_KATEGORIA_LOCK, true);
  }

  public void setLockedFilterTovskup(String tovskup)
  {
    filter.setString(FILTER_TOVSKUP, tovskup);
    filter.setBoolean(FILTER_TOVSKUP_LOCK, true);
  }

  public void setFilterEan(String ean)
  {
    // An empty or null EAN leaves any existing EAN filter in place.
    if(!TngUtilities.isEmpty(ean))
      filter.setString(FILTER_EAN, ean);
  }

  @Override
  public boolean doSave() throws Exception
  {
    // The code is taken from the selected row. With no selection, the msgNovalid result is
    // returned and selectedTovar keeps the null or empty value.
    selectedTovar = getTable().getSelectedColumnValueAsString(IDX_KOD);
    if(selectedTovar == null || selectedTovar.length() == 0)
      return TngSwing.msgNovalid(Nat.x("Nie je zvolený žiaden tovar"));
    return true;
  }

  // ----------------------------------------------------------------------

  @Override
  public void tableInitialize()
  {
    // Builds the columns in the order of the IDX constants. STAV and STAV_VOSKLAD are plain
    // columns with no SQL and are filled by tableRowValues.
    super.tableInitialize();
    TngTableModelSql tm = getTableModel();

    // ----------------------------------------------------------------------

    TngColumn[] c = new TngColumn[COLUMNS];

    c[IDX_KOD] = new TngColumnSql(Nat.x("Kód"), "T.xx");
    c[IDX_NAZOV] = new TngColumnSql(Nat.x("Názov"), "T.nazov");
    c[IDX_TOVSKUP] = new TngColumnSql(Nat.x("Tovskup"), "T.druh");
    // The stock value is shown in the warning colour unless it is a positive BigDecimal. Zero,
    // negative, missing values and error text stay highlighted: 5 renders normally, 0 or an
    // exception string renders in warning colour.
    c[IDX_STAV] = new TngColumn(Nat.x("Stav"), new TngVisualizerMnozstvo())
    {
      @Override
      public void prepareRender()
      {
        super.prepareRender();
        foregroundColor = Design.COLOR_WARNING;
        if(renderValue instanceof BigDecimal)
        {
          BigDecimal stav = (BigDecimal)renderValue;
          if(stav.signum() > 0)
            foregroundColor = null;
        }
      }
    };
    // The large-warehouse stock always renders in gray, whatever its value.
    c[IDX_STAV_VOSKLAD] = new TngColumn(Nat.x("Veľkosklad"), new TngVisualizerMnozstvo());
    c[IDX_STAV_VOSKLAD].foregroundColor = Color.GRAY;
    // ceny / zlavy...
    c[IDX_CENA] = new TngColumnSql(Nat.x("Cena"), "C.cm_sdph", new TngVisualizerCena());
    c[IDX_AKCIA] = new TngColumnSql(Nat.x("Akcia"), "C.akcia");
    c[IDX_ZLAVA] = new TngColumnSql(Nat.x("Zľ.tov."), "C.zl_t", new TngVisualizerPercent());
    // A computed SQL expression aliased zl_cena, not a plain column. See
    // createSqlExpressionForCenaZlavnena.
    c[IDX_ZL_CENA] = new TngColumnSql(Nat.x("Zľ.cena"), "zl_cena", createSqlExpressionForCenaZlavnena(), new TngVisualizerCena());
    c[IDX_ZL_TYP] = new TngColumnSql(Nat.x("Zľ.typ"), "C.zl_typ", new TngVisualizer(0));
    c[IDX_SADZBA] = new TngColumnSql(Nat.x("Dph"), "C.sadzba_dph", new TngVisualizerPercent());
    c[IDX_EAN] = new TngColumnSql(Nat.x("Čiarový kód"), "B.barcode");

    // ciselniky ...
    c[IDX_MJ] = new TngColumnSql(Nat.x("Mj"), "T.mj");
    c[IDX_OBAL] = new TngColumnSql(Nat.x("Obal"), "T.obal", new TngVisualizer(0));
    c[IDX_CELE] = new TngColumnSql(Nat.x("Celé"), "T.mjcele", new TngVisualizer(0));
    c[IDX_KATEGORIA] = new TngColumnSql(Nat.x("Kat."), "T.kategoria", new TngVisualizer(0));
    c[IDX_VYRCISLO] = new TngColumnSql(Nat.x("Výr."), "T.vyrcislo", new TngVisualizer(0));

    tm.setColumns(c);
  }

  private String createSqlExpressionForCenaZlavnena()
  {
    // C.cm_sdph+C.zl_t is non-null only when both operands are non-null. Example: with cm_sdph
    // 10.00, zl_t 15 and 2 decimals, ROUND(10.00*(1-15/100),2) gives 8.50. With zl_t 0 or NULL the
    // result is 10.00.
    int zaokr = KasaShare.config.zlavnenaCenaDesatiny;
    // bez zlavy (NULL alebo 0) sa pouzije povodna cena
    return "(CASE WHEN C.cm_sdph+C.zl_t IS NOT NULL AND C.zl_t<>0 THEN ROUND(C.cm_sdph*(1-C.zl_t/100)," + zaokr + ") ELSE C.cm_sdph END)";
  }

  /** doplni do riadku stavy zasob */
  @Override
  protected void tableRowValues(TngTableRow r)
  {
    // Skipped when stock is disabled or the row has no code, so those cells keep whatever the
    // query put there.
    if(!stavyEnabled || r.values[0]==null)
      return;
    try
    {
      String tovar = r.values[IDX_KOD].toString();
      // A missing category is passed to findStavy as '?'.
      char kategoria = TngUtilities.strFirstChar((String)r.values[IDX_KATEGORIA], '?');
      // findStavy fills the shared two-element stavy array: index 0 is own stock, index 1 is
      // large-warehouse stock. It is reused for every row, and its elements are copied into the
      // row right after.
      StavyUtilities.findStavy(tovar, kategoria, stavy);
      r.values[IDX_STAV] = stavy[0]; // stav na vlastnom sklade
      r.values[IDX_STAV_VOSKLAD] = stavy[1]; // stav na velkom sklade
    }
    catch(Throwable e)
    {
      // chyba sa zobrazi v stlpci stavu
      r.values[IDX_STAV] = e.toString();
    }
  }

  @Override
  protected boolean openFilter()
  {
    // A cancelled dialog returns false and leaves filterLast untouched. The dialog edits the same
    // filter tree in place.
    if(!PanelCennikFilter.runModal(filter))
      return false;

    // Only panels that filter on show publish their filter for the next instance to reuse.
    if(isFilterOnShow())
      filterLast = filter;

    return true;
  }

  // device listener ------------------------------------------------------

  @Override
  public void codeReaded(Object device, String code, int type)
  {
    // Only type 0 codes are used as product barcodes. Any other type shows the unused-code
    // message.
    if(type == 0)
    {
      // Clearing removes every key, including the lock flags, so a scan replaces all previous
      // conditions with the single EAN condition before the refresh.
      filter.clear();
      filter.setString(FILTER_EAN, Barcode.getGtinSafe(code));
      tableRefresh();
    }
    else
      Readers.showMsgUnusedCode(code);
  }

  @Override
  protected String getFilter()
  {
    // Each non-empty key adds one condition through andFilter. Code and product group match as
    // prefixes, and the name matches case-insensitively against either nazov or nazovplu.
    StringBuilder h = new StringBuilder();
    String p;

    p = filter.getString(FILTER_KOD);
    if(p != null && p.length() != 0)
      andFilter(h, Filter.startsWith("T.xx", p));

    p = filter.getString(FILTER_NAZOV);
    if(p != null && p.length() != 0)
      andFilter(h, "(" + Filter.containsInsensitive("T.nazov", p) + " or " + Filter.containsInsensitive("T.nazovplu", p) + ")");

    p = filter.getString(FILTER_TOVSKUP);
    if(p != null && p.length() != 0)
      andFilter(h, Filter.startsWith("T.druh", p));

    p = filter.getString(FILTER_EAN);
    // The EAN condition is built by Barcode.filterEanStarts, using T.xx as the column argument.
    if(p != null && p.length() != 0)
      andFilter(h, Barcode.filterEanStarts(p, "T.xx"));

    // Passed on every call, even when the category key is unset; VoucherTovar.filterKategoria
    // decides what a null category adds.
    andFilter(h, VoucherTovar.filterKategoria("T.", filter.getString(FILTER_KATEGORIA)));
    return h.toString();
  }

}
