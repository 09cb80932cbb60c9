/*
 * Adds two display lines and an at-exit choice to the serial-port panel for two-line customer
 * displays. Each override calls the superclass first, so the port rows come above these rows and
 * the port value is loaded and saved together with the new keys Riadok1, Riadok2 and PriUkonceni.
 * Subclasses pass only the model name for the title.
 */
package panels.config;

import javax.swing.DefaultComboBoxModel;

import library.Nat;
import library.TngPrmTree;

import swing.component.TngComboBox;
import swing.component.TngLabel;
import swing.component.TngTextField;

/**
 * Nastavenia dvojriadkového zákazníckeho displeja: sériový port, dva riadky v nečinnosti a čo
 * displej ukáže po ukončení. PanelConfigDevices ich číta pri otvorení displeja.
 */
public abstract class PanelConfigDisplayRiadky extends PanelConfigComPort {

	private TngLabel jLabelRiadok1 = new TngLabel();
	private TngTextField jRiadok1 = new TngTextField();
	private TngLabel jLabelRiadok2 = new TngLabel();
	private TngTextField jRiadok2 = new TngTextField();
	private TngLabel jLabelPriUkonceni = new TngLabel();
	private TngComboBox<String> jPriUkonceni = new TngComboBox<>();

	/** model je typ displeja v titulku, napr. "DSP-800". */
	protected PanelConfigDisplayRiadky(String model) {
		jbInit(Nat.x("Zákaznícky displej %1", model));
	}

	@Override
	protected void addFields() throws Exception {
		super.addFields();
		jRiadok1.setColumns(20);
		addRow(jLabelRiadok1, Nat.x("1. riadok"), jRiadok1);
		jRiadok2.setColumns(20);
		addRow(jLabelRiadok2, Nat.x("2. riadok"), jRiadok2);
		// The selected index is the stored PriUkonceni value: 0 clears the display, 1 keeps the
		// lines.
		jPriUkonceni.setModel(new DefaultComboBoxModel<String>(new String[]{Nat.x("Vymazať displej"), Nat.x("Ponechať riadky")}));
		addRow(jLabelPriUkonceni, Nat.x("Pri ukončení"), jPriUkonceni);
	}

	@Override
	protected void loadData(TngPrmTree params) {
		super.loadData(params);
		// Missing keys give empty lines and index 0, clearing the display at exit.
		jRiadok1.setText(params.getString("Riadok1", ""));
		jRiadok2.setText(params.getString("Riadok2", ""));
		jPriUkonceni.setSelectedIndex(params.getInt("PriUkonceni", 0));
	}

	@Override
	protected void saveData(TngPrmTree params) {
		super.saveData(params);
		params.setString("Riadok1", jRiadok1.getText());
		params.setString("Riadok2", jRiadok2.getText());
		params.setInt("PriUkonceni", jPriUkonceni.getSelectedIndex());
	}
}
