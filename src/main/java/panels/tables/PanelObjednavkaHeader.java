/*
 * Read-only header panel showing an order's date, number, store, customer reference, contact name,
 * place, company, text and description. jbInit lays out and locks the fields once. refreshHeader
 * copies the values from an Objednavka and hides each label and field whose value is empty, so the
 * header shrinks to what the order carries. The panel keeps no reference to the order between
 * calls.
 */
package panels.tables;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import library.Nat;
import library.TngUtilities;

import panels.TngPanel;

import plugin.Objednavka;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextField;

public class PanelObjednavkaHeader extends TngPanel
{
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabelDatum = new TngLabel();
	private TngLabel jLabelCdok = new TngLabel();
	private TngLabel jLabelXp = new TngLabel();
	private TngLabel jLabelExtcis = new TngLabel();
	private TngLabel jLabelMiesto = new TngLabel();
	private TngLabel jLabelReferent = new TngLabel();
	private TngLabel jLabelFirmaInfo = new TngLabel();
	private TngLabel jLabelText = new TngLabel();
	private TngLabel jLabelPopis = new TngLabel();
	private TngTextField jDatum = new TngTextField();
	private TngTextField jCdok = new TngTextField();
	private TngTextField jXp = new TngTextField();
	private TngTextField jExtcis = new TngTextField();
	private TngTextField jReferent = new TngTextField();
	private TngTextField jMiesto = new TngTextField();
	private TngTextField jFirmaInfo = new TngTextField();
	private TngTextField jText = new TngTextField();
	private TngTextField jPopis = new TngTextField();
	
	/**
	 * An Exception from jbInit is shown to the user instead of being thrown, so construction still
	 * returns a panel, possibly with an incomplete form.
	 */
	public PanelObjednavkaHeader() 
	{
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			TngSwing.exceptionShow(e);
		}
	}

	/**
	 * Row 0 holds four label and field pairs across columns 0 to 7, with the order number and the
	 * customer number taking the spare width. Row 1 has the name spanning columns 1 to 5 and the
	 * place in column 7, so the place lines up under the customer number. Rows 2 to 4 span all
	 * seven field columns. setOpaque(false) lets the parent's background show through.
	 */
	private void jbInit() throws Exception
	{
		this.setLayout(gridBagLayout1);
		setTitle(Nat.x("Objednávka"));
		this.setOpaque(false);
		jLabelDatum.setText(Nat.x("Dátum"));
		jLabelCdok.setText(Nat.x("Objednávka"));
		jLabelXp.setText(Nat.x("Na predajňu"));
		jLabelExtcis.setText(Nat.x("Odberateľské číslo"));
		jLabelReferent.setText(Nat.x("Meno"));
		jLabelMiesto.setText(Nat.x("Miesto"));
		jLabelFirmaInfo.setText(Nat.x("Firma"));
		jLabelText.setText(Nat.x("Text"));
		jLabelPopis.setText(Nat.x("Popis"));
		
		this.add(jLabelDatum, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
		this.add(jDatum, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
		this.add(jLabelCdok, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 1, 10), 0, 0));
		this.add(jCdok, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		this.add(jLabelXp, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 1, 10), 0, 0));
		this.add(jXp, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
		this.add(jLabelExtcis, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 1, 10), 0, 0));
		this.add(jExtcis, new GridBagConstraints(7, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		this.add(jLabelReferent, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
		this.add(jReferent, new GridBagConstraints(1, 1, 5, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		this.add(jLabelMiesto, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 1, 10), 0, 0));
		this.add(jMiesto, new GridBagConstraints(7, 1, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		this.add(jLabelFirmaInfo, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
		this.add(jFirmaInfo, new GridBagConstraints(1, 2, 7, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		this.add(jLabelText, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
		this.add(jText, new GridBagConstraints(1, 3, 7, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		this.add(jLabelPopis, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
		this.add(jPopis, new GridBagConstraints(1, 4, 7, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		
		// Every field is display-only. The fixed column counts give the date, order number and
		// store fields their width, since the date and store fields do not stretch.
		jDatum.setReadOnly(true);
		jCdok.setReadOnly(true);
		jXp.setReadOnly(true);
		jExtcis.setReadOnly(true);
		jReferent.setReadOnly(true);
		jMiesto.setReadOnly(true);
		jFirmaInfo.setReadOnly(true);
		jText.setReadOnly(true);
		jPopis.setReadOnly(true);
		jDatum.setColumns(7);
		jCdok.setColumns(16);
		jXp.setColumns(6);
		setOptimalSize();
	}

	/**
	 * Needs a non-null order whose firma is also non-null, because firma is dereferenced.
	 * Visibility is decided from each field's content after setText, not from the raw value, so
	 * whatever the field reports as empty is what hides it.
	 */
	public void refreshHeader(Objednavka objednavka)
	{
		jDatum    .setText(TngUtilities.dateToStr(objednavka.datum)); 
		jCdok     .setText(objednavka.cislo);
		jXp       .setText(objednavka.xp);
		jExtcis   .setText(objednavka.extcis);
		// A firma that is not a company shows as empty, which hides the company row below.
		String firmaInfo = objednavka.firma.isFirma() ? objednavka.firma.toString() : null;
		jFirmaInfo.setText(firmaInfo);          
		jReferent .setText(objednavka.referent); 
		jMiesto   .setText(objednavka.miesto);
		jText     .setText(objednavka.text);
		jPopis    .setText(objednavka.popis);
		// Name and place share row 1, so they are shown or hidden together. With the name empty
		// and the place set to X, both still show and the name stays blank; only when both are
		// empty does the row disappear.
		boolean refAndMiesto = !jReferent.isEmpty() || !jMiesto.isEmpty();
		jLabelReferent.setVisible(refAndMiesto);
		jReferent.setVisible(refAndMiesto);
		jLabelMiesto.setVisible(refAndMiesto);
		jMiesto.setVisible(refAndMiesto);
		jLabelFirmaInfo.setVisible(!jFirmaInfo.isEmpty());
		jFirmaInfo.setVisible(!jFirmaInfo.isEmpty());
		jLabelText.setVisible(!jText.isEmpty());
		jText.setVisible(!jText.isEmpty());
		jLabelPopis.setVisible(!jPopis.isEmpty());
		jPopis.setVisible(!jPopis.isEmpty());
	}
} // class
