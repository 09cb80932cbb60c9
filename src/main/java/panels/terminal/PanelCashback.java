/*
 * Collects a cashback amount in one decimal field: setData fills the field, and doSave checks the
 * entry and, on success, keeps it in the cashback field that getCashback returns. The value
 * getCashback gives reflects only an entry that doSave accepted, not what is typed in the field.
 */
package panels.terminal;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import library.Nat;

import panels.TngPanel;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextFieldBigDecimal;

/**
 * Cash the customer takes out with a card payment: the terminal charges the payment and the
 * cashback together, and the till pays the cashback out in cash.
 */
public class PanelCashback extends TngPanel {
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelCashback = new TngLabel();
  private TngTextFieldBigDecimal jCashback = new TngTextFieldBigDecimal();

  /**
   * Set only by a successful doSave, so the field's text may differ from it until then.
   */
  private BigDecimal cashback;

  public PanelCashback() {
    try {
      jbInit();
    }
    catch (Exception e) {
      // A failure while building the layout is shown and not rethrown, so construction still
      // completes.
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Cashback"));
    jLabelCashback.setText(Nat.x("Suma výberu"));
    add(jLabelCashback, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    add(jCashback, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jCashback.setFieldSize(11, 2);
    jCashback.setMinDecimals(2);
    jCashback.setColumns(12);
    setOptimalSize();
  }

  public void setData(BigDecimal cashback) {
    jCashback.setBigDecimal(cashback);
  }

  /** The confirmed cashback, zero for none. */
  public BigDecimal getCashback() {
    return cashback;
  }

  @Override
  public boolean doSave() throws Exception {
    BigDecimal c = jCashback.getBigDecimal();
    // Zero passes and is stored, 0.00 meaning no cashback; only a negative entry such as -5.00 is
    // refused, and cashback keeps its earlier value.
    if (c.signum() < 0)
      return TngSwing.msgNovalid(Nat.x("Cashback musí byť kladný"), jCashback);
    cashback = c;
    return true;
  }
}
