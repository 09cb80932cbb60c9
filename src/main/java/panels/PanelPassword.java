/*
 * Login password prompt that accepts either typed input or a code from a reader device.
 * codeReaded, the ReadersListener callback, puts the code into the field and fires OK, so scanned
 * codes pass the same doSave check as typed ones. runModal returns the stored password, or null on
 * cancel or error.
 */
package panels;

import devices.ReadersListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.WindowDialog;

import library.Nat;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngPasswordField;

public class PanelPassword extends TngPanel implements ReadersListener {

  public PanelPassword() throws Exception {
    jbInit();
  }

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelHeslo = new TngLabel();
  private TngPasswordField jHeslo = new TngPasswordField();

  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    this.setTitle(Nat.x("Prihlásenie"));
    jLabelHeslo.setText(Nat.x("Heslo"));
    this.add(jLabelHeslo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    this.add(jHeslo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jHeslo.setColumns(20);
    this.setOptimalSize();
  }


  public void codeReaded(Object device, String code, int type) {

    // The field is filled before dlgOkAction so doSave reads the scanned code.
    jHeslo.setText(code);
    dlgOkAction();
  }
  private String heslo;

  public boolean doSave() throws Exception {
    heslo = jHeslo.getPass();
    // A null or empty password is rejected with a message, and the dialog stays open.
    if (heslo == null || heslo.length() == 0) {
      return TngSwing.msgNovalid(Nat.x("Zadajte prihlasovacie heslo"), jHeslo);
    }
    return true;
  }

  static public String runModal() {
    try {
      PanelPassword p = new PanelPassword();
      if (!WindowDialog.runModal(p, 19)) {
        return null;
      }
      return p.heslo;
    } catch (Throwable e) {
      // Any failure is shown and then ends in the same null result as a cancel.
      TngSwing.exceptionShow(e);
    }
    return null;
  }
}
