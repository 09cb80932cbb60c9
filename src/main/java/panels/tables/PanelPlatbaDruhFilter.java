/*
 * Modal dialog that edits the two search values used by the payment-kind list. runModal builds the
 * panel, attaches the caller's filter tree and shows it through WindowDialog. doBeforeShow copies
 * the current tree values into the two fields. doSave clears the tree and writes both field texts
 * back under the list panel's keys, so the caller sees the new values in the same tree object.
 */
package panels.tables;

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

public class PanelPlatbaDruhFilter extends TngPanel {
	private GridBagLayout gridBagLayout1=new GridBagLayout();
	private TngTextFieldUpperCase jNazov=new TngTextFieldUpperCase(30);
	private TngTextFieldUpperCase jKod=new TngTextFieldUpperCase(8);

	private TngLabel jLabelNazov=new TngLabel();
	private TngLabel jLabelKod=new TngLabel();

	/**
	 * Set by runModal after construction and before the dialog is shown; doBeforeShow and doSave
	 * both use it.
	 */
	private TngPrmTree filter;

	private PanelPlatbaDruhFilter() throws Exception {
		jbInit();
	}

	private void jbInit() throws Exception {
		setLayout(gridBagLayout1);
		setTitle(Nat.x("Vyhľadanie druhu platby"));

		jLabelKod.setText(Nat.x("Kód"));
		jLabelNazov.setText(Nat.x("Názov"));

		add(jLabelKod,       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.EAST, GridBagConstraints.NONE,       new Insets(0, 0, 1, 10), 0, 0));
		add(jKod,            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		add(jLabelNazov,     new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0 ,GridBagConstraints.EAST, GridBagConstraints.NONE,       new Insets(0, 0, 0, 10), 0, 0));
		add(jNazov,          new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		jNazov.setColumns(30);
		setOptimalSize();
	}

	@Override
    public boolean doBeforeShow()
	{
		jKod.setText(filter.getString(PanelPlatbaDruhEdit.FILTER_KOD));
		jNazov.setText(filter.getString(PanelPlatbaDruhEdit.FILTER_NAZOV));
		return true;
	}

	@Override
    public boolean doSave() throws Exception
	{
		// Clearing first drops any other keys in the tree. Both keys are then written even when
		// the text is empty, and getFilter ignores empty values.
		filter.clear();
		filter.setString(PanelPlatbaDruhEdit.FILTER_KOD,jKod.getText());
		filter.setString(PanelPlatbaDruhEdit.FILTER_NAZOV,jNazov.getText());
		return true;
	}


	/**
	 * Returns the result of WindowDialog.runModal, or false when anything thrown while building or
	 * showing the dialog has been displayed.
	 */
	public static boolean runModal(TngPrmTree filter)
	{
		try {
			PanelPlatbaDruhFilter p=new PanelPlatbaDruhFilter();
			p.filter=filter;
			return WindowDialog.runModal(p,19);
		}
		catch(Throwable e) {
			TngSwing.exceptionShow(e);
			return false;
		}
	}
}
