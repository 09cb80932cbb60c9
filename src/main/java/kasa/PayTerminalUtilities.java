/*
 * Static helpers that route the till's payment-terminal actions through the shared
 * KasaShare.terminal. Most operations first call checkTerminal, which opens the terminal if needed
 * (offering retries) and optionally checks the fiscal printer. They then run the terminal call in
 * a console worker window and read success from a TerminalResult that the terminal fills in.
 * Worker exceptions are shown to the user rather than rethrown, so the caller gets whatever
 * success value the result holds at that point. Terminal receipts are stored in the local
 * pckasaterminal table and can be read back for one day or as the latest one for reprinting.
 */
package kasa;

import taldelor.TaldelorExportTer;

import devices.Terminal;
import devices.TerminalDocument;
import devices.TerminalResult;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

import library.Nat;
import library.TngConnection;
import library.TngUtilities;

import panels.terminal.PanelDocuments;
import panels.terminal.PanelRefundToCardSolo;
import panels.terminal.PanelTopMobile;
import panels.terminal.PanelUnikasaTerminal;

import swing.TngSwing;

/**
 * Holds only static members behind a private constructor; all terminal state lives in
 * KasaShare.terminal, which is null when no terminal is configured.
 */
public final class PayTerminalUtilities {
		
  private PayTerminalUtilities() {
  }

  public static boolean canPayCard() {
    // Checks only that a terminal is configured; the other can* methods also ask the terminal
    // whether it supports the feature.
    return (KasaShare.terminal == null) ? false : true;
  }

  public static boolean canPayMeal() {
    // With no terminal configured it answers false without asking anything.
    if (KasaShare.terminal == null) return false;
    return KasaShare.terminal.canPayMeal();
  }
  
  public static boolean canPayCheque() {
    if (KasaShare.terminal == null) return false;
    return KasaShare.terminal.canPayCheque();
  }

  public static boolean canLastTransaction() {
    if (KasaShare.terminal == null) return false;
    return KasaShare.terminal.canLastTransaction();
  }

  public static boolean canActualize() {
    if (KasaShare.terminal == null) return false;
    return KasaShare.terminal.canActualize();
  }
  
  public static boolean canTopMobile() {
    if (KasaShare.terminal == null) return false;
    return KasaShare.terminal.canTopMobile();
  }

  // kontrola terminala

  public static boolean checkTerminal() {
    return checkTerminal(false);
  }

  public static boolean checkTerminalAndPrinter() {
    return checkTerminal(true);
  }

  /**
   * Shared guard for the public operations. When no terminal is configured it shows a warning and
   * returns the value msgWarning gives back.
   */
  private static boolean checkTerminal(boolean checkPrinter) {
    Terminal terminal = KasaShare.terminal;
    if (terminal == null) {
      return TngSwing.msgWarning(Nat.x("Platobný terminál nie je povolený v konfigurácii"));
    }
    if (terminal.isOpened() == false) {
      // tryOpenWithWorker reports no outcome, so the open state is read again afterwards; false
      // here means the user gave up retrying.
      tryOpenWithWorker(terminal);
      if (terminal.isOpened() == false) return false;
    }
    // Only operations that pass true, such as payments, refunds, reversals and the terminal
    // reports, also need the fiscal printer check to pass.
    if (checkPrinter) {
      if (FiskalUtilities.checkBeforePrintText() == false) return false;
    }
    return true;
  }

  // otvorenie terminala cez worker
  
