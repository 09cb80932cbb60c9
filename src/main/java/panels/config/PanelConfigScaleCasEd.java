/*
 * Extends the serial port settings with a weighing mode picked from two options and stored as the
 * combo index under RezimVazenia. Each override calls super first, so the port rows come before
 * the mode row and the port keys are loaded and saved along with the mode.
 */
package panels.config;

import javax.swing.DefaultComboBoxModel;

import library.Nat;
import library.TngPrmTree;

import swing.component.TngComboBox;
import swing.component.TngLabel;

/**
 * Nastavenia váhy CAS-ED: sériový port a režim váženia. PanelConfigDevices ich číta pri otvorení
 * váhy.
 */
public class PanelConfigScaleCasEd extends PanelConfigComPort {

	private TngLabel jLabelRezimVazenia = new TngLabel();
	private TngComboBox<String> jRezimVazenia = new TngComboBox<>();

	public PanelConfigScaleCasEd() {
		jbInit(Nat.x("Váha %1", "CAS-ED"));
	}

	@Override
	protected void addFields() throws Exception {
		super.addFields();
		// The order of this array sets the stored number: index 0 hides the weighing, index 1
		// shows it.
		jRezimVazenia.setModel(new DefaultComboBoxModel<String>(new String[]{Nat.x("Bez zobrazenia váženia"), Nat.x("Zobraziť váženie")}));
		addRow(jLabelRezimVazenia, Nat.x("Režim váženia"), jRezimVazenia);
	}

	@Override
	protected void loadData(TngPrmTree params) {
		super.loadData(params);
		// With no stored mode, index 0 (weighing not shown) is selected.
		jRezimVazenia.setSelectedIndex(params.getInt("RezimVazenia", 0));
	}

	@Override
	protected void saveData(TngPrmTree params) {
		super.saveData(params);
		params.setInt("RezimVazenia", jRezimVazenia.getSelectedIndex());
	}
}
