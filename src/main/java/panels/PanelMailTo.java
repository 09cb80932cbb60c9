/*
 * A one-field dialog asks for a mail address. runModal creates the panel, sets the title and
 * pre-fills the default address. If the dialog ends with true, runModal returns the address that
 * doSave trimmed and checked. On cancel or on any exception it returns null, after showing the
 * exception.
 */
package panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.WindowDialog;

import library.Nat;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextField;

/**
 * Asks for the address a mail goes to.
 */
public class PanelMailTo extends TngPanel {
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabelMail = new TngLabel();
	private TngTextField jMail = new TngTextField();
	private String mailTo;

	public PanelMailTo() throws Exception {
		jbInit();
	}
	private void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		jLabelMail.setText(Nat.x("Adresát"));
		jMail.setColumns(30);
		add(jLabelMail, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		add(jMail, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		setOptimalSize();
	}
	@Override
	public boolean doSave() throws Exception {
		// mailTo is set before the check, so it holds the rejected text too. runModal reads it
		// only when the dialog returns true.
		mailTo = jMail.getText().trim();
		// An address has one @ with something on both sides.
		int at = mailTo.indexOf('@');
		// Examples: "a@b" passes. "@b" fails (at = 0), "a@" fails (@ is last), "a@b@c" fails
		// (lastIndexOf differs) and text without @ fails (at = -1).
		if (at <= 0 || at != mailTo.lastIndexOf('@') || at == mailTo.length() - 1)
			return TngSwing.msgNovalid(Nat.x("Zadajte platnú e-mailovú adresu"), jMail);
		return true;
	}
	/**
	 * Returns the address, null when cancelled.
	 */
	public static String runModal(String title, String mailToDefault) {
		try {
			PanelMailTo p = new PanelMailTo();
			p.setTitle(title);
			p.jMail.setText(mailToDefault);
			return WindowDialog.runModal(p, 19) ? p.mailTo : null;
		} catch (Throwable e) {
			TngSwing.exceptionShow(e);
			return null;
		}
	}
}
