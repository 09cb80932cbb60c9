/*
 * Czech-specific fiscal helpers: registering receipts and cash invoices with the EET module,
 * checking and re-registering documents from the last seven days that have a pkp but no fik,
 * exporting stored fik values to the central server, splitting invoice payments by VAT rate, and
 * building a QR payment string. Most EET methods cast KasaShare.fiscal to FiskalEtrzby and bracket
 * module work with join/unjoin. The xuo column links two steps: retroactive registration marks
 * rows FIK_NEEXPORTOVANY when flgstav is 'X', and eetExportFikCentrala later copies those rows'
 * fik to the server and changes xuo to 'FIK'.
 */
package plugin;

import devices.Fiskal;
import devices.FiskalCzech;
import devices.FiskalDocResult;
import devices.FiskalEtrzby;
import devices.FiskalVat;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.Message;
import kasa.MessageUtilities;
import kasa.Pokladnik;
import kasa.Voucher;
import kasa.WindowWorker;

import library.Nat;
import library.Stopwatch;
import library.TngConnection;
import library.TngUtilities;

import panels.config.PanelConfigFiskalEtrzby;

import swing.TngProgressable;
import swing.TngSwing;
import swing.TngWaitCursor;

public final class Czech
{
  public final static BigDecimal DEF_LIMIT_UCTENKA = new BigDecimal("10000.00");
  public final static BigDecimal DEF_LIMIT_UCTENKA_HOTOVOST = null;
  public final static BigDecimal DEF_LIMIT_FAKTURA_HOTOVOST = null;
  /**
   * Written to pckasadokh.xuo after a fik is stored; the SQL in eetExportFikCentrala repeats these
   * two values as literals, so they must change together.
   */
  private final static String XUO_FIK_EXPORTED = "FIK";
  private final static String XUO_FIK_NEED_EXPORT = "FIK_NEEXPORTOVANY";
  
  private Czech() {}
  
  public static boolean isCzech()
  {
    // Depends only on configuration, while isEet depends only on the installed fiscal module;
    // checkConfig warns when the two disagree.
    return KasaShare.config.krajina == 1;
  }
  
  public static void checkConfig()
  {
    // Either Czech fiscal module class counts as a Czech module.
    boolean fiskalCR = ((KasaShare.fiskal instanceof FiskalCzech) || (KasaShare.fiskal instanceof FiskalEtrzby));
    if (isCzech() && !fiskalCR) TngSwing.msgWarning(Nat.x("Pokladnica má nastavené fiškálne podmienky pre Českú republiku, ale fiškálny modul nie je pre Českú republiku"));
    if (!isCzech() && fiskalCR) TngSwing.msgWarning(Nat.x("Pokladnica nemá nastavené fiškálne podmienky pre Českú republiku, ale fiškálny modul je pre Českú republiku"));
  }
  
  public  static boolean isEet()
  {
    return (KasaShare.fiskal instanceof FiskalEtrzby);
  }
  
  public static boolean isRegistraciaOff()
  {
    // Throws ClassCastException unless the module is FiskalEtrzby, so callers check isEet() first,
    // as onIdleRegistracia does.
    FiskalEtrzby etrzby = (FiskalEtrzby) KasaShare.fiskal;
    return etrzby.eetIsDisabled();
  }
  
  public static void setRegistraciaOffOneHour()
  {
    // Non-managers get no message; the call simply returns.
    if (!KasaShare.getAccess(Pokladnik.PRAVO_MANAZER)) return;
    FiskalEtrzby etrzby = (FiskalEtrzby) KasaShare.fiskal;
    // Passes 60, which the logged message describes as a one-hour disable.
    etrzby.eetSetDisable(60);
    
    MessageUtilities.saveAndCommit("EET", Message.TYPE_WARNING, Nat.x("Vypnutie registrácie tržby"), Nat.x("Dočasné vypnutie registrácie tržby na hodinu"), true);
  }
  
