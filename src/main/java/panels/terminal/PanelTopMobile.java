/*
 * Runs a two-step barcode transaction on the payment terminal: doSave reads a trimmed barcode,
 * reserve places it on the terminal, and the cashier is asked to confirm the text the terminal
 * returned. A yes calls PayTerminalUtilities.realize, and its result is the result of doSave; a no
 * calls unrealize and returns false. reserve is protected so another terminal service can swap the
 * reservation and keep the confirm and cancel steps; runModal opens the panel in a WindowDialog.
 */
package panels.terminal;

import devices.TerminalResult;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.PayTerminalUtilities;
import kasa.WindowDialog;

import library.Nat;

import panels.TngPanel;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextField;

/**
 * A mobile top-up on the payment terminal: the barcode is reserved on the terminal, and the
 * reservation is confirmed or, when the cashier declines, cancelled.
 */
public class PanelTopMobile extends TngPanel {

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelBarcode = new TngLabel();
  protected TngTextField jBarcode = new TngTextField();

  public PanelTopMobile() {
    try {
      jbInit();
    } catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    this.setTitle(Nat.x("Dobitie mobilu"));
    jLabelBarcode.setText(Nat.x("Čiarový kód"));
    jBarcode.setColumns(20);
    this.add(jLabelBarcode, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    this.add(jBarcode, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    this.setOptimalSize();
  }

  /**
   * Only reserves, filling res with the terminal's reply; nothing is final until doSave calls
   * realize or unrealize.
   */
  protected boolean reserve(String barcode, TerminalResult res) {
    return PayTerminalUtilities.reserveMobile(barcode, res);
  }

  public boolean doSave() throws Exception {
    // Spaces around the code are dropped, so "  123 " is sent as "123" and a blank entry counts as
    // empty.
    String barcode = jBarcode.getText().trim();
    if (barcode.length() == 0) {
      return TngSwing.msgNovalid(Nat.x("Zadajte čiarový kód"), jBarcode);
    }
    TerminalResult res = new TerminalResult();
    // The terminal has already told why it refused.
    if (!reserve(barcode, res)) return false;
    // Without a reply text, the panel title heads the question.
    String h = res.info == null ? getTitle() : res.info;
    if (!TngSwing.msgAsk(h + "\n\n" + Nat.x("Potvrdiť transakciu?"))) {
      // A declined reservation is released before returning, so it is not left open on the
      // terminal.
      PayTerminalUtilities.unrealize();
      return false;
    }
    return PayTerminalUtilities.realize();
  }

  public static void runModal() {
    WindowDialog.runModal(new PanelTopMobile(), 19);
  }
}
