/*
 * A modal dialog that tops up or reverses credit on a Talos customer card. A card read arrives
 * through codeReaded, which loads the customer and their balance. The user then enters a signed
 * sum and one payment in PanelPlatby. doSave validates the input, passes the change to
 * TalosVoucher before committing locally, prints a cash-in or cash-out on the fiscal device with
 * retries, and exports. Both static entry points check access and fiscal readiness with
 * isPossible. For a voucher that is already stored, the dialog only reprints it.
 */
package panels.plugin;

import devices.Fiskal;
import devices.FiskalDocResult;
import devices.ReadersListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import javax.swing.JPanel;

import kasa.DokladBuilder;
import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.PlatbaDruh;
import kasa.Pokladnik;
import kasa.Voucher;
import kasa.WindowDialog;
import kasa.WindowWorker;
import kasa.Zakaznik;

import library.Nat;
import library.TngUtilities;

import panels.PanelPlatby;
import panels.TngPanel;

import plugin.Talos;
import plugin.TalosVoucher;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextField;
import swing.component.TngTextFieldBigDecimal;

public class PanelTalosKredit extends TngPanel implements ReadersListener {
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private JPanel jPanelCard = new JPanel();
  private TngLabel jPicture = new TngLabel();
  private TngLabel jLabelBody = new TngLabel();
  private TngLabel jLabelSuma = new TngLabel();
  private TngTextField jCardInfo = new TngTextField();
  private TngTextFieldBigDecimal jZostatok = new TngTextFieldBigDecimal();
  private TngTextFieldBigDecimal jSuma = new TngTextFieldBigDecimal();
  /**
   * Payment entry bound to jSuma through setFieldSuma, so its amount follows the entered sum.
   */
  private PanelPlatby platby = new PanelPlatby();

  private Voucher voucher;
  private boolean saved;
  private boolean modified;
  private boolean dodatocne;
  /**
   * The card balance fetched in showZakaznik. When it is null, the reversal check in doSave is
   * skipped and the receipt shows "?".
   */
  private BigDecimal talosZostatok;

  public PanelTalosKredit() throws Exception {
    super();
    jbInit();
  }

