/*
 * Lets the user change a warranty date in a modal form. setData fills the field, doSave reads it
 * back and asks for confirmation when the date is before today, and getZaruka returns the result.
 */
package panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import library.Nat;
import library.TngUtilities;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextFieldDate;

public class PanelZaruka extends TngPanel {
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabel3 = new TngLabel();
	private TngTextFieldDate jZaruka = new TngTextFieldDate();
	private Date zaruka;

	public PanelZaruka() {
		try {
			jbInit();
		}catch(Exception e) {
			TngSwing.exceptionShow(e);
		}
	}
	private void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		setTitle(Nat.x("Zmena dátumu záruky"));
		jLabel3.setText(Nat.x("Záruka"));
		add(jLabel3, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		add(jZaruka, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		setOptimalSize();
	}
	public void setData(Date zaruka) {
		this.zaruka = zaruka;
		jZaruka.setDate(zaruka);
	}
	public Date getZaruka() {
		return zaruka;
	}
	@Override
	public boolean doSave() throws Exception {
		// The field is overwritten before the check, so getZaruka returns the entered date even
		// when the user declines.
		zaruka = jZaruka.getDate();
		// An empty date is accepted without asking; only a past date triggers the question.
		if((zaruka != null) && 
		   (TngUtilities.dateCompare(zaruka,new Date()) <0)) {
			if(!TngSwing.msgAsk(Nat.x("Dátum záruky je starší ako aktuálny deň.\nŽeláte si použiť zadaný dátum záruky?"))) return false;
		}
		return true;
	}
}
