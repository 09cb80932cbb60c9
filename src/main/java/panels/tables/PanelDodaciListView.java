/*
 * Shows the item rows of one delivery note under a header panel and returns that note once the
 * user confirms it. runModal loads the note through loadDl, and setData points the table model at
 * that note's rows and refreshes the header. Scanning another SKL barcode replaces the displayed
 * note, so the note returned can differ from the one opened. doSave refuses a note that already
 * has a tax document (ddxx set).
 */
package panels.tables;

import devices.ReadersListener;

import java.util.HashMap;

import kasa.BarcodeDocument;
import kasa.KasaUtilities;
import kasa.WindowDialog;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnApi;
import library.api.Api;

import plugin.Czech;
import plugin.DodaciList;

import swing.TngSwing;
import swing.table.TngTableModelApi;
import swing.table.TngVisualizer;
import swing.table.TngVisualizerCena;
import swing.table.TngVisualizerMnozstvo;
import swing.table.TngVisualizerPercent;

public class PanelDodaciListView extends PanelTableSelectApi implements ReadersListener
{
  private PanelDodaciListHeader panelHeader = new PanelDodaciListHeader();

  private static final int IDX_XX = 0;
  private static final int IDX_KOD = 1;
  private static final int IDX_NAZOV = 2;
  private static final int IDX_MN = 3;
  private static final int IDX_MJ = 4;
  private static final int IDX_CENABDPH = 5;
  private static final int IDX_CENASDPH = 6;
  private static final int IDX_SADZBA = 7;
  private static final int IDX_FLG_DPH = 8;
  private static final int COLUMNS = 9;

  /**
   * Kept so that a barcode scan can load a new note through the same connection.
   */
  private Api api;
  private DodaciList dl;

  private PanelDodaciListView() throws Exception
  {
    super(true, false);
    jbInit();
  }

  private void jbInit() throws Exception
  {
    setTitle(Nat.x("Dodací list"));
    setFilterVisible(false);
    addInfoComponent(panelHeader);
  }

  @Override
  public void tableInitialize()
  {
    super.tableInitialize();
    TngColumn[] c = new TngColumn[COLUMNS];
    c[IDX_XX] = new TngColumnApi(Nat.x("Kód"), "xx").setHiddenSys();
    c[IDX_KOD] = new TngColumnApi(Nat.x("Kód"), "kod");
    c[IDX_NAZOV] = new TngColumnApi(Nat.x("Názov"), "nazov");
    c[IDX_MN] = new TngColumnApi(Nat.x("Množstvo"), "mn", 4, new TngVisualizerMnozstvo());
    c[IDX_MJ] = new TngColumnApi(Nat.x("Mj"), "mj");
    c[IDX_CENABDPH] = new TngColumnApi(Nat.x("Cena bez DPH"), "cenabdph", 4, new TngVisualizerCena());
    c[IDX_CENASDPH] = new TngColumnApi(Nat.x("Cena s DPH"), "cenasdph", 4, new TngVisualizerCena());
    c[IDX_SADZBA] = new TngColumnApi(Nat.x("Dph"), "sadzbadph", 4, new TngVisualizerPercent());
    c[IDX_FLG_DPH] = new TngColumnApi(Nat.x("Režim Dph"), "flgdphfiskal", new TngVisualizer(0));
    getTableModel().setColumns(c);
  }

  @Override
  public void codeReaded(Object device, String code, int type)
  {
    if (type == 0)
    {
      BarcodeDocument bd = BarcodeDocument.createFromBarcode(code);
      if (bd != null && bd.isModuleSkl())
      {
        DodaciList dl = loadDl(api, bd.id);
        if (dl != null)
        {
          // The header is hidden while setData refreshes it and shown again afterwards.
          // tableRefresh then reloads the rows for the new note.
          panelHeader.setVisible(false);
          setData(api, dl);
          panelHeader.setVisible(true);
          tableRefresh();
        }
        // If the scanned note is not found, loadDl has already warned and the current note stays
        // displayed.
        return;
      }
    }
    TngSwing.msgWarning(Nat.x("V tomto okne je možné použiť len čiarový kód dokumentu SKL"));
  }

  @Override
  public boolean doSave() throws Exception
  {
    // This check uses dl, which after a scan is the scanned note rather than the one first opened.
    if (dl.ddxx != null)
      return TngSwing.msgNovalid(Nat.x("Dodací list už má daňový doklad"));

    return true;
  }

  private void setData(Api api, DodaciList dl)
  {
    this.api = api;
    this.dl = dl;
    panelHeader.refreshHeader(dl);

    TngTableModelApi tm = getTableModel();
    tm.setApi(api);
    tm.setScript("skldoc_view");
    tm.setFolder("pckasa");
    // Only rows whose header key R.xh equals the note's xx, in R.xn order.
    tm.setSqlFilterMain(Filter.equals("R.xh", dl.xx));
    tm.setSqlOrder("R.xn");

    HashMap<String, String> paramsExt = new HashMap<>();
    // Passed to the server script as the country parameter, CZ or SK by the current setting.
    paramsExt.put("country", Czech.isCzech() ? "CZ" : "SK");
    tm.setParamsExt(paramsExt);
  }

  public static DodaciList runModal(String sklXx)
  {
    try
    {
      Api api = KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné zobraziť dodací list"));
      DodaciList dl = loadDl(api, sklXx);
      if (dl == null)
        return null;

      PanelDodaciListView p = new PanelDodaciListView();
      p.setData(api, dl);
      if (WindowDialog.runModal(p, 96))
        return p.dl;

      return null;
    }
    catch (Throwable e)
    {
      TngSwing.exceptionShow(e);
      return null;
    }
  }

  /**
   * Returns the note only if it exists. It shows a warning or the exception and returns null
   * otherwise, so callers only have to test for null.
   */
  private static DodaciList loadDl(Api api, String sklXx)
  {
    try
    {
      DodaciList dl = new DodaciList();
      dl.load(api, sklXx);
      if (dl.exists)
        return dl;

      TngSwing.msgWarning(Nat.x("Dodací list neexistuje"));
      return null;
    }
    catch (Throwable e)
    {
      TngSwing.exceptionShow(e);
      return null;
    }
  }
}
