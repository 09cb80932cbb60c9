package plugin;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.Pokladnik;
import kasa.PrintUcet;
import kasa.Voucher;
import kasa.VoucherItem;
import kasa.VoucherTovar;

import library.Nat;
import library.TngConnection;
import library.TngPrmSql;
import library.TngUtilities;

import panels.desks.PanelDeskSaveLoad;
import panels.tables.PanelUcetVydajLoad;

import swing.TngSwing;

/**
 * Otvorené účty,
 * DB table pckasaucty
 */
public class Ucet {

  /**
   * Parameter key that stores the last account number handed out in issuing mode. It is read and
   * written on the master connection.
   */
  static final private String KEY_UCET_LAST = "Kasa/LastAccount";

  /**
    Ak má pokladnica nastavené otvorené účty a nie je nastavené pripojenie, vypíše varovanie
   */
  static public void checkConfig() {
    // The warning is shown whenever open accounts are configured and this register is not the
    // master. Value 0 means open accounts are switched off.
    if (KasaShare.config.otvoreneUcty == 0 || KasaShare.isMaster())
      return;

    TngSwing.msgWarning(Nat.x("Pokladnica m\u00e1 nastaven\u00e9 otvoren\u00e9 \u00fa\u010dty, ale nie je nastaven\u00e9 pripojenie pre otvoren\u00e9 \u00fa\u010dty"));
  }

  /**
    Pokladnica je nastavená ako výdajka účtov
   */
  static public boolean isRezimVydaj() {
    // Value 2 of otvoreneUcty selects issuing mode. Any other nonzero value uses the desk save and
    // load panels.
    return KasaShare.config.otvoreneUcty == 2;
  }

  /**
    V režime výdajky sa riadi právom mazať
   */
  static public boolean canDelete() {
    // Outside issuing mode, deleting is always allowed, whatever the cashier's rights.
    if (!isRezimVydaj())
      return true;
    return KasaShare.hasAccess(Pokladnik.PRAVO_MAZAT);
  }

  /**
    Doklad obsahuje riadky načítané z účtu
    @param v - nie je null
   */
  static public boolean hasRowFromUcet(Voucher v) {
    for (int i=0; i<v.count(); i++) {
      VoucherItem vi = v.get(i);
      if (vi.ucetXx != null)
        return true;
    }
    return false;
  }

  /**
    Uloží položky do existujúceho účtu, resp. vytvorí nový
    @param v - nie je null
    @return true ak sa uložilo
   */
  static public boolean save(Voucher v) {
    // An empty voucher is never saved and the method reports false.
    if (v.count() == 0)
      return false;

    if (isRezimVydaj()) {
      return saveToUcetAsVydaj(v);
    }
    else {
      return saveToUcetAsDesk(v);
    }
  }

  static private boolean saveToUcetAsDesk(Voucher v) {
    try {
      // Keď sú zmenené ceny tovarov, zobrazí sa varovanie
      if (v.anyCenaChanged()) {
        if (!TngSwing.msgAsk(Nat.x("Doklad obsahuje zmenen\u00e9 ceny polo\u017eiek. Zmenen\u00e9 ceny sa do \u00fa\u010dtu neulo\u017eia. Naozaj si \u017eel\u00e1te ulo\u017ei\u0165 doklad do \u00fa\u010dtu?")))
          return false;
      }

      return PanelDeskSaveLoad.runModalForSave(v);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
      return false;
    }
  }

