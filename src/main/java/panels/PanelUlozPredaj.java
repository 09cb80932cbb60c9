package panels;

import devices.FiskalDocResult;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import javax.swing.DefaultComboBoxModel;

import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.Pokladnik;
import kasa.Voucher;
import kasa.WindowDialog;

import library.Nat;
import library.TngUtilities;

import panels.plugin.PanelFoodKredit;
import panels.plugin.PanelFoodUloz;
import panels.plugin.PanelTalosKredit;

import plugin.Food;
import plugin.TalosVoucher;

import swing.TngSwing;
import swing.component.TngComboBox;
import swing.component.TngLabel;
import swing.component.TngTextFieldBigDecimal;

/**
 * Closing of a sale: the payments (PanelPlatby), the note of the document, then the save and the
 * fiscal print. A voucher already stored (cdok != 0) is only printed again (dodatočná tlač); other
 * types than a sale go to their own dialogs for that.
 */
public class PanelUlozPredaj extends TngPanel {
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelSuma = new TngLabel();
  private TngLabel jLabelPoznamka = new TngLabel();
  private TngTextFieldBigDecimal jSuma = new TngTextFieldBigDecimal();
  private TngComboBox<String> jPoznamka = new TngComboBox<>();
  private PanelPlatby platby = new PanelPlatby();

  private Voucher voucher;
  private boolean saved;
  private boolean modified;
  private boolean dodatocne;
  private FiskalDocResult docPrinted = new FiskalDocResult();

  private PanelUlozPredaj() throws Exception {
    jbInit();
  }

  private void jbInit() throws Exception {
    setSize(new Dimension(741, 480));
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Ukončenie predaja"));
    jLabelSuma.setText(Nat.x("Na úhradu"));
    jLabelPoznamka.setText(Nat.x("Poznámka"));
    jSuma.setFieldSize('±', 11, 2);
    jSuma.setMinDecimals(2);
    jSuma.setColumns(12);
    jSuma.setReadOnly(true);
    // Notes of the document header offered from the code list; any other text can be typed.
    jPoznamka.setModel(new DefaultComboBoxModel<>(KasaUtilities.loadPoznamky()));
    jPoznamka.setEditable(true);
    jPoznamka.setSelectedItem(null);
    add(jLabelSuma, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    add(jSuma, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
    add(jLabelPoznamka, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    add(jPoznamka, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    add(platby, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
    platby.initialize(KasaShare.config.limitUctenka, true, false);
    platby.setFieldSuma(jSuma);
    setOptimalHeight();
  }

  private void setData(Voucher voucher) {
    this.voucher = voucher;
    modified = false;
    saved = voucher.cdok != 0;
    dodatocne = saved;
    if (!saved)
      changeVoucherSuma();
    jSuma.setBigDecimal(voucher.calcSumaWithZaokr());
    jSuma.postActionEvent();
    jPoznamka.setSelectedItem(voucher.poznamka);
    if (saved) {
      setTitle(Voucher.DODATOCNE_OPERATION_NAME);
      platby.setUhradaAndPlatbyByVoucher(voucher.calcSumaWithZaokr(), voucher);
      afterSaved();
      docPrinted.canExists = true;
    }
  }

  /** Sum of the items and its rounding by the fiscal module, kept apart as zaokruhlenie. */
  private void changeVoucherSuma() {
    BigDecimal suma = voucher.calcSuma();
    BigDecimal sumaZaokr = KasaShare.fiskal == null ? suma : KasaShare.fiskal.roundTotal(suma);
    voucher.suma = suma;
    voucher.zaokruhlenie = KasaUtilities.zeroToNull(sumaZaokr.subtract(suma));
  }

  @Override
  public boolean doCancel() throws Exception {
    if (saved && !dodatocne)
      return TngSwing.msgAsk(Nat.x("Doklad bol uložený, ale nebol vytlačený. Naozaj si želáte pokračovať bez vytlačenia dokladu?"));
    return true;
  }

  @Override
  public boolean doSave() throws Exception {
    if (!dodatocne) {
      if (!Food.validateDoklad(voucher)) return false;
      if (!platby.setPlatbyToVoucher(voucher, voucher.calcSumaWithZaokr())) return false;
      voucher.poznamka = TngUtilities.emptyToNull(jPoznamka.getText().trim());
      save();
    }
    print();
    voucher.exportAfterSave();
    return true;
  }

  /** Once stored, OK again after a failed print only prints. */
  private void save() throws Exception {
    if (saved) return;
    voucher.setNewHeaderBeforeSave(KasaShare.connectionLocal);
    // Talos payments are withdrawn from the card and become discounts before the save.
    TalosVoucher talos = null;
    if (TalosVoucher.hasTalos(voucher)) {
      talos = new TalosVoucher();
      talos.changeAndsave(voucher, KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné platiť kartou Talos")));
    }
    try {
      voucher.saveAndCommit(KasaShare.connectionLocal);
    }
    catch (Throwable e) {
      if (talos != null) talos.rollbackData();
      throw e;
    }
    saved = true;
    afterSaved();
  }

  private void afterSaved() {
    jPoznamka.setEnabled(false);
    platby.freezePlatby();
  }

  private void print() throws Exception {
    if (docPrinted.printed) return;
    if (dodatocne) voucher.setBeforePrintDodatocne();
    FiskalUtilities.printFiskal(voucher, docPrinted, false);
    if (!docPrinted.printed) return;
    voucher.saveFiscalDataAndCommit(KasaShare.connectionLocal, docPrinted, dodatocne);
    modified = true;
    if (!dodatocne && voucher.existsKuponForPrint())
      voucher.printKupony();
  }

  // STATIC
  //------------------------------------------------------------------------------

  /**
   * Closes the sale: the Food card pays by the Food dialog, everything else here. True once the
   * voucher is stored, even when its print was declined.
   */
  public static boolean runModalNew(Voucher voucher) {
    if (!KasaShare.getAccess(Pokladnik.PRAVO_PREDAJ)) return false;
    if (Food.needFoodPlatba(voucher))
      return PanelFoodUloz.runModalNew(voucher, Food.isPredajNefiskalny(voucher.foodCard));
    if (!FiskalUtilities.checkBeforePrintDoklad(voucher.typdokladu)) return false;
    try {
      PanelUlozPredaj p = new PanelUlozPredaj();
      p.setData(voucher);
      WindowDialog.runModal(p, 19);
      return p.saved;
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
    return false;
  }

  /**
   * Prints a stored, not yet printed voucher. Cash out, Talos and Food credit and invoice payments
   * go to their own dialogs. True only after the print stored the fiscal data.
   */
  public static boolean runModalDodatocne(Voucher voucher) {
    if (voucher.isTalosKredit())
      return PanelTalosKredit.runModalDodatocne(voucher);
    if (voucher.typdokladu == 'C')
      return PanelVklad.runModalDodatocne(voucher);
    if (voucher.typdokladu == 'D')
      return PanelVyber.runModalDodatocne(voucher);
    if (voucher.typdokladu == 'F')
      return PanelUhradaFaktury.runModalDodatocne(voucher);
    if (voucher.typdokladu == 'G')
      return PanelFoodKredit.runModalDodatocne(voucher);
    if (!FiskalUtilities.checkBeforePrintDoklad(voucher.typdokladu)) return false;
    try {
      PanelUlozPredaj p = new PanelUlozPredaj();
      p.setData(voucher);
      WindowDialog.runModal(p, 3);
      return p.modified;
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
    return false;
  }
}
