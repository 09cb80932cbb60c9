/*
 * Edits the product search criteria held in a caller-owned TngPrmTree through a modal dialog.
 * runModal builds the panel, attaches the tree and hands the panel to WindowDialog. doBeforeShow
 * copies six entries (Kod, Nazov, Tovskup, Ean, Kategoria, Neaktivna) from the tree into the
 * fields, and doSave clears the tree and writes the fields back under the same keys. As a
 * ReadersListener the panel also takes a scanned code of type 0 into the EAN field. The key
 * strings are literals here, so any code that reads the tree must spell them the same way.
 */
package panels.tables;

import devices.Readers;
import devices.ReadersListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;

import kasa.Barcode;
import kasa.VoucherTovar;
import kasa.WindowDialog;

import library.Nat;
import library.TngPrmTree;

import panels.TngPanel;

import swing.TngSwing;
import swing.component.TngComboBox;
import swing.component.TngLabel;
import swing.component.TngTextFieldUpperCase;

public class PanelTovarFilter extends TngPanel implements ReadersListener {
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngTextFieldUpperCase jNazov = new TngTextFieldUpperCase(50);
    private TngTextFieldUpperCase jKod = new TngTextFieldUpperCase(20);
    private TngTextFieldUpperCase jEan = new TngTextFieldUpperCase(16);
    private TngTextFieldUpperCase jTovskup = new TngTextFieldUpperCase(6);
    private TngComboBox jKategoria = new TngComboBox();
    private TngComboBox jNeaktivna = new TngComboBox();
    private TngLabel jLabelEan = new TngLabel();
    private TngLabel jLabelKategoria = new TngLabel();
    private TngLabel jLabelTovskup = new TngLabel();
    private TngLabel jLabelKod = new TngLabel();
    private TngLabel jLabelNazov = new TngLabel();
    private TngLabel jLabelStav = new TngLabel();

    /**
     * Set only by runModal right after construction. doBeforeShow and doSave use it without a null
     * check, so the panel must not be shown before it is attached.
     */
    private TngPrmTree filter;

    private PanelTovarFilter() throws Exception {
        jbInit();
    }

    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        this.setTitle(Nat.x("Vyhľadanie tovaru"));
        jLabelNazov.setText(Nat.x("Názov tovaru"));
        jLabelKod.setText(Nat.x("Kód tovaru"));
        jLabelEan.setText(Nat.x("Čiarový kód"));
        jLabelKategoria.setText(Nat.x("Kategória"));
        jLabelTovskup.setText(Nat.x("Tovarová skupina"));
        jLabelStav.setText(Nat.x("Stav"));
        // Column 0 holds right-aligned labels with a 10-pixel gap and column 1 holds the inputs.
        // The components are added out of order, but gridy places them in rows 0 to 5: name, code,
        // EAN, group, category and state. Text fields have weightx 1.0 and HORIZONTAL fill so they
        // take the extra width, while the two combos keep their preferred size.
        this.add(jNazov, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 1, 0), 0, 0));
        this.add(jKod, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 1, 0), 0, 0));
        this.add(jEan, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 1, 0), 0, 0));
        this.add(jTovskup, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 1, 0), 0, 0));
        this.add(jLabelEan, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(0, 0, 1, 10), 0, 0));
        this.add(jLabelKategoria, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(0, 0, 1, 10), 0, 0));
        this.add(jLabelTovskup, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(0, 0, 1, 10), 0, 0));
        this.add(jLabelKod, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(0, 0, 1, 10), 0, 0));
        this.add(jLabelNazov, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(0, 0, 1, 10), 0, 0));
        this.add(jKategoria, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 1, 0), 0, 0));
        this.add(jNeaktivna, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
        this.add(jLabelStav, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 10), 0, 0));

        // Both combos list fixed arrays from VoucherTovar. doBeforeShow restores their choice with
        // setText from the stored strings, which doSave took from the combos' getText.
        jKategoria.setModel(new DefaultComboBoxModel(VoucherTovar.TEXT_KATEG_ALL_WITH_EMPTY));
        jNeaktivna.setModel(new DefaultComboBoxModel(VoucherTovar.TEXT_AKTIVNA_ALL_WITH_EMPTY));
        // Column 1 is as wide as its widest preferred child, so widening the name field also
        // widens the stretched fields below it before setOptimalSize sizes the panel.
        jNazov.setColumns(40);
        setOptimalSize();
    }

    @Override
    public boolean doBeforeShow() {
        jKod.setText(filter.getString("Kod"));
        jNazov.setText(filter.getString("Nazov"));
        jTovskup.setText(filter.getString("Tovskup"));
        jEan.setText(filter.getString("Ean"));
        jKategoria.setText(filter.getString("Kategoria"));
        jNeaktivna.setText(filter.getString("Neaktivna"));
        return true;
    }

    @Override
    public boolean doSave() throws Exception {
        // Clearing first drops any other entries left in the tree from earlier use, so after
        // saving it holds only these keys.
        filter.clear();
        filter.setString("Kod", jKod.getText());
        filter.setString("Nazov", jNazov.getText());
        filter.setString("Tovskup", jTovskup.getText());
        filter.setString("Ean", jEan.getText());
        filter.setString("Kategoria", jKategoria.getText());
        filter.setString("Neaktivna", jNeaktivna.getText());
        return true;
    }

    @Override
    public void codeReaded(Object device, String code, int type) {
        // Type 0 codes are normalised by Barcode.getGtinSafe before they fill the EAN field. Any
        // other type leaves the fields unchanged and is passed to Readers.showMsgUnusedCode.
        if (type == 0)
            jEan.setText(Barcode.getGtinSafe(code));
        else
            Readers.showMsgUnusedCode(code);
    }

    public static boolean runModal(TngPrmTree filter) {
        // A failure while building the panel or running the dialog is shown to the user and
        // returns false, the same result the caller gets for an unconfirmed dialog.
        try {
            PanelTovarFilter p = new PanelTovarFilter();
            p.filter = filter;
            return WindowDialog.runModal(p, 19);
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
            return false;
        }
    }
}