  private void jbInit() throws Exception {
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Talos kredit"));
    setSize(new Dimension(741, 400));
    jPanelCard.setOpaque(false);
    jPanelCard.setLayout(gridBagLayout2);
    jPicture.setIcon(Icons.getIcon("card_read.png"));
    jLabelBody.setText(Nat.x("Zostatok"));
    jLabelSuma.setText(Nat.x("Suma"));
    jPanelCard.add(jCardInfo, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    jPanelCard.add(jLabelBody, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 10), 0, 0));
    jPanelCard.add(jZostatok, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
    jPanelCard.add(jLabelSuma, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    jPanelCard.add(jSuma, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    add(jPicture, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));
    add(jPanelCard, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    add(platby, new GridBagConstraints(0, 4, 5, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

    jCardInfo.setReadOnly(true);
    jZostatok.setMinDecimals(2);
    jZostatok.setColumns(12);
    jZostatok.setReadOnly(true);
    // The sign of the entered sum chooses the operation in doSave: a negative sum gives typdokladu
    // 'D', a positive one 'C'.
    jSuma.setFieldSize('±', 11, 2);
    jSuma.setMinDecimals(2);
    jSuma.setColumns(12);
    platby.initialize(KasaShare.config.limitUctenka, false, true);
    platby.setFieldSuma(jSuma);

    setOptimalHeight();
  }

  private FiskalDocResult docPrinted = new FiskalDocResult();

  private Zakaznik zakaznik;

  /**
   * A voucher with a nonzero cdok restores its customer, sum and payments, and is frozen at once
   * by afterSaved. A new voucher leaves zakaznik null until a card is read.
   */
  private void setData(Voucher voucher) {
    this.voucher = voucher;
    modified = false;
    saved = voucher.cdok != 0;
    dodatocne = saved;
    if (saved) {
      setTitle(Voucher.DODATOCNE_OPERATION_NAME);
      zakaznik = voucher.zakaznik;
      jSuma.setBigDecimal(voucher.suma);
      platby.setUhradaAndPlatbyByVoucher(voucher.suma, voucher);
      afterSaved();
      docPrinted.canExists = true;
    }
    showZakaznik();
    setOptimalHeight();
  }

  @Override
  public boolean doCancel() throws Exception {
    if (saved  && !dodatocne) {
      return TngSwing.msgAsk(Nat.x("Doklad bol uložený, ale nebol vytlačený. Naozaj si želáte pokračovať bez vytlačenia dokladu?"));
    }
    return true;
  }


  @Override
  public boolean doSave() throws Exception {
    // For a stored voucher all checks and the save are skipped, and only the print runs.
    if (!dodatocne) {
      if (zakaznik == null) {
        return TngSwing.msgNovalid(Nat.x("Načítajte platobnú kartu Talos"), jSuma);
      }
      BigDecimal suma = jSuma.getBigDecimal();
      if (suma.signum() == 0) {
        return TngSwing.msgNovalid(Nat.x("Zadajte sumu"), jSuma);
      }
      // Example: with a balance of 10.00, a sum of -15.00 is rejected because 10 < 15, while -8.00
      // passes.
      if (talosZostatok != null && suma.signum() < 0 && talosZostatok.compareTo(suma.negate()) < 0) {
        return TngSwing.msgNovalid(Nat.x("Suma storna je väčšia ako zostatok na účte"), jSuma);
      }

      if (!platby.setPlatbyToVoucher(voucher, suma)) {
        return false;
      }
      // setPlatbyToVoucher can fill several payments, but a credit document accepts only one.
      if (voucher.platby.size() > 1) {
        return TngSwing.msgNovalid(Nat.x("Dobitie kreditu môže mať len jednu platbu"), jSuma);
      }
      voucher.typdokladu = suma.signum() < 0 ? 'D' : 'C';
      voucher.suma = suma;
      voucher.zakaznik = zakaznik;
      voucher.poznamka = Nat.x("Talos kredit");

      save();
    }

    // This dialog has no save-without-print path, so printing is attempted after every successful
    // save.
    print();
    voucher.exportAfterSave();
    return true;
  }

  private void save() throws Exception {
    if (saved) {
      return;
    }

    voucher.setNewHeaderBeforeSave(KasaShare.connectionLocal);
    // The credit is written to the card at the central first, so a refused call saves nothing.
    new TalosVoucher().changeAndsave(voucher, KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné dobiť kartu Talos")));
    // The local commit happens only after the TalosVoucher call returns, and saved then blocks a
    // second store on retry.
    voucher.saveAndCommit(KasaShare.connectionLocal);
    saved = true;
    afterSaved();
  }

  /**
   * Locks the card picture, the sum and the payments. It is used both after a fresh save and when
   * a stored voucher is opened.
   */
  private void afterSaved() {
    jPicture.setEnabled(false);
    jSuma.setReadOnly(true);
    platby.freezePlatby();
  }

  private void print() throws Exception {
    if (docPrinted.printed) {
      return;
    }
    if (dodatocne) {
      voucher.setBeforePrintDodatocne();
    }
    // Repeats printTry until it succeeds or the user declines. On decline, no fiscal data is saved
    // and modified stays false.
    while (true) {
      try {
        printTry();
      }
      catch (Throwable e) {
        TngSwing.exceptionShow(e);
        if (!TngSwing.msgAsk(Nat.x("Doklad nebol vytlačený. Opakovať?"))) {
          return;
        }
        continue;
      }
      break;
    }

    voucher.saveFiscalDataAndCommit(KasaShare.connectionLocal, docPrinted, dodatocne);
    modified = true;
  }

  /**
   * Runs the device work as a WindowWorker task, with join and unjoin around it; unjoin is in a
   * finally block so it runs even if the device call throws. When existsInFiskalInJoin returns
   * true, no new cash operation is sent.
   */
  private void printTry() throws Exception {
    final Fiskal fiskal = KasaShare.fiskal;
    WindowWorker.Task r = () -> {
      try {
        fiskal.join("Talos credit");
        if (FiskalUtilities.existsInFiskalInJoin(fiskal, docPrinted, voucher)) {
          return;
        }

        if (voucher.typdokladu == 'C') {
          fiskal.cashIn(KasaShare.config.kasaKod, FiskalUtilities.getFiskalCashier(), createInfo(),
              voucher.suma, voucher.xx, voucher.cdok, voucher.datum, docPrinted);
        }
        else {
          // A 'D' document holds a negative sum, so it is negated for cashOut; a sum of -8.00 is
          // sent as 8.00.
          fiskal.cashOut(KasaShare.config.kasaKod, FiskalUtilities.getFiskalCashier(), createInfo(),
              voucher.suma.negate(), voucher.xx, voucher.cdok, voucher.datum, docPrinted);
        }
        FiskalUtilities.getAndShowFreeMemoryInJoin(fiskal);
      }
      finally {
        fiskal.unjoin("Talos credit");
      }
    };

    WindowWorker.execute(Nat.x("Tlač dokladu"), r);
  }

  /**
   * For a new operation, the balance read before saving is adjusted by the sum: 10.00 + 25.00
   * prints 35.00, and 10.00 + (-8.00) prints 2.00. For a stored voucher, the fetched balance is
   * printed unchanged.
   */
  private String createInfo() {
    BigDecimal zostatok = talosZostatok;
    if (!dodatocne && zostatok != null) {
      zostatok = zostatok.add(voucher.suma);
    }
    DokladBuilder doklad = new DokladBuilder();
    doklad.initializeWidthByFiskalVoucherInfo();
    doklad.addCenter(Nat.x("TALOS KREDIT"));
    doklad.addLeft(voucher.zakaznik.toString());
    doklad.addLeft(Nat.x("Zostatok: %1", zostatok == null ? "?" : TngUtilities.numberToString(zostatok)));
    doklad.addLeft(Nat.x("Platba: %1", getPlatbaNazov()));
    return doklad.toString();

  }

  /**
   * Defaults to HOTOVOST when getPlatbyCountWithoutPrijate is zero; otherwise it takes the type of
   * the first entry in platby.
   */
  private String getPlatbaNazov() {
    PlatbaDruh p = PlatbaDruh.HOTOVOST;
    int pocet = voucher.getPlatbyCountWithoutPrijate();
    if (pocet > 0) {
      p = voucher.platby.get(0).platbaDruh;
    }
    return p.nazov;
  }

  @Override
  public void codeReaded(Object device, String code, int type) {
    // Card reads are ignored once the voucher is stored, so the customer cannot change after the
    // credit has been sent.
    if (saved) {
      return;
    }
    String karta = KasaUtilities.resolveZakaznikCode(type, code);
    // Codes longer than 20 characters are rejected with a warning and no card is loaded.
    if (karta.length() > 20) {
      TngSwing.msgWarning(Nat.x("Načítaný kod zákazníckej karty %1 má viac ako 20 znakov", karta));
      return;
    }
    loadCard(karta);
  }


  /**
   * Clears the previous customer and balance first, so a failed or refused read leaves no card
   * selected. Both a failed kartaCheckForUse and a kartaTalosRezim of 0 stop loading.
   */
  private void loadCard(String card) {
    zakaznik = null;
    talosZostatok = null;
    showZakaznik();
    try {
      Zakaznik z = new Zakaznik();
      z.load(KasaShare.connectionLocal, card);
      if (!z.kartaCheckForUse(null)) {
        return;
      }
      if (z.kartaTalosRezim == 0) {
        TngSwing.msgWarning(Nat.x("Karta %1 nie je karta Talos", card));
        return;
      }
      zakaznik = z;
      showZakaznik();
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * Fetches the balance from Talos.getZostatok on every call and shows it; with no customer, both
   * fields are left empty.
   */
  private void showZakaznik() {
    talosZostatok = null;
    jCardInfo.empty();
    jZostatok.empty();
    if (zakaznik == null) {
      return;
    }
    jCardInfo.setText(zakaznik.toString());
    talosZostatok = Talos.getZostatok(zakaznik.kartaKod);
    jZostatok.setBigDecimal(talosZostatok);
  }


  //********************************************************************************************
  //********************************************************************************************
  //                  static
  //********************************************************************************************
  //********************************************************************************************
  private static boolean isPossible() {
    // Both entry points require the sale right and a successful checkBeforePrintDoklad('C') before
    // a panel is created.
    if (!KasaShare.getAccess(Pokladnik.PRAVO_PREDAJ)) {
      return false;
    }
    if (!FiskalUtilities.checkBeforePrintDoklad('C')) {
      return false;
    }
    return true;
  }

  public static boolean runModalNew() {
    try {
      if (!isPossible()) {
        return false;
      }
      PanelTalosKredit p = new PanelTalosKredit();
      p.setData(new Voucher());
      WindowDialog.runModal(p, 19);
      return p.saved;
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
      return false;
    }
  }

  public static boolean runModalDodatocne(Voucher voucher) {
    try {
      if (!isPossible()) {
        return false;
      }
      // A stored voucher must have exactly one payment, matching the single-payment rule in
      // doSave.
      if (voucher.platby.size() != 1) {
        return TngSwing.msgError(Nat.x("Talos kredit môže mať len jednu platbu"));
      }

      PanelTalosKredit p = new PanelTalosKredit();
      p.setData(voucher);
      WindowDialog.runModal(p, 3);
      // True only when the reprint succeeded and its fiscal data was committed.
      return p.modified;
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
      return false;
    }
  }


}