  /**
   * Issuing mode always creates a new account. Rows already taken from an account cannot be saved
   * again.
   */
  static private boolean saveToUcetAsVydaj(Voucher v) {
    TngConnection master = null;

    try {
      // Keď doklad obsahuje načítané položky z účtu
      if (hasRowFromUcet(v)) {
        return TngSwing.msgWarning(Nat.x("Doklad obsahuje riadky na\u010d\u00edtan\u00e9 z \u00fa\u010dtu, preto nie je mo\u017en\u00e9 ulo\u017ei\u0165 doklad do \u00fa\u010dtu"));
      }

      // Keď sú zmenené ceny tovarov, zobrazí sa varovanie
      if (v.anyCenaChanged()) {
        if (!TngSwing.msgAsk(Nat.x("Doklad obsahuje zmenen\u00e9 ceny polo\u017eiek. Zmenen\u00e9 ceny sa do \u00fa\u010dtu neulo\u017eia. Naozaj si \u017eel\u00e1te ulo\u017ei\u0165 doklad do \u00fa\u010dtu?")))
          return false;
      }
      else {
        if (!TngSwing.msgAsk(Nat.x("Naozaj si \u017eel\u00e1te ulo\u017ei\u0165 doklad do \u00fa\u010dtu?")))
          return false;
      }

      master = KasaUtilities.getMasterOrException(Nat.x("Teraz nie je mo\u017en\u00e9 ulo\u017ei\u0165 otvoren\u00fd \u00fa\u010det"));
      String lastUcet = TngPrmSql.load(master, KEY_UCET_LAST);
      // The larger of stored+1 and table max+1 wins, so the number never repeats an account still
      // in the table. Stored 41 with table max 45 gives 46; stored 50 with max 45 gives 51.
      int ucet = TngUtilities.strToInt(lastUcet, 0) + 1;
      int ucet2 = master.queryInt("SELECT MAX(h_ucet) FROM pckasaucty") + 1;
      if (ucet < ucet2)
        ucet = ucet2;
      // The counter is committed before the rows are written. If the row save fails, the number
      // stays used and is not handed out again.
      TngPrmSql.save(master, KEY_UCET_LAST, Integer.toString(ucet));
      master.commit();
      saveToUcetAndCommitAndPrint(v, ucet, master);
      return true;
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
      return false;
    }
  }

  /**
    @param v - nie je null
   */
  static public void saveToUcetAndCommitAndPrint(Voucher v, int ucet, TngConnection master) throws Exception {
    UcetHead headVoucher = new UcetHead();
    headVoucher.fromVoucher(v);
    // A failure in saveUcet rolls back the inserts and the deletes of source rows together. Rows
    // are therefore never half moved between accounts.
    boolean rollback = true;

    try {
      saveUcet(ucet, headVoucher, v, master);
      rollback = false;
      master.commit();
    }
    finally {
      if (rollback) {
        master.rollback();
      }
    }

    // Kitchen and account printing happen only after the commit. A print failure is shown and
    // offered again by the print helpers, and the account stays saved.
    KasaUtilities.printKitchen(v, ucet);

    boolean print = PrintUcet.canPrint();
    // The question is asked only when printing is possible and the configuration requests it.
    if (print && KasaShare.config.tlacUcetOtazka) {
      print = TngSwing.msgAsk(Nat.x("\u017del\u00e1te si vytla\u010di\u0165 \u00fa\u010det?"));
    }
    if (print) {
      KasaUtilities.printUcet(ucet, headVoucher.zakaznik, KasaShare.config.tlacUcetVytlacky, master);
    }
  }

  /**
    Načíta položky z účtu do dokladu, ak doklad nie je prázdny, opýta sa
    @param v - nie je null
    @return true ak sa podarilo načítať
   */
  static public boolean load(Voucher v) {
    TngConnection master = null;

    String where = "";
    // Rows already taken into the voucher are excluded from the count and from the load panels.
    String without = getUsedUcetXx(v);
    if (without.length() != 0)
      where = " WHERE xx not in(" + without + ")";
    try {
      master = KasaUtilities.getMasterOrException(Nat.x("Teraz nie je mo\u017en\u00e9 na\u010d\u00edta\u0165 otvoren\u00fd \u00fa\u010det"));
      // Zistenie podľa xx
      int count = master.queryInt("SELECT count(*) FROM pckasaucty " + where);
      if (count < 1) {
        TngSwing.msgWarning(Nat.x("Nie je k dispoz\u00edcii \u017eiaden \u00fa\u010det"));
        return false;
      }
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
      return false;
    }

    // Confirmation is asked only when the voucher already has rows.
    if (v.count() != 0) {
      if (!TngSwing.msgAsk(Nat.x("Naozaj si \u017eel\u00e1te prida\u0165 riadky z \u00fa\u010dtu?")))
        return false;
    }

    if (isRezimVydaj()) {
      return PanelUcetVydajLoad.runModal(v, without, master);
    }
    else {
      return PanelDeskSaveLoad.runModalForLoad(v, without, master);
    }
  }