  public static void setRegistraciaOn()
  {
    FiskalEtrzby etrzby = (FiskalEtrzby) KasaShare.fiskal;
    if (!etrzby.eetIsDisabled()) return;
    // A failed connection test does not block re-enabling; the user only has to confirm. The test
    // runs with showIfSuccess false, so success is silent.
    if (!eetTestConnection(false) && !TngSwing.msgAsk(Nat.x("Naozaj si želáte zapnúť registráciu tržby aj napriek tomu, že test pripojenia EET neprebehol úspešne?"))) return;
    // Zero clears the temporary disable set by setRegistraciaOffOneHour.
    etrzby.eetSetDisable(0);
    MessageUtilities.saveAndCommit("EET", Message.TYPE_INFO, Nat.x("Zapnutie registrácie tržby"), Nat.x("Okamžité zapnutie registrácie tržby"), true);
  }
  
  public static boolean eetTestConnection(boolean showIfSuccess)
  {
    boolean ok = false;
    FiskalEtrzby etrzby = (FiskalEtrzby) KasaShare.fiskal;
    try
    {
      TngWaitCursor.setOn();
      // The test runs between join and unjoin; unjoin is repeated in the catch because there is no
      // finally, and the wait cursor is switched off on both paths.
      etrzby.join("Test EET");
      ok = PanelConfigFiskalEtrzby.testConnection(etrzby.getEet(), showIfSuccess);
      etrzby.unjoin("Test EET");
    }
    catch (Throwable e)
    {
      etrzby.unjoin("Test EET");
      TngSwing.exceptionShow(e);
    }
    TngWaitCursor.setOff();
    return ok;
  }
  
  public static void eetRegistraciaWithCheck()
  {
    // Null means nothing is pending. A failed query also returns text, so the user is still asked.
    String eetInfo = eetCheckFik();
    if (eetInfo == null)
    {
      TngSwing.msgInfo(Nat.x("Nebola zistená žiadna nezaregistrovaná tržba za posledný týždeň"));
      return;
    }
    if (!TngSwing.msgAsk(eetInfo+"\n"+Nat.x("Naozaj si želáte vykonať dodatočnú registráciu tržby?"))) return;
    eetRegistraciaWithoutCheck();
  }
  
  private static void eetRegistraciaWithoutCheck()
  {
    FiskalEtrzby etrzby = (FiskalEtrzby) KasaShare.fiskal;
    // Retroactive registration is refused while registration is temporarily disabled.
    if (etrzby.eetIsDisabled())
    {
      TngSwing.msgInfo(Nat.x("Registrácia tržby je dočasne vypnutá"));
      return;
    }
    try
    {
      etrzby.join("EET registration");
      // The module stays joined for the whole worker run, and each document is handled by
      // eetRegistraciaTry.
      WindowWorker.execute(Nat.x("Dodatočná registrácia tržby"), progress -> eetRegistraciaTry(etrzby, progress));
      KasaShare.fiskal.unjoin("EET registration");
    }
    catch (Throwable e)
    {
      KasaShare.fiskal.unjoin("EET registration");
      TngSwing.exceptionShow(e);
    }
  }
  
  private static void eetRegistraciaTry(FiskalEtrzby etrzby, TngProgressable progress) throws Exception
  {
    TngConnection connection = KasaShare.connectionLocal;
    Statement st = null;
    PreparedStatement stUpdateFik = null;
    try
    {
      progress.start(Nat.x("Dodatočná registrácia tržby"));
      stUpdateFik = connection.prepareStatement("UPDATE pckasadokh SET fik=?,xuo=?,xud=SYSDATE WHERE xx=?");
      // Documents from the last seven days with a pkp but no fik, newest first. count(*) over()
      // repeats the total on every row, so the first row sets the progress maximum.
      st = connection.execStatement(st, "SELECT count(*) over(),xx FROM pckasadokh WHERE datum>=(trunc(sysdate)-7) and pkp is not null and fik is null ORDER BY datum desc,cdok desc");
      ResultSet rs = st.getResultSet();
      boolean readed = rs.next();
      if (readed) progress.setMax(rs.getInt(1));
      int updated = 0;
      while (readed)
      {
        String xx = rs.getString(2);
        // A false result means the user chose to stop; documents already handled stay committed.
        if (!eetRegistraciaDoklad(etrzby, connection, xx, stUpdateFik)) break;
        updated++;
        
        progress.setProgress(updated);
        readed = rs.next();
      }
      progress.end();
    }
    finally
    {
      connection.close(stUpdateFik);
      connection.close(st);
    }
  }
  
