/*
 * Asks for one amount and sends it to the payment terminal as a refund to a card. isPossible is
 * the check before the form: it needs the storno right from KasaShare.getAccess and then
 * PayTerminalUtilities.checkTerminal. doSave refuses a missing or non-positive amount, then hands
 * the amount with a fresh TerminalResult to PayTerminalUtilities.refundToCardSolo and returns its
 * outcome.
 */
package panels.terminal;

import devices.TerminalResult;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import kasa.KasaShare;
import kasa.PayTerminalUtilities;
import kasa.Pokladnik;

import library.Nat;

import panels.TngPanel;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextFieldBigDecimal;

/**
 * A refund of an amount to a bank card on the payment terminal, apart from any sale document.
 */
public class PanelRefundToCardSolo extends TngPanel {

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelSuma = new TngLabel();
  private TngTextFieldBigDecimal jSuma = new TngTextFieldBigDecimal();

  public PanelRefundToCardSolo() {
    try {
      jbInit();
    } catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    this.setTitle(Nat.x("Samostatné vrátenie sumy na bankovú kartu"));
    jLabelSuma.setText(Nat.x("Suma"));
    jSuma.setColumns(10);
    this.add(jLabelSuma, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    this.add(jSuma, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    this.setOptimalSize();
  }

  /**
   * The refund needs the right to refund and a terminal ready for it; each refusal is told.
   */
  public boolean isPossible() {
    // The access check comes first, so checkTerminal runs only for a cashier with the storno
    // right.
    if (!KasaShare.getAccess(Pokladnik.PRAVO_STORNO)) return false;
    return PayTerminalUtilities.checkTerminal();
  }

  public boolean doSave() throws Exception {
    BigDecimal suma = jSuma.getBigDecimal();
    // Both null and a value of zero or less are refused: 0 and -3 stop here, while 0.01 goes on to
    // the terminal.
    if (suma == null || suma.signum() <= 0) {
      return TngSwing.msgNovalid(Nat.x("Zadajte kladnú sumu"), jSuma);
    }
    // Filled by refundToCardSolo; on failure its info text, when set, is shown as a warning.
    TerminalResult res = new TerminalResult();
    if (!PayTerminalUtilities.refundToCardSolo(suma, res)) {
      // With no info, nothing more is shown here before returning false.
      if (res.info != null) TngSwing.msgWarning(res.info);
      return false;
    }
    return true;
  }
}