  /**
    Načíta jeden účet, alebo viac účtov, ak sú všetky od rovnakého zákazníka
    @param v - nie je null
    @param filter - where v tvare pckasaucty.xx
    @param master - nie je null, commited
   */
  static public boolean loadUcetToVoucher(Voucher v, String filter, TngConnection master) throws Exception {
    UcetHead headVoucher = new UcetHead();
    UcetHead headUcet = new UcetHead();
    headVoucher.fromVoucher(v);
    int pocet = loadUcetHeadMulti(headUcet, filter, master);
    // Nothing matched the filter; this still counts as success and the voucher is unchanged.
    if (pocet == 0)
      return true;
    if (pocet > 1)
      return TngSwing.msgNovalid(Nat.x("Zvolen\u00fd v\u00fdber obsahuje r\u00f4znych z\u00e1kazn\u00edkov"));
    // Rows are priced in the voucher's own price group.
    List<VoucherItem> rowsUcet = loadUcetRows(filter, v.censkup, master);

    // An empty voucher takes the account's customer and note. A voucher with rows only asks when
    // the customers differ.
    if (v.isPure()) {
      if (!headUcet.toVoucher(v)) {
        return false;
      }
    }
    else {
      if (    !headVoucher.isZakaznikCompatible(headUcet)
           && !TngSwing.msgAsk(Nat.x("Z\u00e1kazn\u00edk v rozpracovanom doklade je in\u00fd. Naozaj si \u017eel\u00e1te na\u010d\u00edta\u0165 riadky z \u00fa\u010dtu?"))
         )
      {
        return false;
      }
    }

    // Uloží položky účtu do dokladu
    int sada = v.findLastSada();
    for (int i=0; i<rowsUcet.size(); i++) {
      VoucherItem vi = rowsUcet.get(i);
      if (vi.isSadaMaster()) {
        sada++;
      }
      vi.actualizeSada(sada);
      v.add(vi);
    }

    return true;
  }

  /**
   * Rows are appended to account ucet. Header columns are repeated on every row, and xn and blok
   * continue from that account's maxima. With max xn 7, the new rows get 8, 9 and so on.
   */
  static private void saveUcet(int ucet, UcetHead head, Voucher v, TngConnection master) throws Exception {
    PreparedStatement st = null;

    try {
      // Čísla riadkov priamo od databázy
      int xn = master.queryInt("SELECT MAX(xn) FROM pckasaucty WHERE h_ucet=" + ucet);
      int sada = master.queryInt("SELECT MAX(blok) FROM pckasaucty WHERE h_ucet="+ucet);

      st = master.prepareStatement(
                "INSERT INTO pckasaucty(h_ucet,h_zakaznik,h_zaktyp,h_zakmeno,h_poznamka,h_pokladnik,xx,xd,xn,kod,mn,vyr_cislo,zaruka,znazov,poznamka,zmazane,vazba,blok,predavac) " +
                              "VALUES(?,?,?,?,?,?,?,SYSDATE,?,?,?,?,?,?,?,?,?,?,?)"
             );

      st.setInt(1, ucet);
      st.setString(2, head.zakaznik);
      st.setString(3, head.zaktyp);
      st.setString(4, head.zakmeno);
      st.setString(5, head.poznamka);
      st.setString(6, head.pokladnik);

      for (int i=0; i<v.count(); i++) {
        VoucherItem vi = v.get(i);
        if (vi.isSadaMaster()) {
          sada ++;
        }
        // Ak sa zrušia sady alebo sa nevytvoria sady master
        vi.actualizeSada(sada);
        // Položka pochádza z účtu
        if (vi.ucetXx != null) {
          // A row that came from an account is deleted and inserted again with a new xx, in the
          // same transaction. Re-saving therefore moves it instead of duplicating it.
          master.exec("DELETE FROM pckasaucty WHERE xx='"+vi.ucetXx+"'");
        }

        st.setString(7, TngConnection.getNewXx());
        xn++;
        st.setInt(8, xn);
        st.setString(9, vi.tovar.kod);
        st.setBigDecimal(10, vi.mnozstvo);
        st.setString(11, vi.vyrcislo);
        st.setDate(12, TngConnection.getSqlDateOnly(vi.zaruka));
        st.setString(13, vi.znazov);
        st.setString(14, vi.poznamka);
        // Flags are stored as "A" or null. On loading, any non-null value reads as true.
        st.setString(15, vi.zmazany ? "A" : null);
        st.setString(16, vi.vazba ? "A" : null);
        st.setInt(17, vi.sada);
        st.setString(18, vi.predavac);

        master.executeUpdate(st);
      }
    }
    finally {
      master.close(st);
    }
  }

