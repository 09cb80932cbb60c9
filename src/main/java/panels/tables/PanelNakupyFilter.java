/*
 * Modal dialog that edits the purchase search criteria held in a TngPrmTree. runModal builds the
 * panel and attaches the caller's tree before showing it. doBeforeShow copies the eight stored
 * values into the form, and doSave clears the tree and writes all eight back under the FILTER_
 * keys declared in PanelNakupyView, whose getFilter reads them again. The caller sees the edits
 * through the same tree object it passed in.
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
import swing.component.TngCheckBox;
import swing.component.TngLabel;
import swing.component.TngTextFieldDate;
import swing.component.TngTextFieldUpperCase;

public class PanelNakupyFilter extends TngPanel
{
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngTextFieldDate jDatumOd = new TngTextFieldDate();
	private TngTextFieldDate jDatumDo = new TngTextFieldDate();
	private TngTextFieldUpperCase jKasa = new TngTextFieldUpperCase(6);
	private TngTextFieldUpperCase jSklad = new TngTextFieldUpperCase(3);
	private TngTextFieldUpperCase jKod = new TngTextFieldUpperCase(20);
	private TngTextFieldUpperCase jNazov = new TngTextFieldUpperCase(50);
	private TngTextFieldUpperCase jVyrcislo = new TngTextFieldUpperCase(30);
	private TngCheckBox jLenSady = new TngCheckBox();
	private TngLabel jLabelDatumOd = new TngLabel();
	private TngLabel jLabelKod = new TngLabel();
	private TngLabel jLabelDatumDo = new TngLabel();
	private TngLabel jLabelNazov = new TngLabel();
	private TngLabel jLabelVyrcislo = new TngLabel();
	private TngLabel jLabelKasa = new TngLabel();
	private TngLabel jLabelSklad = new TngLabel();
	/**
	 * Caller's criteria tree. It is null until runModal assigns it, so doBeforeShow and doSave
	 * depend on runModal having run first. The keys used here must stay in step with the FILTER_
	 * constants of PanelNakupyView.
	 */
	private TngPrmTree filter;

	/**
	 * Private, so instances come only from runModal, which is where filter gets set.
	 */
	private PanelNakupyFilter () throws Exception
	{
		jbInit();
	}

	/**
	 * Labels go in column 0 and fields in column 1, spanning three columns. Row 0 is the
	 * exception: the from date sits in column 1, the "do" label in column 2 and the to date in
	 * column 3. The "do" label carries weightx 1.0, so extra width on that row goes to the gap
	 * between the two dates. The check box has no separate label and sits in row 6 under the
	 * fields.
	 */
	private void jbInit() throws Exception
	{
		this.setLayout(gridBagLayout1);
		setTitle(Nat.x("Vyhľadanie nákupu"));
		jLabelDatumOd.setText(Nat.x("Dátum od"));
		jLabelDatumDo.setText(Nat.x("do"));
		jLabelKasa.setText(Nat.x("Pokladnica"));
		jLabelSklad.setText(Nat.x("Sklad"));
		jLabelKod.setText(Nat.x("Kód tovaru"));
		jLabelNazov.setText(Nat.x("Názov tovaru"));
		jLabelVyrcislo.setText(Nat.x("Sériové číslo"));
		jLenSady.setText(Nat.x("Len sady"));
		this.add(jLabelDatumOd, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
		this.add(jLabelDatumDo, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 1, 10), 0, 0));
		this.add(jLabelKasa, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
		this.add(jLabelSklad, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
		this.add(jLabelKod, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
		this.add(jLabelNazov, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
		this.add(jLabelVyrcislo, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
		this.add(jDatumOd, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		this.add(jDatumDo, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		this.add(jKasa,   new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		this.add(jSklad, new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		this.add(jKod, new GridBagConstraints(1, 3, 3, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		this.add(jNazov, new GridBagConstraints(1, 4, 3, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		this.add(jVyrcislo, new GridBagConstraints(1, 5, 3, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		this.add(jLenSady, new GridBagConstraints(1, 6, 3, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		setOptimalSize();
	}

	/**
	 * Fills the form from the tree. A missing LEN_SADY entry reads as false, so the check box
	 * starts cleared.
	 */
	@Override
	public boolean doBeforeShow() 
	{
		jDatumOd.setText(filter.getString(PanelNakupyView.FILTER_DATUM_OD));
		jDatumDo.setText(filter.getString(PanelNakupyView.FILTER_DATUM_DO)); 
		jKasa.setText(filter.getString(PanelNakupyView.FILTER_KASA)); 
		jSklad.setText(filter.getString(PanelNakupyView.FILTER_SKLAD)); 
		jKod    .setText(filter.getString(PanelNakupyView.FILTER_KOD));
		jNazov.setText(filter.getString(PanelNakupyView.FILTER_NAZOV));
		jVyrcislo.setText(filter.getString(PanelNakupyView.FILTER_VYRCISLO));
		jLenSady.setSelected(filter.getBoolean(PanelNakupyView.FILTER_LEN_SADY,false));
		return true;
	}

	/**
	 * Clears the tree, then stores every field, including empty ones. getFilter skips any text
	 * value that comes back null or empty, so a blank field adds no condition. No check is made on
	 * the entered values before they are stored.
	 */
	@Override
	public boolean doSave() throws Exception
	{
		filter.clear();

		filter.setString(PanelNakupyView.FILTER_DATUM_OD,jDatumOd.getText()); 
		filter.setString(PanelNakupyView.FILTER_DATUM_DO,jDatumDo.getText()); 
		filter.setString(PanelNakupyView.FILTER_KASA,jKasa.getText()); 
		filter.setString(PanelNakupyView.FILTER_SKLAD,jSklad.getText()); 
		filter.setString(PanelNakupyView.FILTER_KOD,jKod.getText()); 
		filter.setString(PanelNakupyView.FILTER_NAZOV,jNazov.getText()); 
		filter.setString(PanelNakupyView.FILTER_VYRCISLO,jVyrcislo.getText());
		filter.setBoolean(PanelNakupyView.FILTER_LEN_SADY,jLenSady.isSelected());
		return true;
	}


	/**
	 * Returns WindowDialog.runModal's result for the panel. Any Throwable, including a failure
	 * while building the form, is shown to the user and reported as false.
	 */
	public static boolean runModal(TngPrmTree filter)
	{
		try
		{
			PanelNakupyFilter p = new PanelNakupyFilter();
			p.filter = filter;
			return WindowDialog.runModal(p,19);
		}
		catch (Throwable e)
		{
			TngSwing.exceptionShow(e);
			return false;
		}
		
	}
} // class
