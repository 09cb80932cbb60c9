/*
 * Dialog for editing the card search criteria (card code, name and company), kept in a TngPrmTree
 * that PanelZakaznikSelect reads under its FILTER_ keys. runModal attaches the caller's tree
 * before showing the dialog. doBeforeShow copies the stored values into the fields, and doSave
 * clears the tree and writes the fields back, so a cancelled dialog leaves the tree unchanged. A
 * reader scan fills only the card field.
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

public class PanelZakaznikFilter extends TngPanel implements ReadersListener {
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngTextFieldUpperCase jKod = new TngTextFieldUpperCase(20);
    private TngTextFieldUpperCase jMeno = new TngTextFieldUpperCase(40);
    private TngTextFieldUpperCase jFirmaNazovKod = new TngTextFieldUpperCase(17);
    private TngLabel jLabelKod = new TngLabel();
    private TngLabel jLabelMeno = new TngLabel();
    private TngLabel jLabelFirmaNazovKod = new TngLabel();

    /**
     * Private, so instances come only from runModal, which assigns filter before the dialog shows.
     */
    private PanelZakaznikFilter() throws Exception {
	jbInit();
    }

    private void jbInit() throws Exception {
	this.setLayout(gridBagLayout1);
	this.setTitle(Nat.x("Vyhľadanie karty"));
	jLabelKod.setText(Nat.x("Karta"));
	jLabelMeno.setText(Nat.x("Meno"));
	jLabelFirmaNazovKod.setText(Nat.x("Firma"));

	this.add(jLabelKod, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
	this.add(jKod, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

	this.add(jLabelMeno, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
	this.add(jMeno, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

	this.add(jLabelFirmaNazovKod, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
	this.add(jFirmaNazovKod, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

	jMeno.setColumns(40);

	// Runs after all fields are added, so the computed size covers every row of the layout.
	setOptimalSize();
    }

    public boolean doBeforeShow() {
	jKod.setText(filter.getString(PanelZakaznikSelect.FILTER_KARTA));
	jFirmaNazovKod.setText(filter.getString(PanelZakaznikSelect.FILTER_FIRMA_NAZOV_KOD));
	jMeno.setText(filter.getString(PanelZakaznikSelect.FILTER_MENO));
	return true;
    }

    public boolean doSave() throws Exception {
	// Clearing first removes any criterion this dialog does not edit, so after a save the tree
	// holds only these three keys.
	filter.clear();
	filter.setString(PanelZakaznikSelect.FILTER_KARTA, jKod.getText());
	filter.setString(PanelZakaznikSelect.FILTER_FIRMA_NAZOV_KOD, jFirmaNazovKod.getText());
	filter.setString(PanelZakaznikSelect.FILTER_MENO, jMeno.getText());
	return true;
    }

    /**
     * Null until runModal assigns it; doBeforeShow and doSave rely on it being set.
     */
    private TngPrmTree filter;

    /**
     * ReadersListener
     */
    public void codeReaded(Object device, String code, int type) {
	// A scanned code only fills the field; it reaches the filter when the dialog is saved.
	jKod.setText(KasaUtilities.resolveZakaznikCode(type, code));
    }

    public static boolean runModal(TngPrmTree filter) {
	try {
	    PanelZakaznikFilter p = new PanelZakaznikFilter();
	    p.filter = filter;
	    return WindowDialog.runModal(p, 19);
	} catch (Throwable e) {
	    TngSwing.exceptionShow(e);
	    return false;
	}
    }
}
