/*
 * Edits the central-service settings held in a TngPrmTree. setData copies the keys into the
 * fields, doValidate checks them only while the connection is enabled, and doSave writes them back
 * with the password encrypted. The static apply turns a saved tree into an Api, or null, for
 * KasaShare. It also passes the Nike subtree to PanelConfigNike. The test button builds an Api
 * from the current, unsaved field values, so a connection can be tried before anything is stored.
 */
package panels.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import kasa.KasaShare;

import library.Nat;
import library.TngPrmTree;
import library.TngUtilities;
import library.api.Api;

import panels.TngPanel;
import panels.buttons.ToolsButtonDefault;

import swing.TngSwing;
import swing.TngValidationError;
import swing.TngWaitCursor;
import swing.component.TngCheckBox;
import swing.component.TngLabel;
import swing.component.TngPasswordField;
import swing.component.TngTextField;
import swing.component.TngTextFieldInteger;

/**
 * Settings of the connection to the central REST service (library.api.Api). doSave only fills
 * the tree; PanelConfigConnects saves and applies it. The Niké settings live in the same tree
 * under "Nike" and are applied together with it.
 */
public class PanelConfigApi extends TngPanel {

	/**
	 * Subtree key shared with PanelConfigConnects, which gives that subtree to the Niké panel.
	 */
	public static final String PARAMS_NIKE = "Nike";

	/* *** params *** */

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngCheckBox jEnabled = new TngCheckBox();
	private TngLabel jLabelHost = new TngLabel();
	private TngLabel jLabelPort = new TngLabel();
	private TngLabel jLabelClient = new TngLabel();
	private TngLabel jLabelPswd = new TngLabel();
	private TngLabel jSpace = new TngLabel();
	private TngTextField jHost = new TngTextField();
	private TngTextFieldInteger jPort = new TngTextFieldInteger();
	private TngTextField jClient = new TngTextField();
	private TngPasswordField jPswd = new TngPasswordField();
	private ToolsButtonDefault btnTestConnection = new ToolsButtonDefault();

	private TngPrmTree params;

	/* *** constructor *** */

