/*
 * Holds the FOOD module settings in public static fields and the logic that ties a voucher to a
 * food card. It picks price groups and meal subsidies per item, checks the card's daily and
 * monthly limits, and builds the card text for receipts and the customer display. It also creates
 * the remote credit or payment transaction and stores its id back into the local document header.
 * In basket mode it mirrors voucher lines through the shared master table fo_kosik: changeCard
 * loads the open rows, saveKosik inserts the rows added locally, changeFlagZmazanyInKosik toggles
 * deletion and closeKosikRows closes them. Callers must set enabled, kosikMode and the other
 * settings before use, because every predicate reads them directly.
 */
package plugin;

import devices.FiskalPay;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import kasa.DokladBuilder;
import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.PlatbaDruh;
import kasa.Pokladnik;
import kasa.Voucher;
import kasa.VoucherItem;
import kasa.VoucherItemGroup;
import kasa.VoucherPlatba;
import kasa.VoucherTovar;
import kasa.WindowDialog;

import library.Nat;
import library.TngConnection;
import library.TngUtilities;
import library.api.Api;
import library.api.ApiFood;
import library.api.DataMeal;
import library.api.DataMenuRow;

import panels.plugin.PanelFoodCard;

import swing.TngSwing;

/**
 * FOOD - predaj na karty stravníkov s dotáciou jedla, dobíjanie kreditu
 * a výdaj do košíka.
 */
public final class Food
{
  public static final String KREDIT_NAZOV_DEF = Nat.x("Dobitie kreditu");

  /**
   * Values of kreditPredaj; isPredajNefiskalny treats a debet card sale as non-fiscal only for
   * KREDIT_PREDAJ_UCTENKA.
   */
  public static final int KREDIT_PREDAJ_VKLAD = 0;
  public static final int KREDIT_PREDAJ_UCTENKA = 1;
  /**
   * Values of kosikMode; the isKosik* predicates also require enabled, so a set mode has no effect
   * while the module is off.
   */
  public static final int KOSIK_MODE_NONE = 0;
  public static final int KOSIK_MODE_VYDAJ = 1;
  public static final int KOSIK_MODE_ZUCTOVANIE = 2;
  /**
   * Values of displejKarta read by displejKartaLine1 and displejKartaLine2; DISPLEJ_KARTA_NONE
   * makes both return null.
   */
  public static final int DISPLEJ_KARTA_NONE = 0;
  public static final int DISPLEJ_KARTA_STAV = 1;
  public static final int DISPLEJ_KARTA_STAV_MENO = 2;
  /**
   * Values of tlacKarta read by getCardOscOrName; any value other than MENO or OSC_MENO prints the
   * osc.
   */
  public static final int TLAC_KARTA_OSC = 0;
  public static final int TLAC_KARTA_MENO = 1;
  public static final int TLAC_KARTA_OSC_MENO = 2;

  /**
   * Master switch: while false, isKosikNone returns true and isKosikVydaj, isKosikZuctovanie and
   * canMenu return false.
   */
  public static boolean enabled;

  public static int kreditPredaj;
  public static String kreditNazov;
  public static BigDecimal kreditCenaJedn;
  public static BigDecimal kreditSadzbaDph;

  public static int kosikMode;

  public static int displejKarta;

  public static int tlacKarta;
  public static int vytlackyDebet;

  /**
   * Canteen identifier passed to the menu API calls; canMenu requires it to be non-empty.
   */
  public static String jedalen;

  private Food() { }

  public static boolean isEnabled()
  {
    return enabled;
  }

  public static boolean isKosikNone()
  {
    return !enabled || (Food.kosikMode == KOSIK_MODE_NONE);
  }

  public static boolean isKosikVydaj()
  {
    return enabled && (Food.kosikMode == KOSIK_MODE_VYDAJ);
  }

  public static boolean isKosikZuctovanie()
  {
    return enabled && (Food.kosikMode == KOSIK_MODE_ZUCTOVANIE);
  }

  public static boolean canMenu()
  {
    return enabled && !TngUtilities.isEmpty(jedalen);
  }

