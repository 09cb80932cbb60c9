/*
 * Loads a delivery note through the API: the header comes from the skldocs_view view together with
 * its firm from the local database, and the rows come from skldoc_view as VoucherItem objects
 * priced with and without VAT. load must run before loadRows, because the rows are filtered by the
 * header's xx.
 */
package plugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kasa.Firma;
import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.VoucherItem;
import kasa.VoucherTovar;

import library.Filter;
import library.Nat;
import library.TngUtilities;
import library.api.Api;
import library.api.ApiSql;
import library.api.RecordProcess;
import library.api.Values;

import swing.TngMsgException;

public class DodaciList
{
  /**
   * True only after load has found a header row.
   */
  public boolean exists;
  public String xx;
  public Date    datum;
  public String  cislo;
  public String  firmaPobocka;
  public BigDecimal sumabdph;
  public String  popis;
  public String  xp;
  public String  ddxx;
  public Firma   firma = new Firma();

  public String getDoklad()
  {
    return cislo+" "+ TngUtilities.dateToStr(datum);
  }

  /**
   * Resets every field and clears the firm, so a reused object keeps nothing from an earlier load.
   */
  public void init()
  {
    exists = false;
    xx = null;
    datum = null;
    cislo = null;
    firmaPobocka = null;
    sumabdph = null;
    popis = null;
    xp = null;
    ddxx = null;
    firma.clear();
  }

  public void load(Api api,String xx) throws Exception
  {
    init();
    // xx is kept even when no row is found; exists then stays false.
    this.xx = xx;
    HashMap<String,String> parameters = new HashMap<>();
    parameters.put("name",   "skldocs_view");
    parameters.put("folder", "pckasa");
    parameters.put("filter", Filter.equals("xx",xx));
    parameters.put("order",  "xx");
    Values values = ApiSql.selectOneRow(api,parameters);
    if (values == null) return;
    datum        = values.getDateOnlyNotNull("datum");
    cislo        = values.getStrNotNull("cislo");
    firmaPobocka = values.getStrNotNull("firmapobocka");
    sumabdph     = values.getNumberNotNull("sumabdph");
    popis        = TngUtilities.strCrLf2Lf(values.getStrCanNull("popis"));
    xp           = values.getStrCanNull("xp");
    ddxx         = values.getStrCanNull("ddxx");
    exists = true;
    // firma
    if (!TngUtilities.isEmpty(firmaPobocka)) firma.load(KasaShare.connectionLocal,firmaPobocka);
  }
  
  public List<VoucherItem> loadRows(Api api) throws Exception
  {
    List<VoucherItem> rows = new ArrayList<>();
    // Called once per row. It loads the goods item by kod from the local database, sets the prices
    // with and without VAT from the view with no discount, and computes both sums from price and
    // quantity.
    RecordProcess r = (count,row,values) ->
    {
      String     kod      = values.getStrNotNull("kod");
      String     znazov   = values.getStrCanNull("znazov");
      BigDecimal mn       = values.getNumberNotNull("mn");
      String     censkup  = values.getStrNotNull("censkup");
      BigDecimal cenaSdph = values.getNumberNotNull("cenasdph");
      BigDecimal cenaBdph = values.getNumberNotNull("cenabdph");
      BigDecimal sadzbaDph = values.getNumberNotNull("sadzbadph");
      // Uses the first character of flgdphfiskal, with 'A' as the fallback argument.
      char flgDph = TngUtilities.strFirstChar(values.getStrNotNull("flgdphfiskal"),'A');
      VoucherTovar tovar = new VoucherTovar();
      tovar.load(KasaShare.connectionLocal,kod);
      VoucherItem vi = new VoucherItem(tovar,mn,censkup);
      vi.znazov       = znazov;
      // A VAT rate that fails verifyTax throws TngMsgException, which makes loadRows fail.
      if (!FiskalUtilities.verifyTax(sadzbaDph)) throw new TngMsgException(Nat.x("Položka %1 má nepovolenú sadzbu DPH %2%",vi.toString(),sadzbaDph));
      vi.censkup      = censkup;
      vi.flgDph       = flgDph;
      vi.sadzbaDph    = sadzbaDph;
      vi.zlavaTyp     = 'A';
      vi.zlava        = null;
      vi.cena_t       = cenaSdph;
      vi.cena         = cenaSdph;
      vi.suma         = KasaUtilities.calcSumaItem(cenaSdph, mn);
      vi.cena_tBezDph = cenaBdph;
      vi.cenaBezDph   = cenaBdph;
      vi.sumaBezDph   = KasaUtilities.calcSumaItem(cenaBdph, mn);
      vi.adjust();
      rows.add(vi);
    };
    HashMap<String,String> parameters = new HashMap<>();
    parameters.put("name",    "skldoc_view");
    parameters.put("folder",  "pckasa");
    // The country parameter follows the configuration: CZ when isCzech, otherwise SK.
    parameters.put("country", Czech.isCzech() ? "CZ" : "SK" );
    parameters.put("filter",  Filter.equals("R.xh",xx));
    parameters.put("order",   "R.xn");
    ApiSql.select(api,parameters,r);
    return rows;
  }
}