  private static boolean eetRegistraciaDoklad(FiskalEtrzby etrzby,TngConnection connection,String voucherXx,PreparedStatement stUpdateFik) throws Exception
  {
    Voucher voucher = new Voucher();
    // Rebuilds the stored voucher so eetRegisterInit can recompute its codes from the same header
    // fields and VAT rows.
    voucher.loadHeader(connection, voucherXx);
    voucher.loadVats(connection);
    FiskalDocResult res = new FiskalDocResult();
    res.canExists = true;
    res.id = voucherXx;
    res.vats = voucher.vats;
    etrzby.eetRegisterInit(voucher.kasa_2, voucher.datum, voucher.cdok, voucher.calcSumaWithZaokr(), res);
    // A recomputed pkp or bkp that differs from the stored one is recorded as an error, and
    // nothing is sent, so the registered data cannot differ from the printed document.
    if (!res.pkp.equals(voucher.pkp))
    {
      res.eet_error = Nat.x("PKP nesúhlasí, medzičasom zmenený EET, PC time alebo doklad");
    }
    else if (!res.bkp.equals(voucher.bkp))
    {
      res.eet_error = Nat.x("BKP nesúhlasí");
    }
    else
    {
      etrzby.eetRegisterSend(res);
    }
    eetResultShowErrors(res);
    String fik = getResultFik(res);
    // Null here means neither a fik nor an error text, for example when only an exception was set.
    // Answering yes returns false and ends the loop; answering no goes on to the next document and
    // leaves this one unchanged.
    if (fik == null) return !TngSwing.msgAsk(Nat.x("Želáte si prerušiť dodatočnú registráciu tržby?"));
    stUpdateFik.setString(1, fik);
    // Vouchers with flgstav 'X' are marked for later export to the central server.
    stUpdateFik.setString(2, (voucher.flgstav == 'X') ? XUO_FIK_NEED_EXPORT : XUO_FIK_EXPORTED);
    stUpdateFik.setString(3, voucherXx);
    connection.executeUpdate(stUpdateFik);
    // Committing after each document keeps completed registrations even if a later document fails.
    connection.commit();
    return true;
  }
  
  public static String getResultFik(FiskalDocResult res)
  {
    // A fik wins. Otherwise an error becomes "Chyba: <error>" capped at 39 characters: a
    // 50-character error gives 57 characters, which is cut to the first 36 plus "...".
    if (res.fik != null) return res.fik;
    if (res.eet_error == null) return null;
    String h = Nat.nox("Chyba: %1",res.eet_error);
    if (h.length() > 39) h = TngUtilities.strLeft(h, 36)+"...";
    return h;
  }
  
  public static void eetInitResponse(FiskalDocResult docPrinted)
  {
    // Clears every EET output so a reused result object carries nothing from the previous
    // document.
    docPrinted.pkp = null;
    docPrinted.bkp = null;
    docPrinted.fik = null;
    docPrinted.eet_error = null;
    docPrinted.eet_warning = null;
    docPrinted.eet_exception = null;
  }
  
  public static void eetResultShowErrors(FiskalDocResult res)
  {
    // Each non-null field gets its own dialog, so one result can show up to three messages.
    if (res.eet_error != null) TngSwing.msgError(Nat.x("Registrácia tržby vrátila chybu")+"\n"+res.eet_error);
    if (res.eet_warning != null) TngSwing.msgWarning(Nat.x("Registrácia tržby vrátila varovania")+"\n"+res.eet_warning);
    if (res.eet_exception != null) TngSwing.msgWarning(Nat.x("Registrácia tržby neprebehla")+"\n"+res.eet_exception.toString());
  }
  