  /**
    @param head - nie je null
    @param filter - where z pckasaucty, môže vybrať viac účtov
    @return 0 ak sa nič nenašlo
    1 ak majú všetky riadky jedného zákazníka
    Viac ak sa našlo viac rôznych zákazníkov
    Ak sa niečo našlo, hlavička je naplnená
   */
  static public int loadUcetHeadMulti(UcetHead head, String filter, TngConnection master) throws Exception {
    Statement st = null;

    head.init();

    try {
      st = master.execStatement(st,
                                "SELECT h_zakaznik,h_zaktyp,h_zakmeno,max(h_poznamka),count(*) over () pocet " +
                                 "FROM pckasaucty " +
                                 "WHERE " + filter + " " +
                                 "GROUP BY h_zakaznik,h_zaktyp,h_zakmeno"
                               );

      ResultSet rs = st.getResultSet();
      if (!rs.next())
        return 0;

      head.zakaznik = rs.getString(1);
      head.zaktyp = rs.getString(2);
      head.zakmeno = rs.getString(3);
      head.poznamka = rs.getString(4);
      int pocet = rs.getInt(5);

      // A row without a customer has no type. A customer without a type is treated as a customer
      // card.
      if (head.zakaznik == null) {
        head.zaktyp = null;
      }
      else if (head.zakaznik != null && head.zaktyp == null) {
        head.zaktyp = UcetHead.ZAKTYP_ZAK_KARTA;
      }
      head.exists = true;
      return pocet;
    }
    finally {
      master.close(st);
    }
  }

  /**
    @param head - nie je null
    @param zakaznik - ak je null, zákazník sa nefiltruje
    Ak je prázdny, hľadá sa účet bez zákazníka
    @return true, ak existuje hlavička a je naplnená
   */
  static public boolean loadUcetHead(UcetHead head, int ucet, String zakaznik, TngConnection master) throws Exception {
    Statement st = null;

    head.init();
    head.ucet = ucet;

    try {
      String filter = "h_ucet=" + ucet;
      if (zakaznik != null) {
        if (zakaznik.length() == 0) {
          filter += " AND h_zakaznik is null";
        }
        else {
          filter += " AND h_zakaznik='" + zakaznik.replace("'", "''") + "'";
        }
      }

      st = master.execStatement(st,
                                "SELECT h_zakaznik,h_zaktyp,h_zakmeno,h_poznamka,h_pokladnik,xd " +
                                 "FROM pckasaucty " +
                                 "WHERE " + filter + " " +
                                 "ORDER BY xn"
                               );
      ResultSet rs = st.getResultSet();
      if (!rs.next()) {
        return false;
      }

      head.zakaznik = rs.getString(1);
      head.zaktyp = rs.getString(2);
      head.zakmeno = rs.getString(3);
      head.poznamka = rs.getString(4);
      head.pokladnik = rs.getString(5);
      head.xd = rs.getTimestamp(6);

      if (head.zakaznik == null) {
        head.zaktyp = null;
      }
      else if (head.zakaznik != null && head.zaktyp == null) {
        head.zaktyp = UcetHead.ZAKTYP_ZAK_KARTA;
      }
      head.exists = true;

      return true;
    }
    finally {
      master.close(st);
    }
  }

