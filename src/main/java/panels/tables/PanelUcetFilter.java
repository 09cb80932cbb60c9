/*
 * Edits the account search criteria (customer, name and note) in a caller-owned TngPrmTree through
 * a modal dialog. runModal attaches the tree right after the private constructor and hands the
 * panel to WindowDialog. doBeforeShow fills the fields from the Zakaznik, Meno and Poznamka
 * entries, and doSave clears the tree and writes them back under the same literal keys. As a
 * ReadersListener the panel sends every scanned code, whatever its type, to the customer field.
 */
package panels.tables;

import devices.ReadersListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.KasaUtilities;
import kasa.WindowDialog;

import library.Nat;
import library.TngPrmTree;

import panels.TngPanel;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextFieldUpperCase;

public class PanelUcetFilter extends TngPanel implements ReadersListener {
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngTextFieldUpperCase jZakaznik = new TngTextFieldUpperCase(17);
    private TngTextFieldUpperCase jMeno = new TngTextFieldUpperCase(120);
    private TngTextFieldUpperCase jPoznamka = new TngTextFieldUpperCase(250);

    private TngLabel jLabelZakaznik = new TngLabel();
    private TngLabel jLabelMeno = new TngLabel();
    private TngLabel jLabelPoznamka = new TngLabel();

    private TngPrmTree filter;

    private PanelUcetFilter() throws Exception {
        jbInit();
    }

    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        this.setTitle(Nat.x("Vyhľadanie účtu"));

        jLabelZakaznik.setText(Nat.x("Zákazník"));
        jLabelMeno.setText(Nat.x("Meno"));
        jLabelPoznamka.setText(Nat.x("Poznámka"));

        // Column 0 holds right-aligned labels with a 10-pixel gap, and column 1 holds inputs that
        // stretch horizontally. The note row at gridy 2 has no bottom inset.
        this.add(jLabelZakaznik, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                       ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
        this.add(jZakaznik, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                       ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
        this.add(jLabelMeno, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                       ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
        this.add(jMeno, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                       ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
        this.add(jLabelPoznamka, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                       ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        this.add(jPoznamka, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                       ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Widens the customer field's preferred size before setOptimalSize sizes the panel.
        jZakaznik.setColumns(40);
        setOptimalSize();
    }

    @Override
    public void codeReaded(Object device, String code, int type) {
        // No type is rejected here: KasaUtilities.resolveZakaznikCode gets both the type and the
        // raw code, and its result replaces the customer text.
        jZakaznik.setText(KasaUtilities.resolveZakaznikCode(type, code));
    }

    @Override
    public boolean doBeforeShow() {
        jZakaznik.setText(filter.getString("Zakaznik"));
        jMeno.setText(filter.getString("Meno"));
        jPoznamka.setText(filter.getString("Poznamka"));
        return true;
    }

    @Override
    public boolean doSave() throws Exception {
        // Clearing first drops any other entries the tree held before the three fields are
        // written.
        filter.clear();
        filter.setString("Zakaznik", jZakaznik.getText());
        filter.setString("Meno", jMeno.getText());
        filter.setString("Poznamka", jPoznamka.getText());
        return true;
    }

    public static boolean runModal(TngPrmTree filter) {
        // A failure while building or running the dialog is shown and reported as false, like an
        // unconfirmed dialog.
        try {
            PanelUcetFilter p = new PanelUcetFilter();
            p.filter = filter;
            return WindowDialog.runModal(p, 19);
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
            return false;
        }
    }
}