  /**
   * Only shows warnings and changes no state; each failing condition produces its own message, so
   * several can appear in a row.
   */
  public static void checkConfig()
  {
    if (!enabled)
      return;
    if (!KasaShare.isApi())
      TngSwing.msgWarning(Nat.x("Pokladnica má aktívny modul FOOD, ale nie je nastavené pripojenie na centrálu"));
    if (!KasaShare.readers.isAnyReader())
      TngSwing.msgWarning(Nat.x("Pokladnica má aktívny modul FOOD, ale nie je nastavený skener čipových kariet ani čítačka čiarových kódov"));
    if (KasaShare.config.zaciatokPredaja == 2)
      TngSwing.msgWarning(Nat.x("Pokladnica má aktívny modul FOOD, zadanie firmy na začiatku dokladu nebude funkčné"));
    if ((Food.kosikMode != KOSIK_MODE_NONE) && !KasaShare.isMaster())
      TngSwing.msgWarning(Nat.x("Pokladnica má aktívny modul FOOD s košíkovým predajom, ale nie je nastavené pripojenie pre košíkový predaj"));
    if ((Food.kosikMode != KOSIK_MODE_NONE) && (KasaShare.config.otvoreneUcty != 0))
      TngSwing.msgWarning(Nat.x("Pokladnica má aktívny modul FOOD s výdajom do košíka a zároveň otvorené účty"));
  }

  /**
   * Items whose px is '\0' accept any quantity. Whole-only meals need exactly one, and compareTo
   * makes 1.00 pass as well. Other meals need a positive quantity, so 0 or -1 is rejected with a
   * message.
   */
  public static boolean validateMn(VoucherItem vi, BigDecimal mn)
  {
    if (vi.tovar.px == '\0')
      return true;
    if (vi.tovar.lenCele)
    {
      if (mn.compareTo(BigDecimal.ONE) != 0)
      {
        TngSwing.msgNovalid(Nat.x("Položka %1 musí mať množstvo 1", vi.tovar.toString()));
        return false;
      }
    }
    else
    {
      if (mn.signum() <= 0)
      {
        TngSwing.msgNovalid(Nat.x("Položka %1 musí mať kladné množstvo", vi.tovar.toString()));
        return false;
      }
    }

    return true;
  }

  /**
   * Sets the price group and the subsidy letter of one item. dotaciaPx is cleared first so that a
   * re-evaluated item never keeps an old subsidy. Returns false only when a new item exceeds the
   * limit and the user refuses to sell it without subsidy.
   */
  public static boolean changeVoucherItem(Voucher voucher, VoucherItem vi, int rowsAbove)
  {
    vi.dotaciaPx = '\0';
    if (voucher.foodCard == null)
      return true;

    // Binding items keep their price group untouched and, since dotaciaPx was just cleared, stay
    // unsubsidised.
    if (vi.zavazna)
    {
      return true;
    }

    FoodCard card = voucher.foodCard;
    char px = vi.tovar.px;
    // Returns, zero quantities and linked items are priced with the card's goods group even if the
    // product is a meal.
    if ((px == '\0') || (vi.mnozstvo.signum() <= 0) || vi.vazba) // nie je to dotovateľné jedlo
    {
      vi.censkup = card.censkupTovar;
      return true;
    }

    vi.censkup = card.censkupJedlo;
    // Without a subsidy price group on the card, meals use the meal group and get no subsidy.
    if (card.censkupDotacia == null)
      return true;

    boolean isNew = false;
    // -1 means the item is appended, so every existing row counts as a row above it.
    if (rowsAbove == -1) // nová položka na konci dokladu
    {
      isNew = true;
      rowsAbove = voucher.count();
    }

    // Example: two subsidised 'O' meals above and this item with quantity 2 give 2 + 1 = 3; a card
    // with remaining limit 2 for 'O' then fails the check.
    int count = calcCountDotovanePx(voucher, px, rowsAbove);
    count += getCountPx(vi);

    String h = checkLimitCount(card, count, px, vi.toString());
    // Over the limit, an existing row is left silently at the meal price; only a new row asks the
    // user, and a refusal returns false so the caller can drop it.
    if (h != null)
    {
      if (isNew)
        if (!TngSwing.msgAsk(h + ".\n" + Nat.x("Žiadate si predať jedlo bez dotácie?")))
          return false;
        else
          return true;
      else
        return true;
    }

    vi.dotaciaPx = px;
    vi.censkup = card.censkupDotacia;

    return true;
  }