	public PanelConfigApi() {
		// A jbInit failure is shown rather than thrown, so a panel that creates this one as a
		// field is still built.
		try {
			jbInit();
		}
		catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		jEnabled.setText(Nat.x("Povoliť pripojenie na centrálu"));
		jLabelHost.setText(Nat.x("Host"));
		jLabelPort.setText(Nat.x("Port"));
		jLabelClient.setText(Nat.x("Klient"));
		jLabelPswd.setText(Nat.x("Heslo"));
		jClient.setToolTipText(Nat.x("Prázdny klient znamená kód pokladnice"));

		// Turning the checkbox on or off enables or disables all connection fields and the test
		// button together.
		jEnabled.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				jEnabled_itemStateChanged();
			}
		});
		btnTestConnection.setText(Nat.x("Test pripojenia"));
		btnTestConnection.setHightByComponent(jHost);
		btnTestConnection.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				testConnection();
			}
		});

		this.add(jEnabled, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		addRow(1, jLabelHost, jHost);
		addRow(2, jLabelPort, jPort);
		addRow(3, jLabelClient, jClient);
		addRow(4, jLabelPswd, jPswd);
		// jSpace takes all spare height, which pushes the test button to the bottom.
		this.add(jSpace, new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0
			, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.add(btnTestConnection, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
			, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));

		jHost.setColumns(32);
		jPort.setFieldSize('+', 5);
		jPort.setColumns(6);
	}

	private void addRow(int row, TngLabel label, java.awt.Component c) {
		this.add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
		this.add(c, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
	}

	/* *** events *** */

	private void jEnabled_itemStateChanged() {
		boolean enabled = jEnabled.isSelected();
		jHost.setEnabled(enabled);
		jPort.setEnabled(enabled);
		jClient.setEnabled(enabled);
		jPswd.setEnabled(enabled);
		btnTestConnection.setEnabled(enabled);
	}

	public void setData(TngPrmTree params) {
		this.params = params;
		jEnabled.setSelected(params.getBoolean("Povolene", false));
		// Called directly because setSelected fires no item event when the state does not change.
		// For example, a stored false on a fresh unchecked box would otherwise leave the fields
		// enabled.
		jEnabled_itemStateChanged();
		jHost.setText(params.getString("Host", Api.DEF_HOST));
		jPort.setInteger(params.getInt("Port", Api.DEF_PORT));
		jClient.setText(params.getString("Client"));
		jPswd.setText(TngUtilities.decryptPassword(params.getString("Password"), ""));
	}

	@Override
	public void doValidate(TngValidationError errors) {
		if (!jEnabled.isSelected()) return;
		if (jHost.isEmpty()) errors.addError(jHost, Nat.x("Zadajte Host"));
		// A zero or negative port is rejected.
		if (jPort.getInteger() <= 0) errors.addError(jPort, Nat.x("Zadajte port"));
	}

	/** Keys outside this panel (the Niké subtree) are kept. */
	@Override
	public boolean doSave() throws Exception {
		// Host and client are trimmed; the password is stored encrypted exactly as typed.
		params.setBoolean("Povolene", jEnabled.isSelected());
		params.setString("Host", jHost.getText().trim());
		params.setInt("Port", jPort.getInteger());
		params.setString("Client", jClient.getText().trim());
		params.setString("Password", TngUtilities.encryptPassword(jPswd.getPass()));
		return true;
	}

	/**
	 * Hands KasaShare the Api built from the saved settings, or null when the connection is off
	 * or has no host. An empty client is the till code. Also applies the Niké settings.
	 */
	public static void apply(TngPrmTree params) {
		// If create throws, the error is shown and api stays null, so KasaShare is cleared and the
		// Niké settings are still applied.
		Api api = null;
		try {
			api = create(params);
		}
		catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
		KasaShare.setApi(api);
		PanelConfigNike.apply(params.getSubParams(PARAMS_NIKE));
	}

	private static Api create(TngPrmTree params) {
		// Returns null when the connection is off, or when the host is empty after emptyToNull.
		// For example, Povolene true with Host "" gives null.
		if (!params.getBoolean("Povolene", false)) return null;
		String host = TngUtilities.emptyToNull(params.getString("Host"));
		if (host == null) return null;
		int port = params.getInt("Port", Api.DEF_PORT);
		String client = TngUtilities.emptyToNull(params.getString("Client"));
		// An empty client falls back to the till code from the config.
		if (client == null) client = KasaShare.config.kasaKod;
		// A password that decrypts to empty is passed as null.
		String pswd = TngUtilities.emptyToNull(TngUtilities.decryptPassword(params.getString("Password"), ""));
		return new Api(host, port, client, pswd);
	}

	/* *** methods *** */

	private void testConnection() {
		// The test runs only if the fields pass the same checks as saving.
		if (!validateContainerAndShow(this)) return;
		try {
			TngWaitCursor.setOn();
			// Uses the same fallback as create: an empty client becomes the till code.
			String client = TngUtilities.emptyToNull(jClient.getText().trim());
			Api api = new Api(jHost.getText().trim(), jPort.getInteger(), client != null ? client : KasaShare.config.kasaKod,
				TngUtilities.emptyToNull(jPswd.getPass()));
			api.loadInfo();
			TngSwing.msgInfo(Nat.x("Test pripojenia na centrálu prebehol úspešne"));
		}
		catch (Throwable e) {
			// The failure text wraps the original exception as its cause, so both are shown.
			TngSwing.exceptionShow(new Exception(Nat.x("Test pripojenia na centrálu neúspešný"), e));
		}
		finally {
			// Runs on success and failure alike, so the wait cursor is always reset.
			TngWaitCursor.setOff();
		}
	}
}
