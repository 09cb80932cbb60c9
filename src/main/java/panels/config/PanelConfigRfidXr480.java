package panels.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.KasaShare;

import library.Nat;
import library.TngPrmTree;

import panels.TngPanel;

import swing.TngSwing;
import swing.TngValidationError;
import swing.component.TngLabel;
import swing.component.TngTextField;

/**
 * Nastavenia RFID skenera Motorola XR480: host. PanelConfigDevices ho číta pri otvorení skenera.
 */
public class PanelConfigRfidXr480 extends TngPanel {

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabelHost = new TngLabel();
	private TngTextField jHost = new TngTextField();

	private TngPrmTree params;

	public PanelConfigRfidXr480() {
		// A failure while building the panel is shown, not thrown.
		try {
			jbInit();
		}
		catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void jbInit() throws Exception {
		setTitle(Nat.x("RFID skener %1", "Motorola XR480"));
		this.setLayout(gridBagLayout1);
		jLabelHost.setText(Nat.x("Host"));
		jHost.setColumns(20);
		this.add(jLabelHost, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		this.add(jHost, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		setOptimalSize();
	}

	public void setData(TngPrmTree params) {
		this.params = params;
		jHost.setText(params.getString("Host", ""));
	}

	@Override
	public void doValidate(TngValidationError errors) {
		if (jHost.isEmpty()) errors.addError(jHost, Nat.x("Zadajte Host"));
	}

	@Override
	public boolean doSave() throws Exception {
		// Clearing first drops keys not written below.
		params.clear();
		params.setString("Host", jHost.getText());
		KasaShare.saveParams(params);
		return true;
	}

}
