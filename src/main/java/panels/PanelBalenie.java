/*
 * Lets the user enter an item quantity as a number of packages or as an amount in a second unit.
 * The panel converts the entry into the base-unit quantity, which it shows in a read-only field.
 * `runModal` opens the dialog only when the item has packaging or a second-unit coefficient.
 * `setData` hides the rows that do not apply, and document listeners on the two input fields
 * recalculate the result on every edit. `doSave` validates the result and keeps it in `mnozstvo`,
 * which `runModal` returns.
 */
package panels;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import kasa.KasaShare;
import kasa.Pokladnik;
import kasa.VoucherItem;
import kasa.WindowDialog;

import library.Nat;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextFieldBigDecimal;
import swing.component.TngTextFieldInteger;

public class PanelBalenie extends TngPanel {
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jLabelMnozstvo = new TngLabel();
    private TngLabel jLabelBalenie = new TngLabel();
    private TngLabel jLabelDruhaMj = new TngLabel();
    /**
     * Read-only result field in base units, filled only by the two recalc methods.
     */
    private TngTextFieldBigDecimal jMnozstvo = new TngTextFieldBigDecimal();
    private TngTextFieldInteger jBalenie = new TngTextFieldInteger();
    private TngTextFieldBigDecimal jDruhaMj = new TngTextFieldBigDecimal();



