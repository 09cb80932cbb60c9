package panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.concurrent.atomic.AtomicReference;

import kasa.WindowDialog;

import library.Nat;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextField;

/**
 * Dialog for one line of note text: the note of a voucher item, or the reason of a storno. The
 * text starts from the reference and is written back only when the dialog is confirmed.
 */
public class PanelPoznamkaPolozka extends TngPanel {
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelPoznamka = new TngLabel();
  private TngTextField jPoznamka = new TngTextField(250);

  private String poznamka;

  private PanelPoznamkaPolozka() {
    try {
      jbInit();
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    jLabelPoznamka.setText(Nat.x("Poznámka"));
    this.add(jLabelPoznamka, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
    this.add(jPoznamka, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jPoznamka.setColumns(40);
  }

  private void setData(String title, String prompt, String poznamka) {
    setTitle(title);
    jLabelPoznamka.setText(prompt);
    jPoznamka.setText(poznamka);
    setOptimalSize();
  }

  @Override
  public boolean doSave() throws Exception {
    // An empty note is refused, so a confirmed dialog always gives text.
    if (jPoznamka.getText().trim().length() == 0)
      return TngSwing.msgNovalid(Nat.x("Zadajte poznámku"), jPoznamka);
    poznamka = jPoznamka.getText().trim();
    return true;
  }

  /**
   * Returns false when the dialog is cancelled; the reference then keeps its value.
   */
  public static boolean runModal(String title, String prompt, AtomicReference<String> refPoznamka) {
    PanelPoznamkaPolozka p = new PanelPoznamkaPolozka();
    p.setData(title, prompt, refPoznamka.get());
    if (!WindowDialog.runModal(p, 19))
      return false;
    refPoznamka.set(p.poznamka);
    return true;
  }
}
