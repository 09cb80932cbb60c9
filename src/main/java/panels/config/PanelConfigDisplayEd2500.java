package panels.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;

import kasa.KasaShare;

import library.Nat;
import library.TngPorts;
import library.TngPrmTree;

import panels.TngPanel;

import swing.TngSwing;
import swing.component.TngComboBox;
import swing.component.TngLabel;
import swing.component.TngTextField;

/**
 * Nastavenia zákazníckeho displeja ED-2500: sériový port, dva riadky v nečinnosti a čo displej ukáže
 * po ukončení. PanelConfigDevices ich číta pri otvorení displeja.
 */
public class PanelConfigDisplayEd2500 extends TngPanel {

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabelComPort = new TngLabel();
	private TngComboBox<String> jComPort = new TngComboBox<>();
	private TngLabel jLabelRiadok1 = new TngLabel();
	private TngTextField jRiadok1 = new TngTextField();
	private TngLabel jLabelRiadok2 = new TngLabel();
	private TngTextField jRiadok2 = new TngTextField();
	private TngLabel jLabelPriUkonceni = new TngLabel();
	private TngComboBox<String> jPriUkonceni = new TngComboBox<>();

	private TngPrmTree params;

	public PanelConfigDisplayEd2500() {
		// A failure while building the panel is shown, not thrown.
		try {
			jbInit();
		}
		catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void jbInit() throws Exception {
		setTitle(Nat.x("Zákaznícky displej %1", "ED-2500"));
		this.setLayout(gridBagLayout1);
		jLabelComPort.setText(Nat.x("Sériový port"));
		jComPort.setModel(new DefaultComboBoxModel<String>(TngPorts.getSerialPorts("9600,N,8,1")));
		// Umoznim rucny typ mena portu
		jComPort.setEditable(true);
		this.add(jLabelComPort, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
		this.add(jComPort, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		jLabelRiadok1.setText(Nat.x("1. riadok"));
		jRiadok1.setColumns(20);
		this.add(jLabelRiadok1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
		this.add(jRiadok1, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		jLabelRiadok2.setText(Nat.x("2. riadok"));
		jRiadok2.setColumns(20);
		this.add(jLabelRiadok2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
		this.add(jRiadok2, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		jLabelPriUkonceni.setText(Nat.x("Pri ukončení"));
		jPriUkonceni.setModel(new DefaultComboBoxModel<String>(new String[]{Nat.x("Vymazať displej"), Nat.x("Ponechať riadky")}));
		this.add(jLabelPriUkonceni, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		this.add(jPriUkonceni, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		setOptimalSize();
	}

	public void setData(TngPrmTree params) {
		this.params = params;
		jComPort.setText(params.getString("ComPort"));
		jRiadok1.setText(params.getString("Riadok1", ""));
		jRiadok2.setText(params.getString("Riadok2", ""));
		jPriUkonceni.setSelectedIndex(params.getInt("PriUkonceni", 0));
	}

	@Override
	public boolean doSave() throws Exception {
		// Clearing first drops keys not written below.
		params.clear();
		params.setString("ComPort", jComPort.getText());
		params.setString("Riadok1", jRiadok1.getText());
		params.setString("Riadok2", jRiadok2.getText());
		params.setInt("PriUkonceni", jPriUkonceni.getSelectedIndex());
		KasaShare.saveParams(params);
		return true;
	}

}
