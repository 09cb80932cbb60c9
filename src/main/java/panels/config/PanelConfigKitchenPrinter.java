/*
 * Settings panel for a text kitchen printer that keeps an output file path, line width, copy count
 * and goods filter in the device's parameter tree under the keys Subor, Sirka, Vytlacky and
 * Filter. The base panel builds the rows through addFields, fills them in loadData and writes them
 * back in saveData. openPrinter reads the same keys with the same defaults, builds a
 * KitchenPrinter from them and opens it.
 */
package panels.config;

import devices.KitchenPrinter;

import java.io.File;

import library.Nat;
import library.TngPrmTree;

import swing.TngValidationError;
import swing.component.TngLabel;
import swing.component.TngTextField;
import swing.component.TngTextFieldInteger;

/**
 * Nastavenia kuchynskej tlačiarne typu Text: výstupný súbor (alebo súbor zariadenia tlačiarne),
 * šírka riadku, počet výtlačkov a filter tovaru (podmienka bez WHERE, napr. Druh='V').
 * openPrinter z nich otvorí tlačiareň.
 */
public class PanelConfigKitchenPrinter extends PanelConfigZariadenie {

	/**
	 * Relative default path built with the platform separator; loadData and openPrinter both fall
	 * back to it, so an unset key names the same file in the panel and in the printer.
	 */
	private static final String DEF_SUBOR = "kuchyna" + File.separator + "objednavky.txt";

	private TngLabel jLabelSubor = new TngLabel();
	private TngTextField jSubor = new TngTextField();
	private TngLabel jLabelSirka = new TngLabel();
	private TngTextFieldInteger jSirka = new TngTextFieldInteger();
	private TngLabel jLabelVytlacky = new TngLabel();
	private TngTextFieldInteger jVytlacky = new TngTextFieldInteger();
	private TngLabel jLabelFilter = new TngLabel();
	private TngTextField jFilter = new TngTextField();

	public PanelConfigKitchenPrinter() {
		jbInit(Nat.x("Kuchynská tlačiareň"));
	}

	@Override
	protected void addFields() throws Exception {
		jSubor.setColumns(30);
		addRow(jLabelSubor, Nat.x("Výstupný súbor"), jSubor);
		// Line width is set to accept 20 to 200 characters.
		jSirka.setMinValue(20);
		jSirka.setMaxValue(200);
		jSirka.setColumns(3);
		addRow(jLabelSirka, Nat.x("Šírka riadku"), jSirka);
		// Copy count is set to accept 1 to 9.
		jVytlacky.setMinValue(1);
		jVytlacky.setMaxValue(9);
		jVytlacky.setColumns(3);
		addRow(jLabelVytlacky, Nat.x("Počet výtlačkov"), jVytlacky);
		jFilter.setColumns(30);
		addRow(jLabelFilter, Nat.x("Filter tovaru"), jFilter);
	}

	@Override
	protected void loadData(TngPrmTree params) {
		jSubor.setText(params.getString("Subor", DEF_SUBOR));
		// The defaults of 40 characters and 1 copy match those in openPrinter, so a new device
		// shows the values the printer would use.
		jSirka.setInteger(params.getInt("Sirka", 40));
		jVytlacky.setInteger(params.getInt("Vytlacky", 1));
		jFilter.setText(params.getString("Filter", ""));
	}

	@Override
	public void doValidate(TngValidationError errors) {
		// Only the file is checked here; width and copies rest on the field ranges, and the filter
		// may stay empty.
		if (jSubor.isEmpty()) errors.addError(jSubor, Nat.x("Zadajte výstupný súbor"));
	}

	@Override
	protected void saveData(TngPrmTree params) {
		params.setString("Subor", jSubor.getText());
		params.setInt("Sirka", jSirka.getInteger());
		params.setInt("Vytlacky", jVytlacky.getInteger());
		params.setString("Filter", jFilter.getText());
	}

	public static KitchenPrinter openPrinter(TngPrmTree params) throws Exception {
		KitchenPrinter printer = new KitchenPrinter();
		// Unlike loadData, the filter is read here with no default.
		printer.setConfig(new File(params.getString("Subor", DEF_SUBOR)), params.getInt("Sirka", 40),
			params.getInt("Vytlacky", 1), params.getString("Filter"));
		// The printer is opened before it is returned; if open throws, the exception propagates
		// and no printer is returned.
		printer.open();
		return printer;
	}
}
