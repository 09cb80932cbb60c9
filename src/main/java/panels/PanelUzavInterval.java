/*
 * Holds a from/to date pair for an interval report from the fiscal module. setData chooses the
 * detailed or the summary report and sets both dates to today. doSave then checks the dates in
 * order: the from date, the to date, then that the to date is not before the from date. The first
 * failure is reported on its field. Only when all checks pass does it call the chosen
 * FiskalUtilities report, whose boolean result becomes doSave's result.
 */
package panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import kasa.FiskalUtilities;

import library.Nat;
import library.TngUtilities;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextFieldDate;

/**
 * The date interval of an interval closure; OK prints the detailed or the summary report of the
 * fiscal module for it.
 */
public class PanelUzavInterval extends TngPanel {
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabelOd = new TngLabel();
	private TngLabel jLabelDo = new TngLabel();
	private TngTextFieldDate jDatumOd = new TngTextFieldDate();
	private TngTextFieldDate jDatumDo = new TngTextFieldDate();
	/**
	 * This is set only by setData. If it is never set it stays false, and the summary report runs.
	 */
	private boolean detailed;

	public PanelUzavInterval() {
		try {
			jbInit();
		}catch(Exception e) {
			TngSwing.exceptionShow(e);
		}
	}
	private void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		jLabelOd.setText(Nat.x("Dátum od"));
		jLabelDo.setText(Nat.x("Dátum do"));
		add(jLabelOd, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 6, 10), 0, 0));
		add(jDatumOd, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), 0, 0));
		add(jLabelDo, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		add(jDatumDo, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		setOptimalSize();
	}
	public void setData(boolean detailed) {
		this.detailed = detailed;
		setTitle(detailed ? Nat.x("Intervalová uzávierka podrobne") : Nat.x("Intervalová uzávierka sumárne"));
		// Both dates start as today, so a plain confirm asks for a one-day interval.
		Date today = new Date();
		jDatumOd.setDate(today);
		jDatumDo.setDate(today);
	}
	@Override
	public boolean doSave() throws Exception {
		Date od = jDatumOd.getDate();
		if (od == null) return TngSwing.msgNovalid(Nat.x("Zadajte dátum od"), jDatumOd);
		Date dO = jDatumDo.getDate();
		if (dO == null) return TngSwing.msgNovalid(Nat.x("Zadajte dátum do"), jDatumDo);
		// Only a negative compare result is refused, so a zero result for equal days, such as both
		// today, goes through to the report.
		if (TngUtilities.dateCompare(dO, od) < 0) return TngSwing.msgNovalid(Nat.x("Dátum do nesmie byť pred dátumom od"), jDatumDo);
		// Neither report is requested unless every check above has passed.
		if (detailed)
			return FiskalUtilities.fiskalUzavierkaIntervalDetailed(od, dO);
		return FiskalUtilities.fiskalUzavierkaIntervalSummary(od, dO);
	}
}
