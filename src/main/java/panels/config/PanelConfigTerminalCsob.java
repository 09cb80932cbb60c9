package panels.config;

import devices.Terminal;
import devices.TerminalCsob;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;

import kasa.KasaShare;

import library.Nat;
import library.TngPorts;
import library.TngPrmTree;

import panels.TngPanel;
import panels.terminal.TerminalHandlerKasa;

import swing.TngSwing;
import swing.component.TngComboBox;
import swing.component.TngLabel;

/**
 * Nastavenia platobného terminálu: sériový port. setData plní pole z parametrov terminálu, doSave
 * ich uloží; createTerminal z nich vytvorí terminál.
 */
public class PanelConfigTerminalCsob extends TngPanel {

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabelComPort = new TngLabel();
	private TngComboBox<String> jComPort = new TngComboBox<>();

	private TngPrmTree params;

	public PanelConfigTerminalCsob() {
		// A failure while building the panel is shown, not thrown.
		try {
			jbInit();
		}
		catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void jbInit() throws Exception {
		setTitle(Nat.x("Platobný terminál %1", TerminalCsob.NAME));
		this.setLayout(gridBagLayout1);
		jLabelComPort.setText(Nat.x("Sériový port"));
		jComPort.setModel(new DefaultComboBoxModel<String>(TngPorts.getSerialPorts("9600,N,8,1")));
		// Umoznim rucny typ mena portu
		jComPort.setEditable(true);
		this.add(jLabelComPort, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		this.add(jComPort, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		setOptimalSize();
	}

	public void setData(TngPrmTree params) {
		this.params = params;
		jComPort.setText(params.getString("ComPort"));
	}

	@Override
	public boolean doSave() throws Exception {
		// Clearing first drops keys not written below.
		params.clear();
		params.setString("ComPort", jComPort.getText());
		KasaShare.saveParams(params);
		return true;
	}

	/** Terminal hlasi, tlaci a uklada svoje doklady cez TerminalHandlerKasa. */
	public static Terminal createTerminal(TngPrmTree params) {
		TerminalCsob terminal = new TerminalCsob(new TerminalHandlerKasa());
		terminal.setComPort(params.getString("ComPort"));
		return terminal;
	}
}
