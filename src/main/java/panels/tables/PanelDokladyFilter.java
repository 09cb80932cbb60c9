/*
 * runModal is the only way to create this panel. It builds the form, attaches the caller's
 * TngPrmTree and opens it as a modal dialog, returning whether the dialog was confirmed; any error
 * is shown and counts as a cancel. The form has eleven rows, three of them from/to pairs. filter
 * is set before the dialog opens, so doBeforeShow can read it. doSave first checks both dates,
 * then clears the tree and stores the text of every field under the keys PanelDokladyView defines.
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
import swing.component.TngTextField;
import swing.component.TngTextFieldDate;
import swing.component.TngTextFieldUpperCase;

/**
 * Modal dialog that edits the document filter tree shared with PanelDokladyView. doBeforeShow
 * copies the tree's entries into the fields, and doSave writes them back. The type and the state
 * take the letters Voucher.filterDokladType and Voucher.filterFlgstav read.
 */
public class PanelDokladyFilter extends TngPanel
{
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngTextFieldDate jDatumOd = new TngTextFieldDate();
	private TngTextFieldDate jDatumDo = new TngTextFieldDate();
	private TngTextField jUctenkaOd = new TngTextField();
	private TngTextField jUctenkaDo = new TngTextField();
	private TngTextField jUzavierkaOd = new TngTextField();
	private TngTextField jUzavierkaDo = new TngTextField();
	private TngTextFieldUpperCase jTyp = new TngTextFieldUpperCase(10);
	private TngTextFieldUpperCase jFlgstav = new TngTextFieldUpperCase(10);
	private TngTextFieldUpperCase jFirma = new TngTextFieldUpperCase(50);
	private TngTextFieldUpperCase jKarta = new TngTextFieldUpperCase(30);
	private TngTextFieldUpperCase jOsc = new TngTextFieldUpperCase(20);
	private TngTextFieldUpperCase jTransakcia = new TngTextFieldUpperCase(30);
	private TngTextFieldUpperCase jFaktVs = new TngTextFieldUpperCase(20);
	private TngTextFieldUpperCase jPoznamka = new TngTextFieldUpperCase(50);
	/**
	 * The caller's own tree, read by doBeforeShow and changed in place by doSave, so the caller
	 * sees a saved filter without any return value besides the boolean.
	 */
	private TngPrmTree filter;

	/**
	 * The constructor is private, so instances come only from runModal, which sets filter before
	 * the dialog can call doBeforeShow.
	 */
	private PanelDokladyFilter () throws Exception
	{
		jbInit();
	}

	private void jbInit() throws Exception
	{
		this.setLayout(gridBagLayout1);
		setTitle(Nat.x("Vyhľadanie dokladu"));
		addRow(0, Nat.x("Dátum od"), jDatumOd, jDatumDo);
		addRow(1, Nat.x("Účtenka od"), jUctenkaOd, jUctenkaDo);
		addRow(2, Nat.x("Uzávierka od"), jUzavierkaOd, jUzavierkaDo);
		addRow(3, Nat.x("Typ dokladu"), jTyp, null);
		addRow(4, Nat.x("Stav dokladu"), jFlgstav, null);
		addRow(5, Nat.x("Firma (názov alebo kód)"), jFirma, null);
		addRow(6, Nat.x("Karta"), jKarta, null);
		addRow(7, Nat.x("Osobné číslo"), jOsc, null);
		addRow(8, Nat.x("Transakcia"), jTransakcia, null);
		addRow(9, Nat.x("Variabilný symbol faktúry"), jFaktVs, null);
		addRow(10, Nat.x("Poznámka"), jPoznamka, null);
		setOptimalSize();
	}