  /**
    Načíta položky dokladu
    @param filter - riešime doklad z pckasaucty
    @param censkup - v akých cenách sa načíta
    @return <code>List&lt;VoucherItem&gt;</code>
    Nikdy null
   */
  static public List<VoucherItem> loadUcetRows(String filter, String censkup, TngConnection master) throws Exception {
    List<VoucherItem> rows = new ArrayList<VoucherItem>();
    Statement st = null;

    try {
      st = master.execStatement(st,
                                "SELECT kod,mn,vyr_cislo,zaruka,znazov,poznamka,zmazane,vazba,blok,xx,h_ucet,predavac " +
                                 "FROM pckasaucty " +
                                 "WHERE " + filter + " " +
                                 "ORDER BY h_ucet,xn"
                               );

      ResultSet rs = st.getResultSet();
      while (rs.next()) {
        String kod = rs.getString(1);
        BigDecimal mn = rs.getBigDecimal(2);
        VoucherTovar tovar = new VoucherTovar();
        tovar.load(KasaShare.connectionLocal, kod);

        VoucherItem vi = new VoucherItem(tovar, mn, censkup);
        vi.vyrcislo = rs.getString(3);
        vi.zaruka = rs.getDate(4);
        vi.znazov = rs.getString(5);
        vi.poznamka = rs.getString(6);
        vi.zmazany = rs.getString(7) != null;
        vi.vazba = rs.getString(8) != null;
        vi.sada = rs.getInt(9);
        vi.ucetXx = rs.getString(10);
        vi.ucet = rs.getInt(11);
        vi.predavac = rs.getString(12);

        vi.adjust();
        rows.add(vi);
      }

      return rows;
    }
    finally {
      master.close(st);
    }
  }

  /**
    @param v - nie je null
    Prázdny zoznam keď nič
    Inak zoznam oddelený čiarkami
   */
  static public String getUsedUcetXx(Voucher v) {
    StringBuilder h = new StringBuilder();
    for (int i=0; i<v.count(); i++) {
      VoucherItem vi = v.get(i);
      if (vi.ucetXx != null) {
        if (h.length() > 0) {
          h.append(',');
        }
        h.append('\'');
        h.append(vi.ucetXx);
        h.append('\'');
      }
    }
    return h.toString();
  }

  /**
    Po uložení predaja odstráni z účtov jeho riadky načítané z účtov (tie, ktoré vypíše getUsedUcetXx),
    takže účet nie je možné zaplatiť znova a stôl je voľný. Chyba sa zobrazí, predaj ostáva uložený.
    @param v - nie je null
   */
  static public void deleteUsedRows(Voucher v) {
    if (!hasRowFromUcet(v))
      return;
    TngConnection master = null;
    PreparedStatement st = null;
    try {
      master = KasaUtilities.getMasterOrException(Nat.x("Teraz nie je mo\u017en\u00e9 uzavrie\u0165 otvoren\u00fd \u00fa\u010det"));
      st = master.prepareStatement("DELETE FROM pckasaucty WHERE xx=?");
      for (int i=0; i<v.count(); i++) {
        VoucherItem vi = v.get(i);
        if (vi.ucetXx != null) {
          st.setString(1, vi.ucetXx);
          master.executeUpdate(st);
        }
      }
      master.commit();
    }
    catch (Throwable e) {
      if (master != null)
        master.rollback();
      TngSwing.exceptionShow(e);
    }
    finally {
      if (master != null)
        master.close(st);
    }
  }

