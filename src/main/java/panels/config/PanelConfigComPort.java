package panels.config;

import javax.swing.DefaultComboBoxModel;

import library.Nat;
import library.TngPorts;
import library.TngPrmTree;

import swing.component.TngComboBox;
import swing.component.TngLabel;

/**
 * Základ panelov zariadení na sériovom porte: prvý riadok je sériový port (kľúč ComPort),
 * podtrieda za ním pridá svoje riadky.
 */
public abstract class PanelConfigComPort extends PanelConfigZariadenie {

	private TngLabel jLabelComPort = new TngLabel();
	private TngComboBox<String> jComPort = new TngComboBox<>();

	@Override
	protected void addFields() throws Exception {
		jComPort.setModel(new DefaultComboBoxModel<String>(TngPorts.getSerialPorts("9600,N,8,1")));
		// Umoznim rucny typ mena portu
		jComPort.setEditable(true);
		addRow(jLabelComPort, Nat.x("Sériový port"), jComPort);
	}

	@Override
	protected void loadData(TngPrmTree params) {
		jComPort.setText(params.getString("ComPort"));
	}

	@Override
	protected void saveData(TngPrmTree params) {
		params.setString("ComPort", jComPort.getText());
	}
}