  public static String eetCheckFik()
  {
    Object[] o;
    try
    {
      TngWaitCursor.setOn();
      TngConnection connection = KasaShare.connectionLocal;
      // Uses the same filter as the retroactive registration query, so the summary counts the rows
      // that would be sent.
      String select = "SELECT count(*),sum(suma),min(datum) FROM pckasadokh WHERE datum>=(trunc(sysdate)-7) and pkp is not null and fik is null";
      o = connection.queryObjects(select);
    }
    catch (Throwable e)
    {
      TngSwing.exceptionShow(e);
      return Nat.x("Chyba pri zisťovaní nezaregistrovanej tržby");
    }
    finally
    {
      TngWaitCursor.setOff();
    }
    BigDecimal count = (BigDecimal) o[0];
    // Only a positive count goes on to read the sum and the oldest date.
    if (count.signum() <= 0) return null;
    BigDecimal sum = TngUtilities.fixDecimals((BigDecimal) o[1],2);
    Date minDatum = (Date) o[2];
    // A zero-day difference gives the "today" text; otherwise the text shows the oldest date and
    // its age in days.
    int days = TngUtilities.dateDifferenceDays(new java.util.Date(), minDatum);
    String dayInfo = Nat.x("najstarší doklad je dnešný");
    if (days != 0) dayInfo = Nat.x("najstarší zo dňa %1, starý %2 dní", TngUtilities.dateToStr(minDatum), days);
    String h = Nat.x("Počet nezaregistrovaných dokladov za posledný týždeň %1, celková suma %2", count, TngUtilities.numberToString(sum)) +", "+dayInfo;
    return h;
  }
  
  /**
   * Synchronized so that two exports cannot process the same rows at once. For each local row
   * waiting for export, the fik is committed on the server before the local xuo becomes 'FIK'. If
   * the local step fails, the row is found again next time and the same fik is written again.
   */
  public static synchronized void eetExportFikCentrala(TngConnection local,TngConnection server,TngProgressable progress) throws Exception
  {
    progress.start(Nat.x("Aktualizácia FIK"));
    PreparedStatement st = null;
    PreparedStatement stUpdateXuo = null;
    PreparedStatement stUpdateFik = null;
    try
    {
      stUpdateXuo = local.prepareStatement("UPDATE pckasadokh SET xuo='FIK' WHERE xx=?");
      // schemaTable qualifies the table name for the server connection.
      stUpdateFik = server.prepareStatement("UPDATE "+server.schemaTable("pckasadokh")+" SET fik=? WHERE xx=?");
      String sql = "SELECT count(*) over(),xx,fik FROM pckasadokh WHERE datum>=(trunc(SYSDATE)-7) and xuo='FIK_NEEXPORTOVANY' ORDER BY datum desc,cdok desc";
      st = local.prepareStatement(sql);
      ResultSet rs = local.executeQuery(st);
      boolean readed = rs.next();
      if (readed) progress.setMax(rs.getInt(1));
      int updated = 0;
      while (readed)
      {
        String xx = rs.getString(2);
        String fik = rs.getString(3);
        stUpdateFik.setString(1, fik);
        stUpdateFik.setString(2, xx);
        server.executeUpdate(stUpdateFik);
        server.commit();
        stUpdateXuo.setString(1, xx);
        local.executeUpdate(stUpdateXuo);
        local.commit();
        updated++;
        progress.setProgress(updated);
        readed = rs.next();
      }
      progress.end();
    }
    finally
    {
      server.close(stUpdateFik);
      local.close(stUpdateXuo);
      local.close(st);
    }
  }
  
