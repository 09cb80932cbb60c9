/*
 * Shows a one-field modal dialog for entering a quantity and returns the confirmed value. runModal
 * builds the panel, preloads the field through setData and hands it to WindowDialog.runModal.
 * mnozstvoSaved is written only in doSave, so the caller gets that captured value when the dialog
 * reports success. On cancel, or on any exception, the caller gets null, and the exception is
 * shown to the user first.
 */
package panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import kasa.WindowDialog;

import library.Nat;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextFieldBigDecimal;

public class PanelHotkeysEditMnozstvo extends TngPanel {
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jLabelMnozstvo = new TngLabel();
    private TngTextFieldBigDecimal jMnozstvo = new TngTextFieldBigDecimal();
    
    private BigDecimal mnozstvoSaved;
    private PanelHotkeysEditMnozstvo() throws Exception {
        jbInit();
    }
    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        this.setTitle(Nat.x("Zadajte množstvo")); //NOI18N
        jLabelMnozstvo.setText(Nat.x("Množstvo")); //NOI18N
        this.add(jLabelMnozstvo,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        this.add(jMnozstvo,     new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        jMnozstvo.setFieldSize(12, 3);
        jMnozstvo.setColumns(10);
        this.setOptimalSize();
    }

    private void setData(BigDecimal mnozstvo) {
        jMnozstvo.setBigDecimal(mnozstvo);
    }
    public boolean doSave() throws Exception {
        mnozstvoSaved = jMnozstvo.getBigDecimal();
        // A zero quantity is accepted only after the user confirms it; answering no puts focus
        // back on the field and returns false, so the dialog stays open for correction.
        if (mnozstvoSaved.signum() == 0 && !TngSwing.msgAsk(Nat.x("Naozaj si želáte použiť nulové množstvo?"))) {
            jMnozstvo.requestFocus();
            return false;
        }
        return true;
    }
    public static BigDecimal runModal(BigDecimal mnozstvo) {
        try {
            PanelHotkeysEditMnozstvo p = new PanelHotkeysEditMnozstvo();
            p.setData(mnozstvo);
            // Null here means the user cancelled, not that the quantity was zero.
            if (!WindowDialog.runModal(p, 19)) {
                return null;
            }
            return p.mnozstvoSaved;
        } catch (Exception e) {
            TngSwing.exceptionShow(e);
            return null;
        }
    }
}
