package panels.config;

import devices.FiskalTraining;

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

/**
 * Nastavenia tréningového fiškálneho modulu: súbor žurnálu. setData plní pole z parametrov modulu,
 * doSave ich uloží; initializeFiskal ich odovzdá modulu.
 */
public class PanelConfigFiskalTraining extends TngPanel {

	private static final String DEF_ZURNAL = "fiskal" + File.separator + "trening.txt";

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabelZurnal = new TngLabel();
	private TngTextField jZurnal = new TngTextField();

	private TngPrmTree params;

	public PanelConfigFiskalTraining() {
		// A failure while building the panel is shown, not thrown.
		try {
			jbInit();
		}
		catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void jbInit() throws Exception {
		setTitle(Nat.x("Fiškálny modul %1", FiskalTraining.NAME));
		this.setLayout(gridBagLayout1);
		jLabelZurnal.setText(Nat.x("Súbor žurnálu"));
		jZurnal.setColumns(30);
		this.add(jLabelZurnal, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		this.add(jZurnal, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		setOptimalSize();
	}

	public void setData(TngPrmTree params) {
		this.params = params;
		jZurnal.setText(params.getString("Zurnal", DEF_ZURNAL));
	}

	@Override
	public void doValidate(TngValidationError errors) {
		if (jZurnal.isEmpty()) errors.addError(jZurnal, Nat.x("Zadajte súbor žurnálu"));
	}

	@Override
	public boolean doSave() throws Exception {
		// Clearing first drops keys not written below.
		params.clear();
		params.setString("Zurnal", jZurnal.getText());
		KasaShare.saveParams(params);
		return true;
	}

	/** Prazdny subor zurnalu necha predvoleny subor modulu. */
	public static void initializeFiskal(FiskalTraining fiskal, TngPrmTree params) {
		String zurnal = params.getString("Zurnal");
		if (zurnal != null && zurnal.trim().length() > 0) fiskal.setJournal(new File(zurnal.trim()));
	}
}