  /**
   * Returns null when the count fits the card's remaining limit for that letter; a count below 1
   * can never exceed it.
   */
  private static String checkLimitCount(FoodCard card, int count, char px, String info)
  {
    if (count < 1)
      return null;

    int zostatok = card.zostatok.getLimitPx(px);
    if (zostatok < count)
      return Nat.x("Prekročený limit pre jedlo [%1] %2", px, info);
    else
      return null;
  }

  /**
   * Counts only the first rows items that are allowed and already subsidised with the same letter,
   * each contributing its getCountPx value.
   */
  public static int calcCountDotovanePx(Voucher voucher, char px, int rows)
  {
    int count = 0;

    for (int i = 0; i < rows; i++)
    {
      VoucherItem vi = voucher.get(i);
      if (vi.isAllowed() && (vi.dotaciaPx == px))
        count += getCountPx(vi);
    }

    return count;
  }

  /**
   * Counts portions by the sign of the quantity, not its size: 3 gives 1, -2 gives -1, 0 gives 0.
   */
  public static int getCountPx(VoucherItem vi)
  {
    int val = 0;
    int sgn = vi.mnozstvo.signum();
    if (sgn > 0)
      val = 1;
    else if (sgn < 0)
      val = -1;
    return val;
  }

  /**
   * Checks the whole document sum against the card; on failure it shows the reason and returns
   * false.
   */
  public static boolean validateDoklad(Voucher voucher)
  {
    if (voucher.foodCard == null)
      return true;

    BigDecimal suma = voucher.calcSuma();
    String h = checkDokladSuma(voucher.foodCard, suma);
    if (h != null)
    {
      TngSwing.msgWarning(h);
      return false;
    }

    return true;
  }

  /**
   * The daily limit is tested first, so a sum exceeding both limits reports the daily one; for a
   * monthly overflow a debet card is reported as exceeding its account balance.
   */
  public static String checkDokladSuma(FoodCard card, BigDecimal suma)
  {
    if (card == null)
      return null;

    if (card.isSumaOverflowDay(suma))
      return Nat.x("Suma dokladu presiahla zostatok denného limitu FOOD karty");

    if (card.isSumaOverflowMonth(suma))
    {
      if (card.isDebet())
        return Nat.x("Suma dokladu presiahla zostatok účtu FOOD karty");
      else
        return Nat.x("Suma dokladu presiahla zostatok mesačného limitu FOOD karty");
    }

    return null;
  }

  /**
   * Credit cards are always sold non-fiscally, debet cards only when kreditPredaj is
   * KREDIT_PREDAJ_UCTENKA, and every other card fiscally.
   */
  public static boolean isPredajNefiskalny(FoodCard card)
  {
    if (card.isKredit())
      return true;
    if (card.isDebet())
      return Food.kreditPredaj == KREDIT_PREDAJ_UCTENKA;
    return false;
  }

  public static String displejKartaLine1(FoodCard card)
  {
    if (Food.displejKarta == DISPLEJ_KARTA_STAV)
      return Nat.x("Predaj na kartu");
    if (Food.displejKarta == DISPLEJ_KARTA_STAV_MENO)
      return card.meno;
    return null;
  }

  public static String displejKartaLine2(FoodCard card)
  {
    // The limit line appears in both display modes, but never for a cash card.
    if (((Food.displejKarta == DISPLEJ_KARTA_STAV) || (Food.displejKarta == DISPLEJ_KARTA_STAV_MENO)) && !card.isCash())
      return Nat.x("Limit") + ": " + card.getLimit();
    return null;
  }

