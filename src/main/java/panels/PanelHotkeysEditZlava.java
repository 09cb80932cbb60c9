/*
 * Modal dialog for entering a discount as a percentage, with a "%" label to the right of the
 * field. runModal preloads the value with setData and shows the panel via WindowDialog.runModal.
 * When the dialog succeeds it returns zlavaSaved, as captured by doSave. On cancel, or on any
 * exception after it is displayed, it returns null.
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

public class PanelHotkeysEditZlava extends TngPanel {
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jLabelZlava = new TngLabel();
    private TngTextFieldBigDecimal jZlava = new TngTextFieldBigDecimal();
    private TngLabel jLabelPerc = new TngLabel();
    
    private BigDecimal zlavaSaved;
    private PanelHotkeysEditZlava() throws Exception {
        jbInit();
    }
    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        this.setTitle(Nat.x("Zadajte zľavu")); //NOI18N
        jLabelZlava.setText(Nat.x("Zľava")); //NOI18N
        // The percent sign is a fixed symbol, so it is set directly rather than passed through
        // Nat.x like the other texts.
        jLabelPerc.setText("%"); //NOI18N
        this.add(jLabelZlava,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        this.add(jZlava,     new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jLabelPerc,        new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
        jZlava.setFieldSize(6, 2);
        jZlava.setColumns(7);
        this.setOptimalSize();
    }

    private void setData(BigDecimal zlava) {
        jZlava.setBigDecimal(zlava);
    }
    public boolean doSave() throws Exception {
        zlavaSaved = jZlava.getBigDecimal();
        // A zero discount needs explicit confirmation; if the user declines, focus returns to the
        // field and false keeps the dialog open.
        if (zlavaSaved.signum() == 0 && !TngSwing.msgAsk(Nat.x("Naozaj si želáte použiť nulovú zľavu?"))) {
            jZlava.requestFocus();
            return false;
        }
        return true;
    }
    public static BigDecimal runModal(BigDecimal zlava) {
        try {
            PanelHotkeysEditZlava p = new PanelHotkeysEditZlava();
            p.setData(zlava);
            // Callers must tell a cancelled dialog, which gives null, apart from an accepted zero
            // discount.
            if (!WindowDialog.runModal(p, 19)) {
                return null;
            }
            return p.zlavaSaved;
        } catch (Exception e) {
            TngSwing.exceptionShow(e);
            return null;
        }
    }
}
