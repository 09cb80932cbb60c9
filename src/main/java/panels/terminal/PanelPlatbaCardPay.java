/*
 * Collects a card payment, with optional cashback, for one payment voucher and charges it through
 * the payment terminal. runModal first checks the terminal, then prefills the dialog from the
 * voucher and a remaining-amount limit through setData. doSave validates the amounts, writes the
 * total and cashback into the voucher, and calls PayTerminalUtilities.payFromCard. If that
 * succeeds it stores the terminal's authorization data. The cashback field is read-only and is
 * changed only through a separate PanelCashback dialog.
 */
package panels.terminal;

import devices.TerminalResult;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.SwingConstants;

import kasa.KasaUtilities;
import kasa.PayTerminalUtilities;
import kasa.VoucherPlatba;
import kasa.WindowDialog;

import library.Nat;
import library.TngUtilities;

import panels.TngPanel;
import panels.buttons.ToolsButtonDefault;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextFieldBigDecimal;

public class PanelPlatbaCardPay extends TngPanel {
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelLimit = new TngLabel();
  private TngLabel jLabelPlatba = new TngLabel();
  private TngTextFieldBigDecimal jSumaWithoutCashback = new TngTextFieldBigDecimal();
  private ToolsButtonDefault buttonCashback = new ToolsButtonDefault();
  private TngTextFieldBigDecimal jCashback = new TngTextFieldBigDecimal();

  /**
   * The voucher is modified in place by doSave; sumaLimit caps the payment without cashback, and
   * vs is passed unchanged to the terminal.
   */
  private VoucherPlatba platba;
  private BigDecimal sumaLimit;
  private String vs;

  public PanelPlatbaCardPay() throws Exception {
    jbInit();
  }
  
  private void jbInit() throws Exception {
    setSize(new Dimension(300, 60));
    setLayout(gridBagLayout1);
    jLabelLimit.setText("?");
    jLabelPlatba.setText(Nat.x("Platba"));
    add(jLabelLimit, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
    add(jLabelPlatba, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    add(jSumaWithoutCashback, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
    add(buttonCashback, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    add(jCashback, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    
    jLabelLimit.changeFontRelative(Font.BOLD, 1.1f);
    jSumaWithoutCashback.setFieldSize('±', 11, 2);
    jSumaWithoutCashback.setMinDecimals(2);
    jSumaWithoutCashback.setColumns(12);
    jCashback.setFieldSize('±', 11, 2);
    jCashback.setMinDecimals(2);
    jCashback.setColumns(12);
    // Read-only so the cashback can be changed only through the button or F5, which opens
    // PanelCashback.
    jCashback.setReadOnly(true);
    buttonCashback.setText(Nat.x("Cashback"));
    buttonCashback.setHitKey(KeyEvent.VK_F5);
    buttonCashback.setHorizontalAlignment(SwingConstants.RIGHT);
    buttonCashback.setMargin(new Insets(0, 20, 0, 10));
    buttonCashback.addActionListener(new ActionListener() { @Override public void actionPerformed(ActionEvent e) { buttonCashback_actionPerformed(); } });
  }

  private void buttonCashback_actionPerformed() {
    PanelCashback p = new PanelCashback();
    p.setData(jCashback.getBigDecimal());
    // Cancelling the cashback dialog leaves the current cashback unchanged.
    if(!WindowDialog.runModal(p, 19)) return;
    jCashback.setBigDecimal(p.getCashback());    
  }

  @Override public boolean doSave() throws Exception { 
    BigDecimal sumaWithoutCashback = jSumaWithoutCashback.getBigDecimal();
    // Zero and negative amounts get separate messages; each rejection goes through msgNovalid for
    // the amount field and returns its result.
    if(sumaWithoutCashback.signum()==0) {
      return TngSwing.msgNovalid(Nat.x("Zadajte platbu"), jSumaWithoutCashback);
    }
    if(sumaWithoutCashback.signum()<0) {
      return TngSwing.msgNovalid(Nat.x("Platba musí byť kladná"), jSumaWithoutCashback);
    }
    // Only the amount without cashback is checked against the limit: with limit 15.00, an amount
    // of 20.00 is rejected even with zero cashback.
    if(sumaLimit.compareTo(sumaWithoutCashback)<0) {
      String msg = Nat.x("Suma platby presiahla zostávajúcu sumu %1 pre tento druhu platby", TngUtilities.numberToString(sumaLimit));
      return TngSwing.msgNovalid(msg, jSumaWithoutCashback);
    }

    BigDecimal cashback = jCashback.getBigDecimal();
    // Zero cashback passes; only negative values are rejected.
    if(cashback.signum()<0) {
      return TngSwing.msgNovalid(Nat.x("Cashback musí byť kladný"), jCashback);
    }
    // The terminal is charged amount plus cashback: 20.00 and 5.00 give a total of 25.00.
    platba.suma = sumaWithoutCashback.add(cashback);
    // Zero cashback is stored as null, so 20.00 with 0 cashback gives a total of 20.00 and a null
    // cashback.
    platba.cashback = KasaUtilities.zeroToNull(cashback);

    TerminalResult res = new TerminalResult();
    // The voucher's amount and cashback were already set above, so they keep the new values even
    // when the terminal payment fails and false is returned.
    if(!PayTerminalUtilities.payFromCard(platba.suma, platba.cashback, vs, res)) return false;
    platba.setTerminalAutorization(res.operator, res.customer, res.autrCode);
    // A price reported back by the terminal replaces the computed total; when none is reported,
    // the total stays as computed.
    if(res.price != null) platba.suma = res.price;
    return true;
  }

  private void setData(VoucherPlatba platba, BigDecimal sumaLimit, String vs) {
    this.platba = platba;
    this.sumaLimit = sumaLimit;
    this.vs = vs;
    setTitle(platba.getName());
    // Prefills the amount without cashback and the current cashback from the voucher, so reopening
    // the dialog shows the earlier split.
    jSumaWithoutCashback.setBigDecimal(platba.getSumaWithoutCashback());
    jCashback.setBigDecimal(platba.cashback);
    jLabelLimit.setText(Nat.x("Zostávajúca suma pre platbu tohto druhu je %1", TngUtilities.numberToString(sumaLimit)));
    setOptimalSize();
  }
 
  public static boolean runModal(VoucherPlatba platba, BigDecimal sumaLimit, String vs) {
    try {
      // No panel is built when the terminal check fails; the call returns false at once.
      if(!PayTerminalUtilities.checkTerminal()) return false;

      PanelPlatbaCardPay p = new PanelPlatbaCardPay();
      p.setData(platba, sumaLimit, vs);
      return WindowDialog.runModal(p, 19);
    }catch(Throwable e){
      TngSwing.exceptionShow(e);
      return false;
    }
  }

}
