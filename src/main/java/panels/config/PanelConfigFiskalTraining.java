/*
 * Settings panel for the training fiscal module with a single field, the journal file path, kept
 * under the key Zurnal. loadData shows DEF_ZURNAL when the key is missing, doValidate refuses an
 * empty field, and initializeFiskal passes a non-blank trimmed path to the module.
 */
package panels.config;

import devices.FiskalTraining;

import java.io.File;

import library.Nat;
import library.TngPrmTree;

import swing.TngValidationError;
import swing.component.TngLabel;
import swing.component.TngTextField;

/**
 * Nastavenia tréningového fiškálneho modulu: súbor žurnálu. setData plní pole z parametrov modulu,
 * doSave ich uloží; initializeFiskal ich odovzdá modulu.
 */
public class PanelConfigFiskalTraining extends PanelConfigZariadenie {

	/**
	 * Relative path built with the platform separator, e.g. fiskal/trening.txt on Unix-like
	 * systems.
	 */
	private static final String DEF_ZURNAL = "fiskal" + File.separator + "trening.txt";

	private TngLabel jLabelZurnal = new TngLabel();
	private TngTextField jZurnal = new TngTextField();

	public PanelConfigFiskalTraining() {
		jbInit(Nat.x("Fiškálny modul %1", FiskalTraining.NAME));
	}

	@Override
	protected void addFields() throws Exception {
		jZurnal.setColumns(30);
		addRow(jLabelZurnal, Nat.x("Súbor žurnálu"), jZurnal);
	}

	@Override
	protected void loadData(TngPrmTree params) {
		jZurnal.setText(params.getString("Zurnal", DEF_ZURNAL));
	}

	@Override
	public void doValidate(TngValidationError errors) {
		if (jZurnal.isEmpty()) errors.addError(jZurnal, Nat.x("Zadajte súbor žurnálu"));
	}

	@Override
	protected void saveData(TngPrmTree params) {
		params.setString("Zurnal", jZurnal.getText());
	}

	/** Prazdny subor zurnalu necha predvoleny subor modulu. */
	public static void initializeFiskal(FiskalTraining fiskal, TngPrmTree params) {
		String zurnal = params.getString("Zurnal");
		// Surrounding spaces are dropped, e.g. " log.txt " becomes log.txt; null or blank makes no
		// setJournal call.
		if (zurnal != null && zurnal.trim().length() > 0) fiskal.setJournal(new File(zurnal.trim()));
	}
}
