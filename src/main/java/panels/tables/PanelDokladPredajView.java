/*
 * Shows the items of one stored sale document in a table and offers the actions still possible on
 * it: a delivery note, a copy or a late fiscal print, EET info, safety instructions, coupons, and
 * cancelling or reversing. The caller passes the document to setData, which resets the outcome
 * flags, refreshes the header and limits the table to that document's rows by its key. Every
 * toolbar action reads the shared voucher field, so setData must run before any button is used.
 * After the dialog closes, the caller reads isUpdated for a change to this document, and
 * isInserted or getInsertedXx for the key of a newly saved reversal document.
 */
package panels.tables;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingConstants;

import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.Pokladnik;
import kasa.PrintDodaciList;
import kasa.Voucher;
import kasa.VoucherItem;
import kasa.VoucherSaver;

import library.Nat;
import library.TngColumn;
import library.TngColumnSql;
import library.TngUtilities;
import library.api.Api;

import panels.PanelDocuments;
import panels.PanelPoznamkaPolozka;
import panels.PanelUhradaDodaciList;
import panels.PanelUlozPredaj;
import panels.buttons.ToolsButtonDefault;
import panels.plugin.PanelFoodUloz;
import panels.terminal.PanelTopMobileUloz;

import plugin.Czech;
import plugin.Food;
import plugin.TalosVoucher;

import swing.Icons;
import swing.TngSwing;
import swing.table.TngTableModelSql;
import swing.table.TngTableRow;
import swing.table.TngVisualizer;
import swing.table.TngVisualizerCena;
import swing.table.TngVisualizerDate;
import swing.table.TngVisualizerMnozstvo;
import swing.table.TngVisualizerPercent;

public class PanelDokladPredajView extends PanelTableSelect {
  /**
   * Serves two actions, chosen by document state in jCopyOrDodatocne_actionPerformed: a late print
   * while flgstav is 'F', otherwise a copy.
   */
  private ToolsButtonDefault jCopyOrDodatocne = new ToolsButtonDefault();
  private ToolsButtonDefault jPrintDodaciList = new ToolsButtonDefault();
  /**
   * Cancels an unprinted document or issues a reversal for a printed one; the choice is made in
   * deletePressed.
   */
  private ToolsButtonDefault jZrusOrStorno = new ToolsButtonDefault();
  private ToolsButtonDefault jEet = new ToolsButtonDefault();
  private ToolsButtonDefault jSafetyInstructions = new ToolsButtonDefault();
  private ToolsButtonDefault jPrintKupony = new ToolsButtonDefault();
  private PanelDokladHeader panelHeader = new PanelDokladHeader();

  /**
   * Column positions in the array built by tableInitialize. Each must match its slot, and
   * IDX_COUNT sizes the array, so a new column takes the next free index and IDX_COUNT moves up by
   * one.
   */
  private static final int IDX_XN = 0;
  private static final int IDX_KOD = 1;
  private static final int IDX_NAZOV = 2;
  private static final int IDX_MN = 3;
  private static final int IDX_MJ = 4;
  private static final int IDX_CENA = 5;
  private static final int IDX_SUMA = 6;
  private static final int IDX_ZLAVA = 7;
  private static final int IDX_CENSKUP = 8;
  private static final int IDX_AKCIA = 9;
  private static final int IDX_CENNIK = 10;
  private static final int IDX_CENA_T = 11;
  private static final int IDX_ZL_TYP = 12;
  private static final int IDX_ZL_T = 13;
  private static final int IDX_ZL_TA = 14;
  private static final int IDX_ZL_TS = 15;
  private static final int IDX_ZL_TZ = 16;
  private static final int IDX_SADZBA = 17;
  private static final int IDX_FLG_DPH = 18;
  private static final int IDX_VYRCISLO = 19;
  private static final int IDX_ZARUKA = 20;
  private static final int IDX_POZNAMKA = 21;
  private static final int IDX_PREDAVAC = 22;
  private static final int IDX_TOVSKUP = 23;
  private static final int IDX_DOTACIA = 24;
  private static final int IDX_ZMAZANY = 25;
  private static final int IDX_OBPXX = 26;
  private static final int IDX_BLOK = 27;
  private static final int IDX_COUNT = 28;