  /**
   * Users with the manager right may also look the card up manually, and the dialog flags differ
   * accordingly; the result is whatever card the panel holds when the dialog closes.
   */
  public static FoodCard readCard()
  {
    boolean canManualFind = KasaShare.hasAccess(Pokladnik.PRAVO_MANAZER);
    PanelFoodCard p = new PanelFoodCard();
    p.setData(canManualFind);
    WindowDialog.runModal(p, 0xa | (canManualFind ? 17 : 0));
    return p.getCard();
  }

  /**
   * A copy count below 1 prints nothing and reports success; a licence problem only adds a warning
   * and printing continues.
   */
  public static boolean printNonFiscal(Voucher voucher, int vytlacky)
  {
    if (vytlacky < 1)
      return true;

    String h = KasaShare.licence.check();
    if (h != null)
      TngSwing.msgWarning(h + " " + Nat.x("Vytlačený doklad bude obsahovať zmenené názvy položiek"));

    String doklad = Food.createNonfiscalDokladFood(voucher);
    return FiskalUtilities.printNonfiskal(doklad, vytlacky);
  }

  /**
   * Appends a card block after the voucher's own non-fiscal text and requires a food card on the
   * voucher, since the card is dereferenced; the consumption or balance line is added only for
   * non-cash cards.
   */
  public static String createNonfiscalDokladFood(Voucher voucher)
  {
    DokladBuilder doklad = new DokladBuilder();
    doklad.initializeWidthByFiskal();
    voucher.createNonfiscalDoklad(doklad);

    doklad.addSeparator();
    doklad.addCenter(Nat.x("KARTA"));
    FoodCard card = voucher.foodCard;
    doklad.addLeft(Food.getCardOscOrName(card));
    doklad.addLeft(Food.getTransactionInfo(voucher));

    if (!card.isCash())
      doklad.addLeft(card.getNewCerpanieOrZostatokInfo(voucher.calcSumaWithZaokr()));

    return doklad.toString();
  }

  /**
   * Same card header as the receipt, but a cash card shows the transaction instead of the
   * consumption or balance line.
   */
  public static String getVoucherCardInfo(Voucher voucher)
  {
    FoodCard card = voucher.foodCard;
    DokladBuilder doklad = new DokladBuilder();
    doklad.initializeWidthByFiskalVoucherInfo();

    doklad.addLeft(getCardOscOrName(card));

    if (card.isCash())
      doklad.addLeft(getTransactionInfo(voucher));
    else
      doklad.addLeft(card.getNewCerpanieOrZostatokInfo(voucher.calcSumaWithZaokr()));

    return doklad.toString();
  }

  /**
   * Replaces every fiscal payment with a single FOOD card payment of the whole voucher sum that
   * carries the transaction text.
   */
  public static void changeFiskalPays(Voucher voucher, List<FiskalPay> fiskalPlatby)
  {
    String trans = getTransactionInfo(voucher);
    fiskalPlatby.clear();
    fiskalPlatby.add(new VoucherPlatba(PlatbaDruh.FOOD_KARTA, voucher.suma, trans));
  }

  /**
   * Joins card.str with the osc, the name, or both via TngUtilities.strExt and the "/" separator.
   */
  public static String getCardOscOrName(FoodCard card)
  {
    if (tlacKarta == TLAC_KARTA_OSC_MENO)
      return TngUtilities.strExt(card.str, "/", card.osc) + " - " + card.meno;
    else if (tlacKarta == TLAC_KARTA_MENO)
      return TngUtilities.strExt(card.str, "/", card.meno);
    else
      return TngUtilities.strExt(card.str, "/", card.osc);
  }

  /**
   * A missing transaction id prints the failure label, so receipts still show that no transaction
   * exists.
   */
  public static String getTransactionInfo(Voucher voucher)
  {
    return Nat.x("Trans:") + " " + (voucher.kartatrans == null ? Nat.x("neúspešná") : voucher.kartatrans);
  }

  /**
   * A card payment is needed only for a non-cash card on a document whose type is not 'G';
   * insertPayment sends a zero sum otherwise.
   */
  public static boolean needFoodPlatba(Voucher voucher)
  {
    if (voucher.foodCard == null)
      return false;

    if (voucher.typdokladu == 'G')
      return false;

    if (voucher.foodCard.isCash())
      return false;

    return true;
  }

