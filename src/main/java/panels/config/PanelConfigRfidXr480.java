/*
 * Settings panel for one RFID reader that keeps a single Host string in the device parameters
 * under the key Host, filled by loadData and written by saveData when the base panel calls them.
 */
package panels.config;

import library.Nat;
import library.TngPrmTree;

import swing.TngValidationError;
import swing.component.TngLabel;
import swing.component.TngTextField;

/**
 * Nastavenia RFID skenera Motorola XR480: host. PanelConfigDevices ho číta pri otvorení skenera.
 */
public class PanelConfigRfidXr480 extends PanelConfigZariadenie {

	private TngLabel jLabelHost = new TngLabel();
	private TngTextField jHost = new TngTextField();

	public PanelConfigRfidXr480() {
		jbInit(Nat.x("RFID skener %1", "Motorola XR480"));
	}

	@Override
	protected void addFields() throws Exception {
		jHost.setColumns(20);
		addRow(jLabelHost, Nat.x("Host"), jHost);
	}

	@Override
	protected void loadData(TngPrmTree params) {
		jHost.setText(params.getString("Host", ""));
	}

	@Override
	public void doValidate(TngValidationError errors) {
		// Host is the only setting, and loadData defaults it to empty, so a new device fails
		// validation until a host is entered.
		if (jHost.isEmpty()) errors.addError(jHost, Nat.x("Zadajte Host"));
	}

	@Override
	protected void saveData(TngPrmTree params) {
		params.setString("Host", jHost.getText());
	}
}