    public PanelBalenie() {
        try {
            jbInit();
        }
        catch (Exception e) {
            TngSwing.exceptionShow(e);
        }
    }
    private void jbInit() throws Exception {
        this.setSize(new Dimension(270, 44));
        this.setLayout(gridBagLayout1);
        this.setTitle(Nat.x("Balenie"));
        jLabelBalenie.setText(Nat.nox("bal"));
        jLabelDruhaMj.setText(Nat.nox("mj2"));
        jLabelMnozstvo.setText(Nat.nox("mj"));

        this.add(jBalenie, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 10), 0, 0));

        this.add(jLabelBalenie, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));

        this.add(jDruhaMj, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 10), 0, 0));

        this.add(jLabelDruhaMj, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));

        this.add(jMnozstvo, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));

        this.add(jLabelMnozstvo, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // Only insert and remove events recalculate; attribute changes do not alter the number.
        jBalenie.getDocument().addDocumentListener(new DocumentListener() {
            @Override public void changedUpdate(final DocumentEvent e) {}
            @Override public void removeUpdate(final DocumentEvent e) { recalcBalenie(); }
            @Override public void insertUpdate(final DocumentEvent e) { recalcBalenie(); }
        });

        jDruhaMj.getDocument().addDocumentListener(new DocumentListener() {
            @Override public void changedUpdate(final DocumentEvent e) {}
            @Override public void removeUpdate(final DocumentEvent e) { recalcDruhaMj(); }
            @Override public void insertUpdate(final DocumentEvent e) { recalcDruhaMj(); }
        });

        jDruhaMj.setFieldSize(12, 3);
        jMnozstvo.setFieldSize(12, 3);
        jMnozstvo.setColumns(10);
        // The result cannot be typed into, so the quantity always comes from one of the two input
        // fields.
        jMnozstvo.setReadOnly(true);

        setOptimalSize();
    }

    /**
     * Guards against the two listeners re-entering each other: emptying one input fires that
     * input's listener, which must not empty the field being typed in.
     */
    private boolean inRecalc = false;
    /**
     * The input field the user edited last, used as the focus target when validation fails.
     */
    private Component valueComponent = null;
    private VoucherItem vi;
    private BigDecimal mnozstvo;

    /**
     * Typing a package count clears the second-unit field, so only one input feeds the result at a
     * time. The result is the count times the item's pack size, e.g. 3 packages of 12 give 36, and
     * a count of 0 empties the result.
     */
    private void recalcBalenie() {
        if (inRecalc) return;
        inRecalc = true;
        jDruhaMj.empty();
        inRecalc = false;

        valueComponent = jBalenie;

        final int v = jBalenie.getInteger();
        if (v == 0) jMnozstvo.empty();
        else jMnozstvo.setBigDecimal(new BigDecimal(v * vi.tovar.balenie));
    }

    /**
     * Works like `recalcBalenie` for the second unit: it clears the package count, then multiplies
     * by `mj2Koef`, e.g. 2.5 × 0.4 = 1.0. A zero amount empties the result.
     */
    private void recalcDruhaMj() {
        if (inRecalc) return;
        inRecalc = true;
        jBalenie.empty();
        inRecalc = false;

        valueComponent = jDruhaMj;

        final BigDecimal v = jDruhaMj.getBigDecimal();
        if (v.signum() == 0) jMnozstvo.empty();
        else jMnozstvo.setBigDecimal(v.multiply(vi.tovar.mj2Koef));
    }


    private void setData(final VoucherItem vi) {
        this.vi = vi;

        // Cleared so that a dialog that is never saved returns no stale quantity.
        mnozstvo = null;


        String mj = vi.tovar.mj;
        // An item with no unit falls back to the localized "ks" label.
        if (mj == null || mj.length() == 0) mj = Nat.x("ks");
        jLabelMnozstvo.setText(mj);

        if (vi.tovar.balenie > 0) jLabelBalenie.setText(vi.tovar.mjBal + " (" + vi.tovar.balenie + " " + mj + ")");
        else jBalenie.setVisible(false);

        if (vi.tovar.mj2Koef != null) jLabelDruhaMj.setText(vi.tovar.mj2 + " (" + vi.tovar.mj2Koef + " " + mj + ")");
        else jDruhaMj.setVisible(false);

        jLabelBalenie.setVisible(jBalenie.isVisible());
        jLabelDruhaMj.setVisible(jDruhaMj.isVisible());

        // When both inputs are visible, the package field wins as the default focus target because
        // it is assigned last.
        valueComponent = null;
        if (jDruhaMj.isVisible()) valueComponent = jDruhaMj;
        if (jBalenie.isVisible()) valueComponent = jBalenie;

        setOptimalSize();
    }


    @Override
    public boolean doSave() throws Exception {
        // The result is stored before validation; `runModal` reads it only after the dialog
        // reports success.
        mnozstvo = jMnozstvo.getBigDecimal();

        // Quantity validation runs first, and a failure moves focus back to the field typed into
        // last.
        if (!vi.validateMn(mnozstvo)) { valueComponent.requestFocus(); return false; }

        final boolean negativne = mnozstvo.signum() < 0;

        // A zero quantity is rejected with a message that focuses the last-used input. A negative
        // quantity is accepted only when the cashier has the storno right.
        if (mnozstvo.signum() == 0) return TngSwing.msgNovalid(Nat.x("Zadajte množstvo"), valueComponent);
        else if (negativne && !KasaShare.getAccess(Pokladnik.PRAVO_STORNO)) return false;
        return true;
    }

    // ============================ static ============================

    /**
     * @return null ak nezvolil alebo Množstvo v prípade zvolenia
     */
    public static BigDecimal runModal(final VoucherItem vi) {
        // Offers the dialog only for items with a positive pack size or a second-unit coefficient;
        // any other item gets a warning and a null result.
        final boolean hasBalenie = vi.tovar.balenie > 0;
        final boolean hasDruhaMj = vi.tovar.mj2Koef != null;
        if (hasBalenie || hasDruhaMj) {
            final PanelBalenie p = new PanelBalenie();

            p.setData(vi);

            if (!WindowDialog.runModal(p, 19)) return null;    // dialog zrušený
            return p.mnozstvo;                  // dialog zvolený
        }
        else TngSwing.msgWarning(Nat.x("Položka %1 nemá balenia", vi.toString()));

        return null;                            // dialog nepovolený
    }

}
