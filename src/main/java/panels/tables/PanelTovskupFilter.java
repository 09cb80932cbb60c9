/*
 * Edits the two product-group search criteria, code and name, in a caller-owned TngPrmTree through
 * a modal dialog. runModal attaches the tree right after the private constructor and hands the
 * panel to WindowDialog. doBeforeShow fills both fields from the tree, and doSave clears the tree
 * and writes them back. The keys come from PanelTovskupEdit, whose getFilter turns them into query
 * conditions.
 */
package panels.tables;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.WindowDialog;

import library.Nat;
import library.TngPrmTree;

import panels.TngPanel;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextFieldUpperCase;

public class PanelTovskupFilter extends TngPanel {
    private GridBagLayout gridBagLayout1 = new GridBagLayout();

    private TngTextFieldUpperCase jNazov = new TngTextFieldUpperCase(40);
    private TngTextFieldUpperCase jKod = new TngTextFieldUpperCase(6);

    private TngLabel jLabelNazov = new TngLabel();
    private TngLabel jLabelKod = new TngLabel();

    private TngPrmTree filter;

    private PanelTovskupFilter() throws Exception {
        jbInit();
    }

    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        this.setSize(new Dimension(309, 46));
        this.setTitle(Nat.x("Vyhľadanie tovarovej skupiny"));
        jLabelKod.setText(Nat.x("Kód"));
        jLabelNazov.setText(Nat.x("Názov"));
        // Labels sit right-aligned in column 0 with a 10-pixel gap, and the inputs stretch across
        // column 1. The second row has no bottom inset.
        this.add(jLabelKod, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
        this.add(jKod, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
        this.add(jLabelNazov, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        this.add(jNazov, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        jNazov.setColumns(40);
        setOptimalSize();
    }

    @Override
    public boolean doBeforeShow() {
        jKod.setText(filter.getString(PanelTovskupEdit.FILTER_KOD));
        jNazov.setText(filter.getString(PanelTovskupEdit.FILTER_NAZOV));
        return true;
    }

    @Override
    public boolean doSave() throws Exception {
        // Clearing first drops any other entries the tree held, so only the code and name remain
        // after the save.
        filter.clear();
        filter.setString(PanelTovskupEdit.FILTER_KOD, jKod.getText());
        filter.setString(PanelTovskupEdit.FILTER_NAZOV, jNazov.getText());
        return true;
    }

    public static boolean runModal(TngPrmTree filter) {
        // A failure while building or running the dialog is shown and reported as false, like an
        // unconfirmed dialog.
        try {
            PanelTovskupFilter p = new PanelTovskupFilter();
            p.filter = filter;
            return WindowDialog.runModal(p, 19);
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
            return false;
        }
    }
}