  /**
   * An existing transaction id makes this return false, so a repeated call cannot credit the card
   * twice. The loop retries until the API returns an id or the user declines. A new id is written
   * to the pckasadokh row of voucher.xx and committed locally, and database errors propagate.
   */
  public static boolean doKredit(Voucher voucher) throws Exception
  {
    if (voucher.kartatrans != null)
      return false;

    do
    {
      voucher.kartatrans = insertKredit(voucher);
      if (voucher.kartatrans != null)
      {
        TngConnection local = KasaShare.connectionLocal;
        PreparedStatement st = local.prepareStatement("UPDATE pckasadokh SET kartatrans=? WHERE xx=?");
        try
        {
          st.setString(1, voucher.kartatrans);
          st.setString(2, voucher.xx);
          local.executeUpdate(st);
        }
        finally
        {
          local.close(st);
        }
        local.commit();
        return true;
      }
    }
    while(TngSwing.msgAsk(Nat.x("Transakcia nebola vytvorená. Opakovať?")));

    return false;
  }

  /**
   * Works like doKredit but also needs a food card; the id is stored in the same header column, so
   * credit and payment share it.
   */
  public static boolean doPayment(Voucher voucher) throws Exception
  {
    if ((voucher.foodCard == null) || (voucher.kartatrans != null))
      return false;

    do
    {
      voucher.kartatrans = insertPayment(voucher);
      if (voucher.kartatrans != null)
      {
        TngConnection local = KasaShare.connectionLocal;
        PreparedStatement st = local.prepareStatement("UPDATE pckasadokh SET kartatrans=? WHERE xx=?");
        try
        {
          st.setString(1, voucher.kartatrans);
          st.setString(2, voucher.xx);
          local.executeUpdate(st);
        }
        finally
        {
          local.close(st);
        }
        local.commit();
        return true;
      }
    }
    while(TngSwing.msgAsk(Nat.x("Transakcia nebola vytvorená. Opakovať?")));

    return false;
  }

  /**
   * Any failure, including a missing API connection, is shown and turned into null, which the
   * retry loop in doKredit treats as a failed transaction.
   */
  private static String insertKredit(Voucher voucher)
  {
    try
    {
      Api api = KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné vytvoriť transakciu"));
      String kasa_2 = voucher.kasa_2;
      String xx = voucher.xx;
      Date datum = voucher.datum;
      int minuty = voucher.getMinutes();
      FoodCard card = voucher.foodCard;
      String trans = ApiFood.credit(api, kasa_2, xx, datum, minuty, card.osc, card.kartaId, card.str, voucher.suma);
      return trans;
    }
    catch(Throwable e)
    {
      TngSwing.exceptionShow(e);
      return null;
    }
  }

  private static String insertPayment(Voucher voucher)
  {
    try
    {
      Api api = KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné vytvoriť transakciu"));
      String kasa_2 = voucher.kasa_2;
      String xx = voucher.xx;
      Date datum = voucher.datum;
      int minuty = voucher.getMinutes();
      // With no card payment needed, the transaction is still created with a zero sum along with
      // the meal statistics.
      BigDecimal suma = Food.needFoodPlatba(voucher) ? voucher.suma : BigDecimal.ZERO;
      FoodCard card = voucher.foodCard;
      FoodStatistic s = FoodStatistic.calcStatistic(voucher);
      String trans = ApiFood.payment(api, kasa_2, xx, datum, minuty, card.osc, card.kartaId, card.str, suma, s);
      return trans;
    }
    catch(Throwable e)
    {
      TngSwing.exceptionShow(e);
      return null;
    }
  }

  // ---------------------------------------- práca s košíkom ----------------------------------------

