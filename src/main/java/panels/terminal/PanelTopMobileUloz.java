package panels.terminal;

import devices.TerminalResult;

import kasa.DokladBuilder;
import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.PayTerminalUtilities;
import kasa.PlatbaDruh;
import kasa.Voucher;
import kasa.VoucherPlatba;
import kasa.WindowDialog;

import library.Nat;

import swing.TngSwing;

/**
 * A mobile top-up sold on the sale screen: the items of the voucher are the credit, the terminal
 * tops up the phone by its barcode, and the voucher is stored as document 'K' paid in cash. The
 * document is not fiscal; it is printed as text on the fiscal module.
 */
public class PanelTopMobileUloz extends PanelTopMobile {

  private Voucher voucher;
  private String barcode;
  private TerminalResult res;
  private boolean saved;

  @Override
  protected boolean reserve(String barcode, TerminalResult res) {
    // Kept for the document: the barcode and the terminal's authorisation.
    this.barcode = barcode;
    this.res = res;
    return super.reserve(barcode, res);
  }

  @Override
  public boolean doSave() throws Exception {
    if (!saved) {
      if (!super.doSave()) return false;
      voucher.typdokladu = 'K';
      voucher.suma = voucher.calcSuma();
      voucher.zaokruhlenie = null;
      voucher.poznamka = Nat.x("Dobitie mobilu %1", barcode);
      voucher.platby.clear();
      voucher.platby.add(new VoucherPlatba(PlatbaDruh.HOTOVOST, voucher.suma, res == null ? null : res.autrCode));
      try {
        voucher.setNewHeaderBeforeSave(KasaShare.connectionLocal);
        voucher.saveAndCommit(KasaShare.connectionLocal);
      }
      catch (Exception e) {
        // The phone is topped up but the document is not stored: the top-up is reverted.
        PayTerminalUtilities.revertMobile(barcode, res.autrCode);
        throw e;
      }
      saved = true;
      voucher.exportAfterSave();
    }
    printNonFiscal(voucher);
    return true;
  }

  /** Prints the top-up document as non-fiscal text. */
  public static boolean printNonFiscal(Voucher voucher) {
    DokladBuilder doklad = new DokladBuilder();
    doklad.initializeWidthByFiskal();
    voucher.createNonfiscalDoklad(doklad);
    return FiskalUtilities.printNonfiskal(doklad.toString(), 1);
  }

  /**
   * Tops up the phone for the items of the voucher. True once the voucher is stored as 'K', even
   * when its print failed.
   */
  public static boolean runModal(Voucher voucher) {
    if (voucher.calcSuma().signum() <= 0)
      return TngSwing.msgWarning(Nat.x("Dobitie mobilu musí mať kladnú sumu"));
    PanelTopMobileUloz p = new PanelTopMobileUloz();
    p.voucher = voucher;
    WindowDialog.runModal(p, 19);
    return p.saved;
  }
}
