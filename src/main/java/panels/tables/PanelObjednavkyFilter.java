/*
 * Modal form for editing the order-search criteria kept in a TngPrmTree shared with
 * PanelObjednavkyView under its FILTER_ keys. runModal attaches the caller's tree and opens the
 * dialog. doBeforeShow copies the five stored values into the fields, and doSave clears the tree
 * and writes the field contents back. runModal returns the dialog's result, which the list panel
 * hands back from openFilter.
 */
package panels.tables;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import kasa.WindowDialog;

import library.Nat;
import library.TngPrmTree;

import panels.TngPanel;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextFieldBigDecimal;
import swing.component.TngTextFieldUpperCase;

public class PanelObjednavkyFilter extends TngPanel {
	private GridBagLayout gridBagLayout1=new GridBagLayout();
	private TngLabel jLabelReferent=new TngLabel();
	private TngLabel jLabelExtcis=new TngLabel();
	private TngLabel jLabelDruhdok=new TngLabel();
	private TngLabel jLabelCdok=new TngLabel();
	private TngLabel jLabelXp=new TngLabel();

	private TngTextFieldUpperCase jReferent=new TngTextFieldUpperCase(30);
	private TngTextFieldUpperCase jExtcis=new TngTextFieldUpperCase(20);
	private TngTextFieldUpperCase jDruhdok=new TngTextFieldUpperCase(6);
	private TngTextFieldBigDecimal jCdok=new TngTextFieldBigDecimal();
	private TngTextFieldUpperCase jXp=new TngTextFieldUpperCase(6);

	/**
	 * Set by runModal before the dialog opens. Both doBeforeShow and doSave dereference it, so the
	 * panel cannot be shown without it.
	 */
	private TngPrmTree filter;

	private PanelObjednavkyFilter() throws Exception {
		jbInit();
	}

	private void jbInit() throws Exception {
		setLayout(gridBagLayout1);
		setTitle(Nat.x("Vyhľadanie objednávky"));

		jLabelReferent.setText(Nat.x("Meno"));
		jLabelExtcis.setText(Nat.x("Odberateľské číslo"));
		jLabelDruhdok.setText(Nat.x("Druh objednávky"));
		jLabelCdok.setText(Nat.x("Číslo objednávky"));
		jLabelXp.setText(Nat.x("Na predajňu"));

		// Labels sit in column 0, right-aligned, and fields sit in column 1, left-aligned, in grid
		// rows 1 to 5. Only the first two fields stretch horizontally, and the last row has no
		// bottom inset.
		add(jLabelReferent,new GridBagConstraints(0,1,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,1,10),0,0));
		add(jReferent,new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,1,0),0,0));
		add(jLabelExtcis,new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,1,10),0,0));
		add(jExtcis,new GridBagConstraints(1,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,1,0),0,0));
		add(jLabelDruhdok,new GridBagConstraints(0,3,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,1,10),0,0));
		add(jDruhdok,new GridBagConstraints(1,3,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,1,0),0,0));
		add(jLabelCdok,new GridBagConstraints(0,4,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,1,10),0,0));
		add(jCdok,new GridBagConstraints(1,4,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,1,0),0,0));
		add(jLabelXp,new GridBagConstraints(0,5,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,0,10),0,0));
		add(jXp,new GridBagConstraints(1,5,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

		jCdok.setFieldSize('+',12,0);
		jCdok.setColumns(10);
		jReferent.setColumns(34);
		jDruhdok.setColumns(10);
		jXp.setColumns(10);

		setOptimalSize();
	}


	//--------------------------------------------------------------------
	//---  SPRACOVANIE UDALOSTI
	//--------------------------------------------------------------------

	@Override public boolean doBeforeShow() {
		jReferent.setText(filter.getString(PanelObjednavkyView.FILTER_REFERENT));
		jExtcis.setText(filter.getString(PanelObjednavkyView.FILTER_EXTCIS));
		jDruhdok.setText(filter.getString(PanelObjednavkyView.FILTER_DRUHDOK));
		// The order number is stored as text, so it is shown back exactly as doSave wrote it.
		jCdok.setText(filter.getString(PanelObjednavkyView.FILTER_CDOK));
		jXp.setText(filter.getString(PanelObjednavkyView.FILTER_XP));
		return true;
	}

	@Override public boolean doSave() throws Exception {
		// The number is read before the tree is cleared. If reading it throws, the previous
		// criteria stay in place.
		BigDecimal cdok=jCdok.getBigDecimalOrNull();
		// Clearing also drops any other keys in the tree, so only the five written below remain.
		filter.clear();
		filter.setString(PanelObjednavkyView.FILTER_REFERENT,jReferent.getText());
		filter.setString(PanelObjednavkyView.FILTER_EXTCIS,jExtcis.getText());
		filter.setString(PanelObjednavkyView.FILTER_DRUHDOK,jDruhdok.getText());
		// An empty number is stored as null. Otherwise the BigDecimal text is stored, for example
		// 1200 becomes "1200", which getFilter inserts unquoted into its condition.
		filter.setString(PanelObjednavkyView.FILTER_CDOK,cdok == null ? null : cdok.toString());
		filter.setString(PanelObjednavkyView.FILTER_XP,jXp.getText());
		return true;
	}


	//--------------------------------------------------------------------
	//---  OSTATNE
	//--------------------------------------------------------------------

	public static boolean runModal(TngPrmTree filter) {
		try {
			PanelObjednavkyFilter p=new PanelObjednavkyFilter();
			p.filter=filter;
			// The dialog result is returned directly, and false is returned if construction or
			// display throws.
			return WindowDialog.runModal(p,19);
		} catch (Throwable e) {
			TngSwing.exceptionShow(e);
			return false;
		}
	}

}
