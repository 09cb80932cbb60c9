/*
 * Lists the delivery notes of a customer's company and returns the one the user confirms, or null.
 * runModal builds the panel and calls setData, which fixes the server script, the base SQL
 * condition and a default date filter of one month back. getFilter adds the user's filter values
 * on top of that condition. The user can pick a table row or scan an SKL document barcode. Both
 * ways go through PanelDodaciListView.runModal, so the chosen note is confirmed there before
 * selectedDl is set.
 */
package panels.tables;

import design.Design;

import devices.ReadersListener;

import java.math.BigDecimal;
import java.util.Date;

import kasa.BarcodeDocument;
import kasa.Firma;
import kasa.KasaUtilities;
import kasa.WindowDialog;
import kasa.Zakaznik;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnApi;
import library.TngUtilities;
import library.api.Api;

import plugin.DodaciList;

import swing.TngSwing;
import swing.table.TngTableModelApi;
import swing.table.TngVisualizerCena;
import swing.table.TngVisualizerDate;

public class PanelDodaciListSelect extends PanelTableSelectApi implements ReadersListener
{
  /**
   * Column indexes into the array built in tableInitialize; COLUMNS must stay one above the
   * highest index.
   */
  private static final int IDX_XX = 0;
  private static final int IDX_DATUM = 1;
  private static final int IDX_CISLO = 2;
  private static final int IDX_SUMABDPH = 3;
  private static final int IDX_POPIS = 4;
  private static final int ISX_XP = 5;  //pobočka
  private static final int COLUMNS = 6;

  public static final String FILTER_DRUHDOK = "Druhdok";
  public static final String FILTER_CDOK = "Cdok";
  public static final String FILTER_DATUM_OD = "DatumOd";

  private Zakaznik zakaznik;
  /**
   * Result of the dialog, set either by a barcode scan or by doSave from the selected row.
   */
  private DodaciList selectedDl;

  private PanelDodaciListSelect() throws Exception
  {
    super(true, false);
    jbInit();
  }

  private void jbInit() throws Exception
  {
    setTitle("?");
  }

  @Override
  public void tableInitialize()
  {
    super.tableInitialize();
    TngColumn[] c = new TngColumn[COLUMNS];
    c[IDX_XX] = new TngColumnApi(Nat.nox("xx"), "xx").setHiddenSys();
    c[IDX_DATUM] = new TngColumnApi(Nat.x("Dátum"), "datum", 2, new TngVisualizerDate());
    c[IDX_CISLO] = new TngColumnApi(Nat.x("Dodací list"), "cislo");
    c[IDX_SUMABDPH] = new TngColumnApi(Nat.x("Suma bez DPH"), "sumabdph", 4, new TngVisualizerCena())
    {
      @Override
      public void prepareRender()
      {
        super.prepareRender();
        // Reset on every render, because the color is only set conditionally and a warning from an
        // earlier cell would otherwise stay.
        foregroundColor = null;
        BigDecimal suma = (BigDecimal)renderValue;
        // Sums that are missing, zero or negative are shown in the warning color.
        if (suma == null || suma.signum() <= 0)
          foregroundColor = Design.COLOR_WARNING;
      }
    };
    c[IDX_POPIS] = new TngColumnApi(Nat.x("Popis"), "popis");
    c[ISX_XP] = new TngColumnApi(Nat.x("Pobočka"), "xp");
    getTableModel().setColumns(c);
  }

  @Override
  protected boolean openFilter()
  {
    return PanelDodaciListFilter.runModal(filter);
  }

  @Override
  protected String getFilter()
  {
    // Each non-empty filter value adds one condition through andFilter; with no values the result
    // is an empty string.
    StringBuilder h = new StringBuilder();
    String p;
    p = filter.getString(FILTER_DRUHDOK);
    if (p != null && p.length() != 0)
      andFilter(h, Filter.startsWith("druhdok", p));
    p = filter.getString(FILTER_CDOK);
    if (p != null && p.length() != 0)
      andFilter(h, Filter.equals("cdok", p));

    p = filter.getString(FILTER_DATUM_OD);
    // Single quotes are doubled so the date stays inside one SQL string literal.
    if (p != null && p.length() != 0)
      andFilter(h, "datum>='" + p.replace("'", "''") + "'");

    return h.toString();
  }

  @Override
  public void codeReaded(Object device, String code, int type)
  {
    // Only type 0 is treated as a document barcode; other types, and barcodes not from the SKL
    // module, fall through to the warning.
    if (type == 0)
    {
      BarcodeDocument bd = BarcodeDocument.createFromBarcode(code);
      if (bd != null && bd.isModuleSkl())
      {
        DodaciList dl = PanelDodaciListView.runModal(bd.id);
        if (dl != null)
        {
          // Setting selectedDl before dlgOkAction makes doSave accept at once, without opening the
          // view a second time.
          selectedDl = dl;
          dlgOkAction();
        }
        // A note that is not found, or is closed in the view without confirming, leaves this
        // dialog open.
        return;
      }
    }
    TngSwing.msgWarning(Nat.x("V tomto okne je možné použiť len čiarový kód dokumentu SKL"));
  }

  @Override
  public boolean doSave() throws Exception
  {
    if (selectedDl != null)
      return true;

    String selectedXx = getTable().getSelectedColumnValueAsString(IDX_XX);
    if (TngUtilities.isEmpty(selectedXx))
      return TngSwing.msgNovalid(Nat.x("Nie je zvolený žiaden dodací list"));

    // Only rows confirmed in the view dialog are accepted; cancelling there keeps this dialog
    // open.
    selectedDl = PanelDodaciListView.runModal(selectedXx);
    return selectedDl != null;
  }

  private void setData(Zakaznik zakaznik, Api api)
  {
    this.zakaznik = zakaznik;
    // Default date filter is one month before today; the user can change it through openFilter.
    Date dateFrom = TngUtilities.dateAddMonths(new Date(), -1);  //1 mesiac dozadu
    filter.setString(FILTER_DATUM_OD, TngUtilities.dateToStr(dateFrom));

    Firma firma = zakaznik.odberatel;
    setTitle(Nat.x("Dodacie listy firmy %1", firma.toString()));

    TngTableModelApi tm = getTableModel();
    tm.setApi(api);
    tm.setScript("skldocs_view");
    tm.setFolder("pckasa");
    // Fixed condition added to every query: category D, no linked tax document (ddxx) and matching
    // company.
    tm.setSqlFilterMain("ddtyp IS NULL AND ddxx IS NULL AND kategoria='D' AND " + Filter.equals("firma", firma.firma));
    tm.setSqlOrder("datum,cislo");
  }

  public static DodaciList runModal(Zakaznik zakaznik)
  {
    try
    {
      Api api = KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné zobraziť dodacie listy"));

      PanelDodaciListSelect p = new PanelDodaciListSelect();
      p.setData(zakaznik, api);
      if (!WindowDialog.runModal(p, 96))
        return null;

      return p.selectedDl;
    }
    catch (Throwable e)
    {
      TngSwing.exceptionShow(e);
      return null;
    }
  }
}