	/**
	 * A label and one field over columns 1 to 3, or a "from" and a "to" field.
	 */
	private void addRow(int row, String label, java.awt.Component od, java.awt.Component dO)
	{
		TngLabel jLabel = new TngLabel();
		jLabel.setText(label);
		this.add(jLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
		// The from field gets gridwidth 3 when dO is null and 1 otherwise. Both field columns
		// carry weightx 1.0, so in paired rows the from and to fields share the extra width
		// equally.
		this.add(od, new GridBagConstraints(1, row, dO == null ? 3 : 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		if (dO == null) return;
		TngLabel jLabelDo = new TngLabel();
		jLabelDo.setText(Nat.x("do"));
		// The left inset of 20 separates the "do" label from the from field before it.
		this.add(jLabelDo, new GridBagConstraints(2, row, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 20, 1, 10), 0, 0));
		this.add(dO, new GridBagConstraints(3, row, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
	}

	@Override
	public boolean doBeforeShow() 
	{
		jDatumOd.setText(filter.getString(PanelDokladyView.FILTER_DATUM_OD));
		jDatumDo.setText(filter.getString(PanelDokladyView.FILTER_DATUM_DO));
		jUctenkaOd.setText(filter.getString(PanelDokladyView.FILTER_UCTENKA_OD));
		jUctenkaDo.setText(filter.getString(PanelDokladyView.FILTER_UCTENKA_DO));
		jUzavierkaOd.setText(filter.getString(PanelDokladyView.FILTER_UZAVIERKA_OD));
		jUzavierkaDo.setText(filter.getString(PanelDokladyView.FILTER_UZAVIERKA_DO));
		jTyp.setText(filter.getString(PanelDokladyView.FILTER_TYP));
		jFlgstav.setText(filter.getString(PanelDokladyView.FILTER_FLGSTAV));
		jFirma.setText(filter.getString(PanelDokladyView.FILTER_FIRMA_NAZOV_KOD));
		jKarta.setText(filter.getString(PanelDokladyView.FILTER_KARTA));
		jOsc.setText(filter.getString(PanelDokladyView.FILTER_OSC));
		jTransakcia.setText(filter.getString(PanelDokladyView.FILTER_TRANSAKCIA));
		jFaktVs.setText(filter.getString(PanelDokladyView.FILTER_FAKTVS));
		jPoznamka.setText(filter.getString(PanelDokladyView.FILTER_POZNAMKA));
		return true;
	}

	@Override
	public boolean doSave() throws Exception
	{
		// Only a date that is non-empty yet does not parse is rejected. The offending field goes
		// to msgNovalid and its result is returned at once, before any key is written.
		for (TngTextFieldDate d : new TngTextFieldDate[] { jDatumOd, jDatumDo })
			if (!d.isEmpty() && d.getDate() == null) return TngSwing.msgNovalid(Nat.x("Zadajte platný dátum"), d);
		// The tree is cleared only after both dates have passed, so a rejected save leaves the
		// previous filter untouched.
		filter.clear();
		// Each key gets the raw field text, empty or not; the letters for type and state are
		// stored as typed, already upper-cased by their fields.
		filter.setString(PanelDokladyView.FILTER_DATUM_OD,jDatumOd.getText());
		filter.setString(PanelDokladyView.FILTER_DATUM_DO,jDatumDo.getText());
		filter.setString(PanelDokladyView.FILTER_UCTENKA_OD,jUctenkaOd.getText());
		filter.setString(PanelDokladyView.FILTER_UCTENKA_DO,jUctenkaDo.getText());
		filter.setString(PanelDokladyView.FILTER_UZAVIERKA_OD,jUzavierkaOd.getText());
		filter.setString(PanelDokladyView.FILTER_UZAVIERKA_DO,jUzavierkaDo.getText());
		filter.setString(PanelDokladyView.FILTER_TYP,jTyp.getText());
		filter.setString(PanelDokladyView.FILTER_FLGSTAV,jFlgstav.getText());
		filter.setString(PanelDokladyView.FILTER_FIRMA_NAZOV_KOD,jFirma.getText());
		filter.setString(PanelDokladyView.FILTER_KARTA,jKarta.getText());
		filter.setString(PanelDokladyView.FILTER_OSC,jOsc.getText());
		filter.setString(PanelDokladyView.FILTER_TRANSAKCIA,jTransakcia.getText());
		filter.setString(PanelDokladyView.FILTER_FAKTVS,jFaktVs.getText());
		filter.setString(PanelDokladyView.FILTER_POZNAMKA,jPoznamka.getText());
		return true;
	}

	public static boolean runModal(TngPrmTree filter)
	{
		try
		{
			PanelDokladyFilter p = new PanelDokladyFilter();
			p.filter = filter;
			// The result of WindowDialog.runModal is returned unchanged, so true means the dialog
			// ended through doSave.
			return WindowDialog.runModal(p,19);
		}
		catch (Throwable e)
		{
			// Any Throwable, whether from building the form or from the dialog, is shown to the
			// user and reported as false, the same as a cancel.
			TngSwing.exceptionShow(e);
			return false;
		}
	}
}
