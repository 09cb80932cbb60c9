/*
 * Modal quantity editor for a voucher item. runModal loads the item's current quantity into the
 * field and shows the dialog. doSave validates the entered value before the dialog may accept it;
 * the value is kept in mnozstvo and returned, or null when the dialog is not confirmed.
 */
package panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import kasa.KasaShare;
import kasa.Pokladnik;
import kasa.VoucherItem;
import kasa.WindowDialog;

import library.Nat;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextFieldBigDecimal;

public class PanelMnozstvo extends TngPanel {

  public PanelMnozstvo() {
    try {
      jbInit();
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelMnozstvo = new TngLabel();
  private TngTextFieldBigDecimal jMnozstvo = new TngTextFieldBigDecimal();

  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    this.setTitle(Nat.x("Zmena množstva"));
    jLabelMnozstvo.setText(Nat.x("Množstvo"));
    this.add(jLabelMnozstvo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    this.add(jMnozstvo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jMnozstvo.setFieldSize(12, 3);
    jMnozstvo.setColumns(10);
    this.setOptimalSize();
  }

  private VoucherItem vi;
  private BigDecimal mnozstvo;
  
  private void setData(VoucherItem vi) {
    this.vi = vi;
    jMnozstvo.setBigDecimal(vi.mnozstvo);
  }

  @Override
  public boolean doSave() throws Exception {
    Pokladnik pokladnik = KasaShare.getPokladnik();
    mnozstvo = jMnozstvo.getBigDecimal();
    // The item's own check runs first. On failure the field only regains focus, and returning
    // false keeps the dialog open.
    if (!vi.validateMn(mnozstvo)) {
      jMnozstvo.requestFocus();
      return false;
    }
    // Zero is rejected with a message.
    if (mnozstvo.signum() == 0) {
      return TngSwing.msgNovalid(Nat.x("Zadajte množstvo"), jMnozstvo);
    }
    // negative quantity needs the storno right, except for category 'O' goods
    if (mnozstvo.signum() < 0 && vi.tovar.kategoria != 'O' && !pokladnik.getAccess(Pokladnik.PRAVO_STORNO)) {
      // Keeps the dialog open without any message of its own.
      return false;
    }
    return true;
  }

  public static BigDecimal runModal(VoucherItem vi) {
    PanelMnozstvo p = new PanelMnozstvo();
    p.setData(vi);
    // mnozstvo is read only when the dialog was confirmed, which means doSave passed; otherwise
    // null tells the caller nothing changed.
    if (!WindowDialog.runModal(p, 19)) {
      return null;
    }
    return p.mnozstvo;
  }
}