  /**
    Vytvorí informáciu o použitých účtoch
    @param v - nie je null
    @return napr. "74, 78, 103"
    Ak doklad neobsahuje žiadny účet, tak null
   */
  static public String getUsedUctyInfo(Voucher v) {
    Integer[] ucty = getUsedUcty(v);
    if (ucty == null)
      return null;

    // Accounts are sorted and at most five are listed. With seven accounts, "..." is appended
    // after the fifth with no separator.
    Arrays.sort(ucty);
    StringBuilder info = new StringBuilder();
    for (int i=0; i<ucty.length && i < 5; i++) {
      if (i > 0) {
        info.append(", ");
      }
      info.append(ucty[i]);
    }
    if (ucty.length > 5)
      info.append("...");

    return info.toString();
  }

  static private Integer[] getUsedUcty(Voucher v) {
    // The map serves only as a set of distinct account numbers; its values stay null.
    HashMap<Integer, String> ucty = null;
    for (int i=0; i<v.count(); i++) {
      VoucherItem vi = v.get(i);
      if (vi.ucetXx != null) {
        if (ucty == null) {
          ucty = new HashMap<Integer, String>();
        }
        ucty.put(vi.ucet, null);
      }
    }
    if (ucty == null)
      return null;

    return ucty.keySet().toArray(new Integer[0]);
  }

  /**
    @param v - nie je null
    @return true ak doklad používa len jeden účet
   */
  static public boolean isUsedOneUcet(Voucher v) {
    // 0 stands for "no account seen yet". A voucher with no account rows returns false.
    int ucet = 0;
    for (int i=0; i<v.count(); i++) {
      VoucherItem vi = v.get(i);
      if (vi.ucetXx != null) {
        if (ucet == 0) {
          ucet = vi.ucet;
        }
        else if (ucet != vi.ucet) {
          return false;
        }
      }
    }
    return ucet != 0;
  }

  /**
    Zo zobrazeného zoznamu odstráni položky danného účtu
    @param v - nie je null
    @param ucet - ak 0, tak odstráni všetky položky z účtov
   */
  static public void removeRows(Voucher v, int ucet) {
    // Iterating from the end keeps the indexes of the remaining rows valid while rows are removed.
    for (int i=v.count()-1; i>=0; i--) {
      VoucherItem vi = v.get(i);
      if (vi.ucetXx != null && (vi.ucet == ucet || ucet == 0)) {
        v.remove(vi);
      }
    }
  }

  /**
    Informácia o stave
    @return informácia otvorených účtoch
    Null, ak neobsahuje žiaden účet
   */
  static public String getUctyInfo() {
    TngConnection master = null;
    Statement st = null;
    try {
      // Chyba sa len zaloguje a vráti sa text o chybe
      master = KasaUtilities.getMasterOrException(Nat.x("Teraz nie je mo\u017en\u00e9 zisti\u0165 po\u010det otvoren\u00fdch \u00fa\u010dtov"));
      st = master.execStatement(st, "SELECT COUNT(DISTINCT h_ucet),MIN(xd) FROM pckasaucty");
      ResultSet rs = st.getResultSet();
      rs.next();
      int count = rs.getInt(1);
      Date oldest = rs.getTimestamp(2);

      if (count == 0)
        return null;
      // A difference of 0 days reports the oldest account as today's.
      int days = TngUtilities.dateDifferenceDays(new Date(), oldest);
      String dayInfo = Nat.x("najstar\u0161\u00ed doklad je dne\u0161n\u00fd");
      if (days != 0) {
        dayInfo = Nat.x("najstar\u0161\u00ed zo d\u0148a %1, star\u00fd %2 dn\u00ed",
                        TngUtilities.dateToStr(oldest),
                        days);
      }
      return Nat.x("Po\u010det otvoren\u00fdch \u00fa\u010dtov %1", count) + ", " + dayInfo;
    }
    catch (Throwable e) {
      TngUtilities.exceptionLog(e);
      return Nat.x("Chyba pri zis\u0165ovan\u00ed po\u010dtu otvoren\u00fdch \u00fa\u010dtov");
    }
    finally {
      if (master != null) {
        master.close(st);
      }
    }
  }

}