  public static void changeCard(Voucher voucher)
  {
    // Removes every row loaded earlier from a basket, then reloads the open rows of the current
    // card; without a card only the removal happens.
    if (isKosikNone())
      return;

    // Iterating backwards keeps the indices of unvisited rows valid while rows are removed.
    for (int i = voucher.count() - 1; i >= 0 ; i--)
    {
      VoucherItem vi = voucher.get(i);
      if (vi.kosikXx != null) // riadok načítaný z košíka
        voucher.remove(vi);
    }

    if (voucher.foodCard == null)
      return;

    try
    {
      TngConnection master = KasaUtilities.getMasterOrException(Nat.x("Teraz nie je možné načítať doklad z košíka"));
      // Basket rows go to positions 0, 1 and so on in their stored order, ahead of the rows
      // entered locally; on an error it shows the message and the voucher keeps only the local
      // rows.
      Vector<VoucherItem> rowsKosik = loadKosikRows(master, voucher.foodCard.osc, voucher.censkup);
      for (int i = 0; i < rowsKosik.size(); i++)
      {
        VoucherItem vi = rowsKosik.get(i);
        voucher.add(i, vi);
      }
    }
    catch(Throwable e)
    {
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * Reads the card's rows not yet closed, ordered by xd. Each product is loaded from the local
   * database by its code and priced with the voucher's price group, and 'A' in zmazany marks a
   * deleted row.
   */
  private static Vector<VoucherItem> loadKosikRows(TngConnection master, String osc, String censkup) throws Exception
  {
    Vector<VoucherItem> rows = new Vector<VoucherItem>();

    PreparedStatement st = null;
    try
    {
      st = master.prepareStatement("SELECT kod,mn,xx,predavac,zmazany FROM fo_kosik WHERE osc=? AND uzatvorene IS NULL ORDER BY xd");
      st.setString(1, osc);
      ResultSet rs = master.executeQuery(st);
      while (rs.next())
      {
        String kod = rs.getString(1);
        BigDecimal mn = rs.getBigDecimal(2);

        VoucherTovar tovar = new VoucherTovar();
        tovar.load(KasaShare.connectionLocal, kod);
        VoucherItem vi = new VoucherItem(tovar, mn, censkup);
        vi.kosikXx = rs.getString(3);
        vi.predavac = rs.getString(4);
        vi.zmazany = "A".equals(rs.getString(5));
        vi.adjust();
        rows.add(vi);
      }

      return rows;
    }
    finally
    {
      master.close(st);
    }
  }

  /**
   * Requires a loaded card and a master connection; any error is shown and reported as false.
   */
  public static boolean saveKosik(Voucher voucher)
  {
    if (voucher.foodCard == null)
      return TngSwing.msgWarning(Nat.x("Ešte nebola načítaná FOOD karta"));

    try
    {
      TngConnection master = KasaUtilities.getMasterOrException(Nat.x("Teraz nie je možné uložiť doklad do košíka"));
      saveKosikRows(master, voucher);
      return true;
    }
    catch(Throwable e)
    {
      TngSwing.exceptionShow(e);
      return false;
    }
  }

  /**
   * Inserts only rows without kosikXx, each under a fresh xx, and commits them in one transaction.
   */
  private static void saveKosikRows(TngConnection master, Voucher voucher) throws Exception
  {
    PreparedStatement st = null;
    // The flag becomes true after the first insert, so an exception during later inserts rolls
    // back the rows already written.
    boolean rollback = false;

    try
    {
      String pokladnik = KasaShare.getPokladnik().login;
      String osc = voucher.foodCard.osc;
      // xd is the server time to the millisecond (FF3), so the 5 ms pause after each insert gives
      // increasing values that loadKosikRows orders by.
      String sql = "INSERT INTO fo_kosik(xd,datum,xx,xo,kasa,osc,kod,mn,predavac,zmazany) VALUES(TO_CHAR(SYSTIMESTAMP,'YYYY-MM-DD HH24:MI:SS.FF3'),TRUNC(SYSDATE),?,?,?,?,?,?,?,?)";
      st = master.prepareStatement(sql);

      for (int i = 0; i < voucher.count(); i++)
      {
        VoucherItem vi = voucher.get(i);
        if (vi.kosikXx == null)
        {
          st.setString(1, TngConnection.getNewXx());
          st.setString(2, pokladnik);
          st.setString(3, KasaShare.config.kasaKod);
          st.setString(4, osc);
          st.setString(5, vi.tovar.kod);
          st.setBigDecimal(6, vi.mnozstvo);
          st.setString(7, vi.predavac);
          st.setString(8, vi.zmazany ? "A" : null);
          master.executeUpdate(st);
          rollback = true;
          // xd sa tvorí z času, pauza drží poradie riadkov
          Thread.sleep(5);
        }
      }
      rollback = false;
      master.commit();
    }
    finally
    {
      if (rollback)
        master.rollback();
      master.close(st);
    }
  }

  /**
   * Wrapper that shows any error and returns false, leaving the group's in-memory flags unchanged.
   */
  public static boolean changeFlagZmazanyInKosik(VoucherItemGroup vig, boolean zmazany)
  {
    try
    {
      TngConnection master = KasaUtilities.getMasterOrException(Nat.x("Teraz nie je možné zmeniť údaje v košíku"));
      changeFlagZmazanyInKosik(master, vig, zmazany);
      return true;
    }
    catch (Throwable e)
    {
      TngSwing.exceptionShow(e);
      return false;
    }
  }

  /**
   * Updates the master item and every subitem in one transaction; the group's in-memory flags
   * change only after the commit succeeds.
   */
  private static void changeFlagZmazanyInKosik(TngConnection master, VoucherItemGroup vig, boolean zmazany) throws Exception
  {
    PreparedStatement st = null;
    boolean rollback = false;

    try
    {
      st = master.prepareStatement("UPDATE fo_kosik SET ZMAZANY=? WHERE xx=?");

      VoucherItem vi = vig.viMaster;
      st.setString(1, zmazany ? "A" : null);
      st.setString(2, vi.kosikXx);
      master.executeUpdate(st);
      rollback = true;

      for (int i = 0; i < vig.subitems.size(); i++)
      {
        vi = vig.subitems.get(i);
        st.setString(1, zmazany ? "A" : null);
        st.setString(2, vi.kosikXx);
        master.executeUpdate(st);
      }

      rollback = false;
      master.commit();
      vig.changeFlagZmazany(zmazany);
    }
    finally
    {
      if (rollback)
        master.rollback();
      master.close(st);
    }
  }

  /**
   * Po uložení predaja uzavrie v košíku jeho riadky načítané z košíka (aj zrušené), takže ďalšie
   * načítanie karty ich už nenájde. Chyba sa zobrazí, predaj ostáva uložený.
   */
  public static void closeKosikRows(Voucher voucher)
  {
    // Without basket rows no master connection is opened.
    if (!hasRowFromKosik(voucher))
      return;

    TngConnection master = null;
    PreparedStatement st = null;
    try
    {
      master = KasaUtilities.getMasterOrException(Nat.x("Teraz nie je možné uzavrieť košík"));
      st = master.prepareStatement("UPDATE fo_kosik SET uzatvorene='A' WHERE xx=?");
      for (int i = 0; i < voucher.count(); i++)
      {
        VoucherItem vi = voucher.get(i);
        if (vi.kosikXx != null)
        {
          st.setString(1, vi.kosikXx);
          master.executeUpdate(st);
        }
      }
      master.commit();
    }
    catch (Throwable e)
    {
      // Rolls back the rows already closed, so a failure leaves all of them open for the next card
      // read.
      if (master != null)
        master.rollback();
      TngSwing.exceptionShow(e);
    }
    finally
    {
      if (master != null)
        master.close(st);
    }
  }

  public static boolean hasRowFromKosik(Voucher voucher)
  {
    for (int i = 0; i < voucher.count(); i++)
    {
      VoucherItem vi = voucher.get(i);
      if (vi.kosikXx != null)
        return true;
    }
    return false;
  }

  /**
   * Both menu loads pass the configured canteen to the API.
   */
  public static List<DataMeal> loadMealsActual(Api api) throws Exception
  {
    return ApiFood.loadMealsActual(api, jedalen);
  }

  public static List<DataMenuRow> loadMenuRows(Api api, DataMeal meal) throws Exception
  {
    return ApiFood.loadMenuRows(api, jedalen, meal);
  }
}