  public static void fiskalizeHotovostnaFaktura(Voucher voucher,FiskalDocResult res) throws Exception
  {
    eetInitResponse(res);
    res.id = voucher.xx;
    res.vats = voucher.vats;
    res.docNumber = voucher.cdok;
    res.reportDate = voucher.datum;
    // reportNumber is the document date formatted as six digits, year-month-day, and parsed as an
    // int, with 0 as the fallback argument.
    res.reportNumber = TngUtilities.strToInt(TngUtilities.dateTimeToStr(voucher.datum, new SimpleDateFormat("yyMMdd")),0);
    if (isEet())
    {
      FiskalEtrzby etrzby = (FiskalEtrzby) KasaShare.fiskal;
      etrzby.eetRegisterInit(voucher.kasa_2, voucher.datum, voucher.cdok, voucher.calcSumaWithZaokr(), res);
      etrzby.eetRegisterSend(res);
      // An error aborts the invoice with an exception; warnings and exceptions are only shown.
      // printed is set even when no EET module is installed.
      if (res.eet_error != null) throw new Exception(Nat.x("Doklad nie je možné zaregistrovať")+"\n"+res.eet_error);
      eetResultShowErrors(res);
    }
    res.printed = true;
  }
  
  public static void beforeSafeUhradaFaktury(Voucher voucher,ArrayList<FiskalVat> favvats) throws Exception
  {
    // Without EET the voucher's VAT rows are left untouched.
    if (!isEet()) return;
    voucher.vats.clear();
    if ((favvats != null) && (favvats.size() > 1))
    {
      // Split the paid amount proportionally across the invoice VAT rates
      FiskalVat total = FiskalVat.calcTotal(favvats);
      for (int i=0;i < favvats.size();i++)
      {
        FiskalVat v = favvats.get(i);
        // Each rate's share uses 7 decimal places. With rates summing 100 and 50 and a payment of
        // 30, the coefficients are 0.6666667 and 0.3333333, giving about 20.000001 and 9.999999.
        BigDecimal koef = v.sdph.divide(total.sdph, 7, BigDecimal.ROUND_HALF_UP);
        BigDecimal sdph = voucher.suma.multiply(koef);
        FiskalVat.addSdph(voucher.vats, sdph, v.sadzba, v.flgDph);
      }
      // The difference caused by the split is kept as rounding
      total = FiskalVat.calcTotal(voucher.vats);
      // suma becomes the sum of the split parts, and the leftover becomes zaokruhlenie (null when
      // zero), so the two together still equal the paid amount.
      BigDecimal zaokruhlenie = voucher.suma.subtract(total.sdph);
      voucher.suma = total.sdph;
      voucher.zaokruhlenie = KasaUtilities.zeroToNull(zaokruhlenie);
    }
    else
    {
      // With one rate, the whole amount goes to it; with none, the EET default rate and flag 'A'
      // are used.
      BigDecimal sadzba = ((favvats == null) || (favvats.size() == 0)) ? getEetDphDefault() : favvats.get(0).sadzba;
      char       flgDph = ((favvats == null) || (favvats.size() == 0)) ? 'A'                : favvats.get(0).flgDph;
      FiskalVat.addSdph(voucher.vats, voucher.suma, sadzba, flgDph);
      voucher.zaokruhlenie = null;
    }
  }
  
  public static BigDecimal getEetDphDefault()
  {
    return FiskalEtrzby.getDphDefault();
  }
  
  public static void showEetInfo(Voucher voucher)
  {
    char typ = voucher.typdokladu;
    // The types are checked in this order, and the first failing condition ends the method with
    // its own warning.
    int fiskalCmd = FiskalUtilities.getFiscalCmd(typ, false);
    // A document type needs registration when its fiscal command is non-negative or the type is
    // 'I', except for cash in and cash out.
    if (((fiskalCmd >= 0) || (typ == 'I')) && (fiskalCmd != Fiskal.CMD_CASH_IN) && (fiskalCmd != Fiskal.CMD_CASH_OUT))
    {
      if (voucher.zmazany)
      {
        TngSwing.msgWarning(Nat.x("Doklad je zrušený"));
        return;
      }
      if (voucher.flgstav == 'F')
      {
        TngSwing.msgWarning(Nat.x("Doklad nebol vytlačený"));
        return;
      }
      if (voucher.pkp == null)
      {
        TngSwing.msgWarning(Nat.x("Doklad bol vytlačený na inom fiškálnom module ako %1", KasaShare.fiskal.getName()));
        return;
      }
      String info = "FIK: "+((voucher.fik == null) ? Nat.x("Nezaregistrované") : voucher.fik)+
                    "\n\nBKP: "+voucher.bkp+
                    "\n\nPKP:"+'\u00a0'+voucher.pkp;
      TngSwing.textShow(Nat.x("Etržby podrobnosti"), info);
    }
    else
    {
      TngSwing.msgInfo(Nat.x("Doklad typu %1 nevyžaduje registráciu",Voucher.getDokladTypeName(typ)));
    }
  }
  