  public static void tryOpenWithWorker(final Terminal terminal) {
    // Runs tryOpen in a titled worker window; any throwable from the worker is shown to the user
    // and not propagated, so callers must check isOpened themselves.
    try {
      WindowWorker.execute(
          Nat.x("Inicializácia platobného terminálu"),
          () -> PayTerminalUtilities.tryOpen(terminal)
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }

  // otvorenie terminala, opakovanie podla volby pouzivatela
  
  public static void tryOpen(Terminal terminal) {
    // Does nothing when there is no terminal or it is already open.
    if ((terminal == null) || terminal.isOpened()) return;
    // Loops until the terminal opens or the user declines the retry question.
    while (true) {
      try {
        terminal.open();
      } catch (Throwable e) {
        // A failed open is followed by close, so each retry starts again from a closed terminal.
        terminal.close();
        TngSwing.exceptionShow(e);
      }
      if (KasaShare.terminal.isOpened()) break;
      if (TngSwing.msgAsk(
          Nat.x("Došlo k chybe pri otváraní platobného terminálu %1", KasaShare.terminal.getName()) + ".\n" +
          Nat.x("Skontrolujte či je platobný terminál zapnutý a či je správne pripojený") + ".\n" +
          Nat.x("Želáte si zopakovať otvorenie platobného terminálu?")) == false) {
        break;
      }
    }
  }
  
  // testLinkAC
  
  public static boolean testLinkAC() {
    if (checkTerminal(false) == false) return false;
    // The result is created outside the lambda so the worker can write into it and success can be
    // read after execute returns; testLinkAVAS and the other operations follow the same pattern.
    TerminalResult res = new TerminalResult();
    try {
      WindowWorkerConsole.execute(
          Nat.x("Test pripojenia autorizačného centra"),
          (console) -> {
            KasaShare.terminal.testLinkAC(res, console);
          }
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    if (res.success) {
      TngSwing.msgInfo(Nat.x("Test pripojenia autorizačného centra prebehol úspešne"));
    }
    return res.success;
  }

  // testLinkAVAS
  
  public static boolean testLinkAVAS() {
    if (checkTerminal(false) == false) return false;
    TerminalResult res = new TerminalResult();
    try {
      WindowWorkerConsole.execute(
          Nat.x("Test pripojenia služby AVAS"),
          (console) -> {
            KasaShare.terminal.testLinkAVAS(res, console);
          }
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    if (res.success) {
      TngSwing.msgInfo(Nat.x("Test pripojenia služby AVAS prebehol úspešne"));
    }
    return res.success;
  }

  // stav poslednej transakcie
  
  public static void lastTransaction() {
    if (checkTerminal(true) == false) return;
    TerminalResult res = new TerminalResult();
    try {
      WindowWorkerConsole.execute(
          Nat.x("Stav poslednej transakcie"),
          (console) -> {
            KasaShare.terminal.lastTransaction(res, console);
          }
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    // A successful query with non-null info shows the terminal's text as a warning; with null info
    // it shows a generic success message.
    if (res.success == false) return;
    if (res.info != null) {
      TngSwing.msgWarning(res.info);
    } else {
      TngSwing.msgInfo(Nat.x("Posledná transakcia bola úspešná"));
    }
  }
  
  // actualize
  
  public static boolean actualize() {
    if (checkTerminal(false) == false) return false;
    TerminalResult res = new TerminalResult();
    try {
      WindowWorkerConsole.execute(
          Nat.x("Aktualizácia terminálu"),
          (console) -> {
            KasaShare.terminal.actualize(res, console);
          }
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    if (res.success) {
      TngSwing.msgInfo(Nat.x("Aktualizácia terminálu prebehla úspešne"));
    }
    return res.success;
  }
  
  // reportDX - prehľadová uzávierka

  public static boolean reportDX() {
    // Unlike actualize, the report operations show no success message of their own and only return
    // the flag.
    if (checkTerminal(true) == false) return false;
    TerminalResult res = new TerminalResult();
    try {
      WindowWorkerConsole.execute(
          Nat.x("Prehľadová uzávierka terminálu"),
          (console) -> {
            KasaShare.terminal.reportDX(res, console);
          }
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    return res.success;
  }

  // reportDZ - denná uzávierka

  public static boolean reportDZ() {
    if (checkTerminal(true) == false) return false;
    TerminalResult res = new TerminalResult();
    try {
      WindowWorkerConsole.execute(
          Nat.x("Denná uzávierka terminálu"),
          (console) -> {
            KasaShare.terminal.reportDZ(res, console);
          }
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    return res.success;
  }

  // platba

  public static boolean payFromCard(BigDecimal valueWithCashback, BigDecimal cashback, String vs, TerminalResult res) {
    // The caller supplies res, so after return it can read whatever the terminal wrote into it,
    // not just the returned flag.
    if (checkTerminal(true) == false) return false;
    try {
      WindowWorkerConsole.execute(
          Nat.x("Platba bankovou kartou"),
          (console) -> {
            KasaShare.terminal.cardPay(valueWithCashback, cashback, vs, res, console);
          }
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    return res.success;
  }

  // storno

  public static boolean revertCard(String autrCode, BigDecimal suma) {
    // Reversal needs the authorization code and amount of the original card transaction;
    // zrusDokladAfterRealizeError supplies them from the voucher's payment.
    if (checkTerminal(true) == false) return false;
    TerminalResult res = new TerminalResult();
    try {
      WindowWorkerConsole.execute(
          Nat.x("Zrušenie transakcie bankovou kartou"),
          (console) -> {
            KasaShare.terminal.cardRevert(autrCode, suma, res, console);
          }
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    return res.success;
  }

  // vratenie sumy na kartu

  public static boolean refundToCard(BigDecimal suma, String vs, TerminalResult res) {
    if (checkTerminal(true) == false) return false;
    try {
      WindowWorkerConsole.execute(
          Nat.x("Vrátenie sumy na bankovú kartu"),
          (console) -> {
            KasaShare.terminal.cardRefund(suma, vs, res, console);
          }
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    return res.success;
  }

  // samostatne vratenie sumy na kartu

  public static boolean refundToCardSolo(BigDecimal suma, TerminalResult res) {
    if (checkTerminal(true) == false) return false;
    try {
      WindowWorkerConsole.execute(
          Nat.x("Samostatné vrátenie sumy na bankovú kartu"),
          (console) -> {
            KasaShare.terminal.cardRefundSolo(suma, res, console);
          }
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    return res.success;
  }

  // pay meal

  public static boolean payFromMeal(BigDecimal suma, TerminalResult res) {
    if (checkTerminal(true) == false) return false;
    try {
      WindowWorkerConsole.execute(
          Nat.x("Platba stravnou kartou"),
          (console) -> {
            KasaShare.terminal.mealPay(suma, res, console);
          }
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    return res.success;
  }
  
  // storno meal

  public static boolean revertMeal(String autrCode, BigDecimal suma) {
    if (checkTerminal(true) == false) return false;
    TerminalResult res = new TerminalResult();
    try {
      WindowWorkerConsole.execute(
          Nat.x("Zrušenie transakcie stravnou kartou"),
          (console) -> {
            KasaShare.terminal.mealRevert(autrCode, suma, res, console);
          }
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    return res.success;
  }

  // chegueReserve
  
  public static boolean reserveChegue(String barcode, TerminalResult res) {
    // Cheque and mobile reservations use checkTerminal(false), so they skip the fiscal printer
    // check.
    if (checkTerminal(false) == false) return false;
    try {
      WindowWorkerConsole.execute(
          Nat.x("Úhrada poštovej poukážky"),
          (console) -> {
            KasaShare.terminal.chegueReserve(barcode, res, console);
          }
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    return res.success;
  }
  
  // reserveMobile

  public static boolean reserveMobile(String barcode, TerminalResult res) {
    if (checkTerminal(false) == false) return false;
    try {
      WindowWorkerConsole.execute(
          Nat.x("Dobitie mobilu"),
          (console) -> {
            KasaShare.terminal.mobileReserve(barcode, res, console);
          }
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    return res.success;
  }

  // revertMobile

  public static boolean revertMobile(String barcode, String autrCode) {
    if (checkTerminal(false) == false) return false;
    TerminalResult res = new TerminalResult();
    try {
      WindowWorkerConsole.execute(
          Nat.x("Zrušenie dobitia mobilu"),
          (console) -> {
            KasaShare.terminal.mobileRevert(barcode, autrCode, res, console);
          }
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    return res.success;
  }

  // topMobile

  public static void topMobile() {
    PanelTopMobile.runModal();
  }

  // payCheque

  public static void payCheque() {
    PanelUnikasaTerminal.runModalNew();
  }

  // samostatne vratenie na kartu cez dialog

  public static void refundCard() {
    PanelRefundToCardSolo p = new PanelRefundToCardSolo();
    // The dialog opens only when the panel reports itself possible; otherwise the method returns
    // silently.
    if (p.isPossible() == false) return;
    WindowDialog.runModal(p, 19);
  }

  // needRealize
  
  public static boolean needRealize() {
    if (KasaShare.terminal == null) return false;
    return KasaShare.terminal.needRealize();
  }
  
  // endSession

  public static void endSession() {
    if (KasaShare.terminal != null) {
      KasaShare.terminal.endSession();
    }
  }

  // abortSession

  public static void abortSession() {
    if (KasaShare.terminal != null) {
      KasaShare.terminal.abortSession();
    }
  }

  // realize

  public static boolean realize() {
    // No checkTerminal call and no null check here, so this relies on KasaShare.terminal being
    // configured, as needRealize implies when it returns true.
    TerminalResult res = new TerminalResult();
    try {
      WindowWorkerConsole.execute(
          Nat.x("Potvrdenie"),
          (console) -> {
            KasaShare.terminal.realize(res, console);
          }
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    return res.success;
  }

  // unrealize

  public static void unrealize() {
    // Same reliance on a configured terminal as realize; the outcome is not reported back to the
    // caller.
    try {
      WindowWorkerConsole.execute(
          Nat.x("Zrušenie"),
          (console) -> {
            KasaShare.terminal.unrealize(console);
          }
      );
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }
  
  // saveDocumentsAvas

  public static void saveDocumentsAvas() {
    try {
      // Called directly on the current thread without a worker window; failures are only shown,
      // not thrown.
      KasaShare.terminal.saveDocumentsAvas();
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }
  
  // view document

  public static void viewDocuments() {
    PanelDocuments.runModal();
  }

  // show info
  
  public static void showInfo() {
    if (PayTerminalUtilities.checkTerminal(false) == false) return;
    String info = KasaShare.terminal.getInfo();
    TngSwing.textShow(Nat.x("Platobný terminál"), info, 600, 600, false);
  }
  
  // riesenie chyby pri potvrdzovani transakcie
  
  public static boolean resolveRealizeError(Voucher z, String messageCode, String title, String autrCodes) {
    // The finally block ends the terminal session on every path, including when cancelling or
    // logging throws.
    try {
      // If the voucher was cancelled, its state is set to 'E' and true is returned, with no error
      // message saved.
      if (PayTerminalUtilities.zrusDokladAfterRealizeError(z, title) == true) {
        z.flgstav = 'E';
        return true;
      }
      // Otherwise an error message with voucher number, sum and authorization codes is saved and
      // committed, and the user is told that the authorization centre must mark the transaction
      // confirmed.
      String text = Nat.x("Došlo k chybe pri potvrdzovaní transakcie, doklad: %1, suma: %2, AC: %3", z.cdok, z.suma, autrCodes);
      MessageUtilities.saveAndCommit(messageCode, Message.TYPE_ERROR, title, text, true);
      TngSwing.msgWarning(title + ".\n" +
          Nat.x("Je potrebné oznámiť autorizačnému centru, aby označili transakciu za potvrdenú."));
      return false;
    } finally {
      PayTerminalUtilities.endSession();
    }
  }

  /**
   * Counts bank-card payments on the voucher and remembers the last one. For example, with two
   * card payments it returns false without reversing anything. With none it only force-cancels the
   * voucher. With exactly one it reverses that payment using its authorization code and amount,
   * then force-cancels the voucher.
   */
  private static boolean zrusDokladAfterRealizeError(Voucher z, String title) {
    int countTransakciiBankou = 0;
    VoucherPlatba lastTransakcia = null;
    for (int i = 0; i < z.platby.size(); i++) {
      VoucherPlatba vp = z.platby.get(i);
      if (vp.platbaDruh.isBankovaKarta() == false) continue;
      countTransakciiBankou++;
      lastTransakcia = vp;
    }
    if (countTransakciiBankou > 1) {
      // viac ako jedna transakcia platby bankou, neda sa zrusit
      return false;
    }
    if (countTransakciiBankou == 0) {
      // nejaka divna situacia - nebola platba bankou ale doklad isiel na realize
      if (z.zrusDokladForce() == false) return false;
      TngSwing.msgWarning(title + ".\n" + Nat.x("Doklad bol zrušený."));
      return true;
    }
    // zrusenie transakcie bankou
    if (PayTerminalUtilities.revertCard(lastTransakcia.getAutrCode(), lastTransakcia.suma) == false) return false;
    // zrusenie dokladu
    if (z.zrusDokladForce() == false) {
      // Returns true even though the voucher could not be cancelled, because the card payment was
      // already reversed. The caller then still marks the voucher 'E', and the user is asked to
      // cancel or delete it by hand.
      TngUtilities.errorLog(Nat.x("Doklad %1 nebol zrušený ale storno platby prebehlo", z.xx));
      TngSwing.msgError(
          title + ". " +
          Nat.x("Automatické zrušenie dokladu nebolo úspešné, ale storno platby prebehlo. Je potrebné doklad ručne zrušiť alebo zmazať.")
      );
      return true;
    }
    TngSwing.msgWarning(title + ".\n" +
        Nat.x("Doklad bol zrušený, platba bankovou kartou bola stornovaná."));
    return true;
  }
  
  // printLastDocument

  public static void printLastDocument() {
    // The printer is checked before the database is read. A null body from readLastDocumentBody
    // means no receipt has been stored yet.
    if (FiskalUtilities.checkBeforePrintText() == false) return;
    String document = null;
    try {
      document = PayTerminalUtilities.readLastDocumentBody();
      if (document == null) {
        TngSwing.msgInfo(Nat.x("Ešte nebola vytlačená žiadna potvrdenka"));
        return;
      }
      FiskalUtilities.fiskalPrintText(document, 4);
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }

  // ulozenie dokumentu terminalu do tabulky s commitom
  
  public static void saveDocumentAndCommit(TerminalDocument document) throws Exception {
    TngConnection connection = KasaShare.connectionLocal;
    PreparedStatement st = null;
    try {
      // Cashier and till code are written into the passed document itself before the insert, so
      // the caller's object is changed too.
      document.cashier = KasaShare.getPokladnik().login;
      document.kasa = KasaShare.config.kasaKod;
      String sql = "INSERT INTO pckasaterminal(cas,operacia,chyba,ac,dokument,urcenie,pokladnik,kasa,xx) VALUES(?,?,?,?,?,?,?,?,?)";
      st = connection.prepareStatement(sql);
      st.setTimestamp(1, TngConnection.getSqlDateTime(document.datetime));
      // Operation, error, authorization code and body are truncated to 50, 10, 20 and 2000
      // characters.
      st.setString(2, TngUtilities.strTruncate(document.operation, 50));
      st.setString(3, TngUtilities.strTruncate(document.error, 10));
      st.setString(4, TngUtilities.strTruncate(document.ac, 20));
      st.setString(5, TngUtilities.strTruncate(document.body, 2000));
      // The seller flag is stored as "O" or "Z"; readDocuments maps only "O" back to true.
      st.setString(6, document.seller ? "O" : "Z");
      st.setString(7, document.cashier);
      st.setString(8, document.kasa);
      // Each row gets a fresh key from getNewXx.
      st.setString(9, TngConnection.getNewXx());
      connection.executeUpdate(st);
      // The commit comes before TaldelorExportTer.wakeup, so the woken exporter can already see
      // the new row.
      connection.commit();
      TaldelorExportTer.wakeup();
    } finally {
      // The statement is closed even when the insert or commit throws; the exception still
      // propagates to the caller.
      connection.close(st);
    }
  }
  
  // načítanie poslednej potvrdenky
  
  public static String readLastDocumentBody() throws Exception {
    TngConnection connection = KasaShare.connectionLocal;
    // Uses an ordered subquery limited by rownum=1 to get the newest row. For rows with the same
    // cas, urcenie DESC puts "Z" before "O", so the non-seller receipt is chosen.
    String sql = 

        "SELECT dokument FROM" +
        "(SELECT dokument FROM pckasaterminal ORDER BY cas DESC,urcenie DESC)" +
        " WHERE rownum=1";

    return (String) connection.queryObject(sql);
  }

  // nacitanie vsetkych dokumentov terminalu za datum
  
  public static void readDocuments(Date datum, List<TerminalDocument> documents) throws Exception {
    TngConnection connection = KasaShare.connectionLocal;
    PreparedStatement st = null;
    try {
      // The date is bound twice, and cas<(?+1) adds one day. For day D this selects rows from D's
      // midnight up to, but not including, the next midnight, sorted by time and then by urcenie.
      String sql = "SELECT cas,operacia,chyba,ac,dokument,urcenie,pokladnik,kasa,exportovane FROM pckasaterminal WHERE cas>=? AND cas<(?+1) ORDER BY cas,urcenie";
      st = connection.prepareStatement(sql);
      st.setDate(1, TngConnection.getSqlDateOnly(datum));
      st.setDate(2, TngConnection.getSqlDateOnly(datum));
      ResultSet rs = connection.executeQuery(st);
      while (rs.next()) {
        TerminalDocument document = new TerminalDocument();
        document.datetime = rs.getTimestamp(1);
        document.operation = rs.getString(2);
        document.error = rs.getString(3);
        document.ac = rs.getString(4);
        document.body = rs.getString(5);
        // Only "O" in urcenie and only "A" in exportovane map to true; any other value, including
        // null, maps to false.
        document.seller = "O".equals(rs.getString(6));
        document.cashier = rs.getString(7);
        document.kasa = rs.getString(8);
        document.exported = "A".equals(rs.getString(9));
        // Rows are appended to the caller's list without clearing it first, so existing entries
        // stay in front of them.
        documents.add(document);
      }
    } finally {
      connection.close(st);
    }
  }
 
}