  /**
   * The document on show, set by setData. The parameter of stornoDoklad(Voucher) shadows this
   * field, while stornoDokladCheck reads the field itself.
   */
  private Voucher voucher;
  /**
   * Set when this document itself changed, by cancelling or by a late print; cleared by setData.
   */
  private boolean updated;
  /**
   * Key of the reversal document saved by stornoDoklad; null until one is saved, and reset by
   * setData.
   */
  private String insertedXx;

  public PanelDokladPredajView() {
    super(false, false);
    try {
      // Setup failures are shown to the user instead of thrown, so the panel is still constructed.
      jbInit();
    }
    catch (Exception ex) {
      TngSwing.exceptionShow(ex);
    }
  }

  private void jbInit() throws Exception {
    setTitle("?");
    setFilterVisible(false);

    jPrintDodaciList.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jPrintDodaciList_actionPerformed();
      }
    });
    // Each button gets its own function key: F3 delivery note, F4 copy or late print, F5 EET, F6
    // safety instructions, F9 coupons, F8 cancel or reverse.
    jPrintDodaciList.setHitKey(KeyEvent.VK_F3);
    jPrintDodaciList.setIcon(Icons.getIcon("print.png"));
    jPrintDodaciList.setHorizontalAlignment(SwingConstants.CENTER);
    addQuickComponent(null, jPrintDodaciList);

    jCopyOrDodatocne.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jCopyOrDodatocne_actionPerformed();
      }
    });
    jCopyOrDodatocne.setHitKey(KeyEvent.VK_F4);
    jCopyOrDodatocne.setIcon(Icons.getIcon("fiscal.png"));
    jCopyOrDodatocne.setHorizontalAlignment(SwingConstants.CENTER);
    addQuickComponent(null, jCopyOrDodatocne);

    jEet.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Czech.showEetInfo(voucher);
      }
    });
    jEet.setHitKey(KeyEvent.VK_F5);
    jEet.setIcon(Icons.getIcon("etrzby.png"));
    jEet.setHorizontalAlignment(SwingConstants.CENTER);
    addQuickComponent(null, jEet);

    jSafetyInstructions.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jSafetyInstructions_actionPerformed();
      }
    });
    jSafetyInstructions.setHitKey(KeyEvent.VK_F6);
    jSafetyInstructions.setIcon(Icons.getIcon("documents.png"));
    jSafetyInstructions.setHorizontalAlignment(SwingConstants.CENTER);
    addQuickComponent(null, jSafetyInstructions);

    jPrintKupony.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jPrintKupony_actionPerformed();
      }
    });
    jPrintKupony.setHitKey(KeyEvent.VK_F9);
    jPrintKupony.setIcon(Icons.getIcon("poukazka.png"));
    jPrintKupony.setHorizontalAlignment(SwingConstants.CENTER);
    addQuickComponent(null, jPrintKupony);

    jZrusOrStorno.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Calls the overridden deletePressed, so the button and any delete action of the base
        // panel take one path.
        PanelDokladPredajView.this.deletePressed();
      }
    });
    jZrusOrStorno.setHitKey(KeyEvent.VK_F8);
    jZrusOrStorno.setIcon(Icons.getIcon("delete.png"));
    jZrusOrStorno.setHorizontalAlignment(SwingConstants.CENTER);
    addQuickComponent(null, jZrusOrStorno);

    // The delivery-note button is shown or hidden once here; the coupon and EET buttons instead
    // change per document in setData.
    jPrintDodaciList.setVisible(PrintDodaciList.canPrint());
    addInfoComponent(panelHeader);
  }

  @Override
  public void tableInitialize() {
    super.tableInitialize();
    TngTableModelSql tm = getTableModel();
    tm.setConnection(KasaShare.connectionLocal);
    TngColumn[] c = new TngColumn[IDX_COUNT];
    // Each column pairs a translated header with an SQL expression over the item table R and the
    // goods table T.
    c[IDX_XN] = new TngColumnSql(Nat.x("#"), "R.xn", new TngVisualizer(SwingConstants.RIGHT));
    c[IDX_KOD] = new TngColumnSql(Nat.x("Kód"), "R.kod");
    // The item's own name R.znazov wins; NVL falls back to the catalogue name only when it is
    // null.
    c[IDX_NAZOV] = new TngColumnSql(Nat.x("Názov"), "NVL(R.znazov,T.nazov)");
    c[IDX_MN] = new TngColumnSql(Nat.x("Množstvo"), "R.mn", new TngVisualizerMnozstvo());
    c[IDX_MJ] = new TngColumnSql(Nat.x("Mj"), "T.mj");
    c[IDX_CENA] = new TngColumnSql(Nat.x("Cena"), "R.cena", new TngVisualizerCena());
    c[IDX_SUMA] = new TngColumnSql(Nat.x("Spolu"), "R.suma", new TngVisualizerCena());
    c[IDX_ZLAVA] = new TngColumnSql(Nat.x("Zľava"), "R.zlava", new TngVisualizerPercent());
    c[IDX_CENSKUP] = new TngColumnSql(Nat.x("Censkup"), "R.censkup");
    c[IDX_AKCIA] = new TngColumnSql(Nat.x("Akcia"), "R.akcia");
    c[IDX_CENNIK] = new TngColumnSql(Nat.x("Cenník"), "R.cennik", new TngVisualizerCena());
    c[IDX_CENA_T] = new TngColumnSql(Nat.x("J.cena"), "R.cena_t", new TngVisualizerCena());
    c[IDX_ZL_TYP] = new TngColumnSql(Nat.x("Zľ.typ"), "R.zl_typ", new TngVisualizer(SwingConstants.CENTER));
    c[IDX_ZL_T] = new TngColumnSql(Nat.x("Zľ.tov."), "R.zl_t", new TngVisualizerPercent());
    c[IDX_ZL_TA] = new TngColumnSql(Nat.x("Zľ.akcia"), "R.zl_ta", new TngVisualizerPercent());
    c[IDX_ZL_TS] = new TngColumnSql(Nat.x("Zľ.skup."), "R.zl_ts", new TngVisualizerPercent());
    c[IDX_ZL_TZ] = new TngColumnSql(Nat.x("Zľ.zár."), "R.zl_tz", new TngVisualizerPercent());
    c[IDX_SADZBA] = new TngColumnSql(Nat.x("Dph"), "R.sadzba_dph", new TngVisualizerPercent());
    c[IDX_FLG_DPH] = new TngColumnSql(Nat.x("Režim Dph"), "R.flg_dph", new TngVisualizer(SwingConstants.CENTER));
    c[IDX_VYRCISLO] = new TngColumnSql(Nat.x("Sériové číslo"), "R.vyr_cislo");
    c[IDX_ZARUKA] = new TngColumnSql(Nat.x("Záruka"), "R.zaruka", new TngVisualizerDate());
    c[IDX_POZNAMKA] = new TngColumnSql(Nat.x("Poznámka"), "R.poznamka");
    c[IDX_PREDAVAC] = new TngColumnSql(Nat.x("Predavač"), "R.predavac");
    c[IDX_TOVSKUP] = new TngColumnSql(Nat.x("Tovskup"), "T.druh");
    c[IDX_DOTACIA] = new TngColumnSql(Nat.x("Dotácia"), "R.dotacia", new TngVisualizer(SwingConstants.CENTER));
    c[IDX_ZMAZANY] = new TngColumnSql(Nat.x("Zrušený"), "R.zmazany", new TngVisualizer(SwingConstants.CENTER));
    c[IDX_OBPXX] = new TngColumnSql(Nat.x("Objednávka"), "R.obpxx");
    // Columns for features not enabled are hidden: the subsidy column without Food, serial number,
    // warranty and seller by fkeys checks 11, 12 and 23, and VAT mode by a config flag.
    if (!Food.isEnabled())
      c[IDX_DOTACIA].setHiddenSys();
    if (!KasaShare.fkeys.isAllowed(11))
      c[IDX_VYRCISLO].setHiddenSys();
    if (!KasaShare.fkeys.isAllowed(12))
      c[IDX_ZARUKA].setHiddenSys();
    if (!KasaShare.fkeys.isAllowed(23))
      c[IDX_PREDAVAC].setHiddenSys();
    if (!KasaShare.config.povolitZmenitFlgDph)
      c[IDX_FLG_DPH].setHiddenSys();
    // BLOK is always hidden but still loaded, because tableRowValues passes it to the row
    // colouring.
    c[IDX_BLOK] = new TngColumnSql(Nat.nox("BLOK"), "R.blok").setHiddenSys();
    tm.setColumns(c);
    // R is the item table; the LEFT JOIN keeps items whose code has no goods row, showing them
    // with a null unit and group.
    tm.setSqlTable("pckasadokr R");
    tm.setSqlJoins("LEFT JOIN tovary T ON T.xx=R.kod");
    tm.setSqlOrder("R.xn");
  }

  @Override
  protected void tableRowValues(TngTableRow r) {
    // Colour depends only on the deleted flag, code, BLOK, discount type and quantity of the row,
    // as judged by VoucherItem.getRowColor.
    r.foregroundColor = VoucherItem.getRowColor(r.values[IDX_ZMAZANY], r.values[IDX_KOD], r.values[IDX_BLOK], r.values[IDX_ZL_TYP], r.values[IDX_MN]);
  }

  private void jPrintDodaciList_actionPerformed() {
    if (voucher.zmazany) {
      TngSwing.msgWarning(Nat.x("Doklad je zrušený. Nie je možné vytlačiť dodací list."));
      return;
    }

    KasaUtilities.printDodaciList(voucher, 1);
  }

  @Override
  protected void deletePressed() {
    // 'F' = document not printed yet, so it can be cancelled instead of reversed
    if (voucher.flgstav == 'F')
      zrusDoklad();
    else
      stornoDoklad();
  }

  private void stornoDoklad() {
    // The dialog closes only when a reversal was actually saved; any refusal or failure leaves it
    // open.
    if (!stornoDoklad(voucher))
      return;

    dlgCancelAction();
  }

  private boolean stornoDoklad(Voucher voucher) {
    if (!stornoDokladCheck())
      return false;

    Voucher voucherStorno = null;
    Api talos = null;
    try {
      // A separate Voucher loaded by key, so storno() and the reason note change this copy and not
      // the document on show.
      voucherStorno = new Voucher();
      voucherStorno.load(KasaShare.connectionLocal, voucher.xx);
      if (!resolveStornoNotice(voucherStorno))
        return false;
      // The Talos API is fetched before anything is saved; any failure is shown by the catch and
      // returns false before storno() runs.
      if (TalosVoucher.needStornoPlatbyAndZlavy(voucher))
        talos = KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné stornovať platbu kartou Talos"));
    }
    catch (Throwable ex) {
      TngSwing.exceptionShow(ex);
      return false;
    }

    // Runs only after all checks and the reason note have succeeded.
    voucherStorno.storno();
    // Saving takes one of three paths: the food payment dialog (flagged for type 'J'), the
    // delivery-note payment dialog for type 'H', or a direct save told whether an invoice is
    // attached. A false from any path leaves insertedXx null.
    if (Food.needFoodPlatba(voucherStorno)) {
      if (!PanelFoodUloz.runModalNew(voucherStorno, voucher.typdokladu == 'J'))
        return false;
      insertedXx = voucherStorno.xx;
    }
    else if (voucher.typdokladu == 'H') {
      if (!PanelUhradaDodaciList.runModalStorno(voucherStorno))
        return false;
      insertedXx = voucherStorno.xx;
    }
    else {
      if (!VoucherSaver.saveStornoVoucher(voucherStorno, voucher.faktura != null))
        return false;
      insertedXx = voucherStorno.xx;
    }
    // Once the storno is stored, the Talos points of the document go back to the card at the central.
    try {
      if (talos != null) TalosVoucher.stornoPlatbyAndZlavy(talos, voucher);
    }
    catch (Throwable ex) {
      TngSwing.exceptionShow(ex);
    }
    return true;
  }

  private boolean stornoDokladCheck() {
    // State checks come first and only warn; then the user confirms, and only after that is the
    // storno right asked for.
    if (voucher.zmazany) {
      TngSwing.msgWarning(Nat.x("Doklad je zrušený. Nie je možné vystaviť storno doklad."));
      return false;
    }

    if (voucher.flgstav == 'F') {
      TngSwing.msgWarning(Nat.x("Doklad ešte nebol vytlačený. Nie je možné vystaviť storno doklad."));
      return false;
    }

    if (voucher.typdokladu == 'K') {
      TngSwing.msgWarning(Nat.x("Doklad dobitia mobilov nie je možné stornovať"));
      return false;
    }

    if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte vystaviť storno doklad?")))
      return false;

    if (!KasaShare.getAccess(Pokladnik.PRAVO_STORNO))
      return false;
    return true;
  }

  private boolean resolveStornoNotice(Voucher voucher) {
    // With the config flag off no reason is asked and items keep their notes.
    if (!KasaShare.config.povinnaPoznamkaPriStorne)
      return true;

    AtomicReference<String> refPoznamka = new AtomicReference<String>();
    if (!PanelPoznamkaPolozka.runModal(Nat.x("Dôvod stornovania dokladu"), Nat.x("Zadajte dôvod stornovania dokladu"), refPoznamka))
      return false;

    // The same reason overwrites the note of every item, replacing any earlier note; a document
    // with no items gets none.
    for (int i = 0; i < voucher.count(); i++) {
      VoucherItem vi = voucher.get(i);
      vi.poznamka = refPoznamka.get();
    }
    return true;
  }

  private void zrusDoklad() {
    // voucher.zrusDoklad decides; on false nothing changes and the dialog stays open.
    if (!voucher.zrusDoklad())
      return;

    // No new document is made, so only updated is set before closing.
    updated = true;
    dlgCancelAction();
  }

  private void jCopyOrDodatocne_actionPerformed() {
    if (voucher.flgstav == 'F')
      dodatocnyDoklad();
    else
      copyDoklad();
  }

  private void copyDoklad() {
    if (voucher.zmazany) {
      TngSwing.msgWarning(Nat.x("Doklad je zrušený, nie je možné vytlačiť kópiu tohto dokladu"));
      return;
    }

    // Type 'B' prints an invoice when one is attached, else a delivery note; 'J', 'K' and 'I' have
    // their own printers; any other type gets a fiscal copy only if needFiscal, otherwise a
    // warning.
    if (voucher.typdokladu == 'B') {
      if (voucher.faktura != null)
        KasaUtilities.printFaktura(voucher, 1);
      else
        KasaUtilities.printDodaciList(voucher, 1);
    }
    else if (voucher.typdokladu == 'J') {
      Food.printNonFiscal(voucher, 1);
    }
    else if (voucher.typdokladu == 'K') {
      PanelTopMobileUloz.printNonFiscal(voucher);
    }
    else if (voucher.typdokladu == 'I') {
      KasaUtilities.printFaktura(voucher, 1);
    }
    else if (voucher.needFiscal()) {
      // The sign of the total marks a negative document: a reversal with suma -12.50 passes true,
      // a sale of 12.50 passes false.
      FiskalUtilities.copyAnyDocument(voucher.typdokladu, voucher.suma.signum() < 0, voucher.uzavd, voucher.dandoklad, voucher.datum, voucher.xx);
    }
    else
      TngSwing.msgWarning(Nat.x("Nie je možné vytlačiť kópiu tohto dokladu"));
  }

  private void dodatocnyDoklad() {
    if (voucher.zmazany) {
      TngSwing.msgWarning(Nat.x("Doklad je zrušený. Nie je možné dodatočne vytlačiť doklad."));
      return;
    }

    if (!voucher.needFiscal()) {
      TngSwing.msgWarning(Nat.x("Pre tento typ dokladu nie je možná dodatočná tlač dokladu"));
      return;
    }

    // A food card without a recorded card transaction blocks the late print.
    if (voucher.foodCard != null && voucher.kartatrans == null) {
      TngSwing.msgWarning(Nat.x("Nebola vykonaná transakcia FOOD predaja. Nie je možná dodatočná tlač dokladu."));
      return;
    }

    // Compares year and month only: a document from the last day of one month printed the next
    // morning gives two different yyyyMM strings and needs confirmation, while any day in the same
    // month passes.
    SimpleDateFormat fmtRRRRMM = new SimpleDateFormat("yyyyMM");
    String currentRRRRMM = TngUtilities.dateTimeToStr(new Date(), fmtRRRRMM);
    String dokladRRRRMM = TngUtilities.dateTimeToStr(voucher.datum, fmtRRRRMM);
    if (!currentRRRRMM.equals(dokladRRRRMM)) {
      if (!TngSwing.msgAsk(Nat.x("Doklad bol vytvorený v inom mesiaci ako je aktuálny mesiac. Naozaj si želáte dodatočne vytlačiť doklad?")))
        return;
    }

    if (!KasaShare.getAccess(Pokladnik.PRAVO_PREDAJ))
      return;

    if (!printDodatocne())
      return;

    // The dialog stays open after a late print, so the header is refreshed to show the changed
    // state.
    updated = true;
    panelHeader.refreshHeader(voucher);
  }

  private boolean printDodatocne() {
    // Order matters: type 'H' goes to the delivery-note payment dialog even when it would also
    // need a food payment.
    if (voucher.typdokladu == 'H')
      return PanelUhradaDodaciList.runModalDodatocne(voucher);
    else if (Food.needFoodPlatba(voucher))
      return PanelFoodUloz.runModalDodatocne(voucher);
    else
      return PanelUlozPredaj.runModalDodatocne(voucher);
  }

  private void jPrintKupony_actionPerformed() {
    voucher.printKupony();
  }

  private void jSafetyInstructions_actionPerformed() {
    PanelDocuments.runModalShowSafetyInstructions(voucher, true);
  }

  public boolean isUpdated() {
    return updated;
  }

  public boolean isInserted() {
    return insertedXx != null;
  }

  public String getInsertedXx() {
    return insertedXx;
  }

  public void setData(Voucher voucher) {
    // Resetting both outcome flags makes each call a fresh session for one document.
    this.voucher = voucher;
    updated = false;
    insertedXx = null;
    panelHeader.refreshHeader(voucher);
    // The coupon button shows only when the document has a coupon to print; the EET button shows
    // in EET mode or when the document carries a pkp.
    jPrintKupony.setVisible(voucher.existsKuponForPrint());
    jEet.setVisible(Czech.isEet() || voucher.pkp != null);
    // The key is put into an SQL string literal, and doubling each single quote keeps it inside
    // the literal, e.g. ab'c becomes 'ab''c'.
    getTableModel().setSqlFilterMain("R.xh='" + String.valueOf(voucher.xx).replace("'", "''") + "'");
  }

}
