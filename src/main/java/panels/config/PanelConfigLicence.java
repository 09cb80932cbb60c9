package panels.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.KasaShare;
import kasa.Licence;

import library.Nat;
import library.TngPrmTree;
import library.TngUtilities;

import panels.TngPanel;

import swing.TngSwing;
import swing.TngValidationError;
import swing.component.TngLabel;
import swing.component.TngTextArea;
import swing.component.TngTextField;

/**
 * Licence dialog: shows the lock of this computer and the state of the licence in force, and
 * takes a licence key issued for that lock. A key that Licence refuses is not saved; an empty key
 * leaves the program unlicensed.
 */
public class PanelConfigLicence extends TngPanel {

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabelLock = new TngLabel();
	private TngLabel jLabelKey = new TngLabel();
	private TngLabel jLabelInfo = new TngLabel();
	private TngTextField jLock = new TngTextField();
	private TngTextField jKey = new TngTextField();
	private TngTextArea jInfo = new TngTextArea();

	private TngPrmTree params;

	public PanelConfigLicence() {
		try {
			jbInit();
		}
		catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void jbInit() throws Exception {
		setTitle(Nat.x("Licencia"));
		setLayout(gridBagLayout1);
		jLabelLock.setText(Nat.x("Zámok"));
		jLabelKey.setText(Nat.x("Licenčný kľúč"));
		jLabelInfo.setText(Nat.x("Stav licencie"));
		jLock.setReadOnly(true);
		jInfo.setReadOnly(true);
		jInfo.setLineWrap(true);
		jInfo.setWrapStyleWord(true);
		jInfo.setRows(3);
		jKey.setColumns(40);

		add(jLabelLock, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
		add(jLock, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		add(jLabelKey, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
		add(jKey, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
		add(jLabelInfo, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(6, 0, 0, 5), 0, 0));
		add(jInfo, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0
			, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 0, 0, 0), 0, 0));
	}

	public void setData(TngPrmTree params) {
		this.params = params;
		jLock.setText(Licence.getLock());
		jKey.setText(params.getString("Kluc"));
		jInfo.setText(KasaShare.licence.getInfo());
		setOptimalSize();
	}

	/** The key must pass Licence's own check; its message is the error. */
	@Override
	public void doValidate(TngValidationError errors) {
		String key = jKey.getText().trim();
		if (key.length() == 0) return;
		Licence licence = new Licence();
		licence.setKey(key);
		String h = licence.check();
		if (h != null) errors.addError(jKey, h);
	}

	@Override
	public boolean doSave() throws Exception {
		params.clear();
		params.setString("Kluc", jKey.getText().trim());
		KasaShare.saveParams(params);
		apply(params);
		return true;
	}

	/** Puts the saved key into KasaShare.licence; no key leaves it unlicensed. */
	public static void apply(TngPrmTree params) {
		KasaShare.licence.setKey(TngUtilities.emptyToNull(params.getString("Kluc")));
	}
}