  public static String getEetInfoForPrintFa(Voucher voucher)
  {
    // Returns null when the document has no pkp. The pkp is printed when xuo holds either marker
    // or no fik exists; otherwise the fik is printed.
    if (voucher.pkp == null) return null;
    String h = Nat.nox("Režim tržby: běžný");
    h += "\nBKP: "+voucher.bkp+"\n";
    if (XUO_FIK_EXPORTED.equals(voucher.xuo) || 
        XUO_FIK_NEED_EXPORT.equals(voucher.xuo) ||
        (voucher.fik == null)) h += "PKP:"+'\u00a0'+voucher.pkp;
    else h += "FIK: "+voucher.fik;
    return h;
  }
  
  public static String getEetPrevadzka()
  {
    // Returns null without an EET module, so callers can print nothing.
    if (!isEet()) return null;
    FiskalEtrzby etrzby = (FiskalEtrzby) KasaShare.fiskal;
    return etrzby.getPrevadzka();
  }
  
  /**
   * Shared across calls so that onIdleRegistracia's check is gated by overMinutesAndStart(30).
   */
  public final static Stopwatch stopwatchVerified = new Stopwatch();
      
  public static void onIdleRegistracia()
  {
    // Ak nie je EET
    if (!isEet()) return;
    // Ak nie je registrácia zapnutá
    if (isRegistraciaOff()) return;
    // Ak je nobody
    if (KasaShare.getPokladnik().isNobody()) return;
    FiskalEtrzby etrzby = (FiskalEtrzby) KasaShare.fiskal;
    // Pending documents are only looked for while the module reports its last registration as
    // successful.
    if (etrzby.getLastRegisterSuccess())
    {
      if (stopwatchVerified.overMinutesAndStart(30))
      {
        String h = eetCheckFik();
        if (h == null) return;
        if (TngSwing.msgAsk(h+".\n"+Nat.x("Želáte si vykonať dodatočnú registráciu tržby teraz?"))) eetRegistraciaWithoutCheck();
      }
    }
  }
    
  /**
   * Formats the due date for the DT field.
   */
  private static final SimpleDateFormat YYYYMMDD = new SimpleDateFormat("yyyyMMdd");

  public static String QrPayData(String iban,String bic,BigDecimal amount,String mena,Date splatnost,String vs,String ks)
  {
    // SPD*1.0*ACC:<iban>+<bic>*AM:<amount>*CC:<currency>*DT:<yyyyMMdd>*X-VS:<vs>*X-KS:<ks>
    if (TngUtilities.isEmpty(iban) || (amount == null)) return null;
    StringBuilder code = new StringBuilder();
    code.append("SPD*1.0");
    addQrField(code, "ACC", TngUtilities.isEmpty(bic) ? iban : iban+"+"+bic);
    addQrField(code, "AM", amount.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
    addQrField(code, "CC", mena);
    addQrField(code, "DT", TngUtilities.dateTimeToStr(splatnost,YYYYMMDD));
    addQrField(code, "X-VS", vs);
    addQrField(code, "X-KS", ks);
    return code.toString();
  }
  
  private static void addQrField(StringBuilder code,String key,String value)
  {
    if (TngUtilities.isEmpty(value)) return;
    // The builder always starts with "SPD*1.0", so every added field is preceded by '*'.
    if (code.length() > 0) code.append('*');
    code.append(key);
    code.append(':');
    code.append(value);
  }
  
}
