package panels.config;

import devices.KitchenPrinter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import kasa.KasaShare;

import library.Nat;
import library.TngPrmTree;

import panels.TngPanel;

import swing.TngSwing;
import swing.TngValidationError;
import swing.component.TngLabel;
import swing.component.TngTextField;
import swing.component.TngTextFieldInteger;

/**
 * Nastavenia kuchynskej tlačiarne typu Text: výstupný súbor (alebo súbor zariadenia tlačiarne),
 * šírka riadku, počet výtlačkov a filter tovaru (podmienka bez WHERE, napr. Druh='V').
 * openPrinter z nich otvorí tlačiareň.
 */
public class PanelConfigKitchenPrinter extends TngPanel {

	private static final String DEF_SUBOR = "kuchyna" + File.separator + "objednavky.txt";

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabelSubor = new TngLabel();
	private TngTextField jSubor = new TngTextField();
	private TngLabel jLabelSirka = new TngLabel();
	private TngTextFieldInteger jSirka = new TngTextFieldInteger();
	private TngLabel jLabelVytlacky = new TngLabel();
	private TngTextFieldInteger jVytlacky = new TngTextFieldInteger();
	private TngLabel jLabelFilter = new TngLabel();
	private TngTextField jFilter = new TngTextField();

	private TngPrmTree params;

	public PanelConfigKitchenPrinter() {
		// A failure while building the panel is shown, not thrown.
		try {
			jbInit();
		}
		catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void jbInit() throws Exception {
		setTitle(Nat.x("Kuchynská tlačiareň"));
		this.setLayout(gridBagLayout1);
		jLabelSubor.setText(Nat.x("Výstupný súbor"));
		jSubor.setColumns(30);
		this.add(jLabelSubor, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
		this.add(jSubor, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		jLabelSirka.setText(Nat.x("Šírka riadku"));
		jSirka.setMinValue(20);
		jSirka.setMaxValue(200);
		jSirka.setColumns(3);
		this.add(jLabelSirka, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
		this.add(jSirka, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		jLabelVytlacky.setText(Nat.x("Počet výtlačkov"));
		jVytlacky.setMinValue(1);
		jVytlacky.setMaxValue(9);
		jVytlacky.setColumns(3);
		this.add(jLabelVytlacky, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
		this.add(jVytlacky, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		jLabelFilter.setText(Nat.x("Filter tovaru"));
		jFilter.setColumns(30);
		this.add(jLabelFilter, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		this.add(jFilter, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		setOptimalSize();
	}

	public void setData(TngPrmTree params) {
		this.params = params;
		jSubor.setText(params.getString("Subor", DEF_SUBOR));
		jSirka.setInteger(params.getInt("Sirka", 40));
		jVytlacky.setInteger(params.getInt("Vytlacky", 1));
		jFilter.setText(params.getString("Filter", ""));
	}

	@Override
	public void doValidate(TngValidationError errors) {
		if (jSubor.isEmpty()) errors.addError(jSubor, Nat.x("Zadajte výstupný súbor"));
	}

	@Override
	public boolean doSave() throws Exception {
		// Clearing first drops keys not written below.
		params.clear();
		params.setString("Subor", jSubor.getText());
		params.setInt("Sirka", jSirka.getInteger());
		params.setInt("Vytlacky", jVytlacky.getInteger());
		params.setString("Filter", jFilter.getText());
		KasaShare.saveParams(params);
		return true;
	}

	public static KitchenPrinter openPrinter(TngPrmTree params) throws Exception {
		KitchenPrinter printer = new KitchenPrinter();
		printer.setConfig(new File(params.getString("Subor", DEF_SUBOR)), params.getInt("Sirka", 40),
			params.getInt("Vytlacky", 1), params.getString("Filter"));
		printer.open();
		return printer;
	}
}
