package panels.terminal;

import devices.TerminalResult;

import kasa.PayTerminalUtilities;
import kasa.WindowDialog;

import library.Nat;

/**
 * Payment of a postal cheque on the payment terminal, reserved and confirmed like a mobile top-up.
 */
public class PanelUnikasaTerminal extends PanelTopMobile {

  public PanelUnikasaTerminal() {
    setTitle(Nat.x("Úhrada poštovej poukážky"));
  }

  @Override
  protected boolean reserve(String barcode, TerminalResult res) {
    return PayTerminalUtilities.reserveChegue(barcode, res);
  }

  public static void runModalNew() {
    WindowDialog.runModal(new PanelUnikasaTerminal(), 19);
  }
}
