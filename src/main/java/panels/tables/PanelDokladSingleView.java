/*
 * Shows one document's head in a dialog with buttons that print a fiscal copy and cancel the
 * document. setData must run before the dialog opens, because both buttons read the stored voucher
 * and the header is filled there. A successful cancellation sets the updated flag and refreshes
 * the header, so after the dialog closes the caller can ask isUpdated whether anything changed.
 */
package panels.tables;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import kasa.FiskalUtilities;
import kasa.Voucher;

import library.Nat;

import panels.TngPanel;
import panels.buttons.ToolsButtonDefault;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngButtonCancel;

/**
 * A document without items (cash in, cash out and the like): its head, a copy on the fiscal
 * module and its cancellation.
 */
public class PanelDokladSingleView extends TngPanel {

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private PanelDokladHeader panelHeader = new PanelDokladHeader();
  private ToolsButtonDefault jCopy = new ToolsButtonDefault();
  private ToolsButtonDefault jZrus = new ToolsButtonDefault();
  /** The dialog opens without its own buttons (flag 0), so the panel closes itself. */
  private TngButtonCancel jCancel = new TngButtonCancel();
  private Voucher voucher;
  private boolean updated;

  public PanelDokladSingleView() {
    this.setLayout(gridBagLayout1);
    jCopy.setText(Nat.x("Kópia dokladu"));
    jCopy.setHitKey(KeyEvent.VK_F4);
    jCopy.setIcon(Icons.getIcon("fiscal.png"));
    jCopy.addActionListener(e -> copyDoklad());
    jZrus.setText(Nat.x("Zrušenie dokladu"));
    jZrus.setHitKey(KeyEvent.VK_F8);
    jZrus.setIcon(Icons.getIcon("delete.png"));
    jZrus.addActionListener(e -> zrusDoklad());
    jCancel.addActionListener(e -> dlgCancelAction());
    this.add(panelHeader, new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0));
    this.add(jCopy, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
    this.add(jZrus, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.add(jCancel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0));
  }

  @Override
  public boolean doBeforeShow() {
    dlgCloseButton(jCancel);
    return true;
  }

  private void copyDoklad() {
    // A cancelled document, and one that needs no fiscal record, are refused with a warning before
    // anything reaches the fiscal module.
    if (voucher.zmazany) {
      TngSwing.msgWarning(Nat.x("Doklad je zrušený, nie je možné vytlačiť kópiu tohto dokladu"));
      return;
    }
    if (!voucher.needFiscal()) {
      TngSwing.msgWarning(Nat.x("Nie je možné vytlačiť kópiu tohto dokladu"));
      return;
    }
    // The sign of the sum is passed as a boolean that is true for a negative total, together with
    // the closing, tax document, date and key of the voucher.
    FiskalUtilities.copyAnyDocument(voucher.typdokladu, voucher.suma.signum() < 0, voucher.uzavd, voucher.dandoklad, voucher.datum, voucher.xx);
  }

  private void zrusDoklad() {
    // When the voucher reports no cancellation, the flag and the header stay as they were.
    if (!voucher.zrusDoklad())
      return;
    updated = true;
    panelHeader.refreshHeader(voucher);
  }

  public void setData(Voucher voucher) {
    this.voucher = voucher;
    // updated is reset for each voucher, so it reports only cancellations made since this setData
    // call.
    updated = false;
    panelHeader.refreshHeader(voucher);
    setOptimalSize();
  }

  public boolean isUpdated() {
    return updated;
  }

  /**
   * A single document makes no new document.
   */
  public boolean isInserted() {
    return false;
  }

  /**
   * Always null, matching isInserted, which is always false.
   */
  public String getInsertedXx() {
    return null;
  }
}
