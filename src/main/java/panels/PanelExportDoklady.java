/*
 * A dialog panel picks a date range and, on OK, changes the flag of the local documents dated in
 * that range from 'X' to 'E' with one UPDATE. runModal opens the dialog only when the local
 * connection is up. doValidate rejects a missing date or a range that ends before it starts.
 * doSave passes both dates to markForExport, which commits and returns the row count. When rows
 * were marked, doSave restarts Backworks and reports how many.
 */
package panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.PreparedStatement;
import java.util.Date;

import kasa.KasaShare;
import kasa.WindowDialog;

import library.Nat;
import library.TngConnection;
import library.TngUtilities;

import swing.TngSwing;
import swing.TngValidationError;
import swing.component.TngLabel;
import swing.component.TngTextFieldDate;

import taldelor.Backworks;

/**
 * "Opakovaný export dokladov": documents already exported (pckasadokh.flgstav 'X') of the chosen
 * days are marked for export again ('E'), so Backworks sends them to the central service once
 * more.
 */
public class PanelExportDoklady extends TngPanel {

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabelOd = new TngLabel();
	private TngLabel jLabelDo = new TngLabel();
	private TngLabel jInfo = new TngLabel();
	private TngTextFieldDate jDatumOd = new TngTextFieldDate();
	private TngTextFieldDate jDatumDo = new TngTextFieldDate();

	public PanelExportDoklady() {
		try {
			jbInit();
		}
		catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	/**
	 * Row 0 holds the info text across both columns, and rows 1 and 2 pair a right-aligned label
	 * with its date field.
	 */
	private void jbInit() throws Exception {
		setTitle(Nat.x("Opakovaný export dokladov"));
		setLayout(gridBagLayout1);
		jInfo.setText(Nat.x("Vyexportované doklady zo zadaných dní sa odošlú na centrálu znovu."));
		jLabelOd.setText(Nat.x("Dátum od"));
		jLabelDo.setText(Nat.x("Dátum do"));
		jDatumOd.setColumns(10);
		jDatumDo.setColumns(10);
		add(jInfo, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 8, 0), 0, 0));
		add(jLabelOd, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
		add(jDatumOd, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
		add(jLabelDo, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		add(jDatumDo, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Both fields start at today, so an unchanged dialog covers today only.
		Date today = new Date();
		jDatumOd.setDate(today);
		jDatumDo.setDate(today);
		setOptimalSize();
	}

	@Override
	public void doValidate(TngValidationError errors) {
		// Only the first problem found is reported. Equal dates pass, since dateCompare must be
		// above zero to fail, so a single day is a valid range.
		if (jDatumOd.getDate() == null) errors.addError(jDatumOd, Nat.x("Zadajte dátum od"));
		else if (jDatumDo.getDate() == null) errors.addError(jDatumDo, Nat.x("Zadajte dátum do"));
		else if (TngUtilities.dateCompare(jDatumOd.getDate(), jDatumDo.getDate()) > 0) errors.addError(jDatumDo, Nat.x("Dátum do je skôr ako dátum od"));
	}

	@Override
	public boolean doSave() throws Exception {
		// Zero means no document in the range still had flag 'X'.
		int count = markForExport(KasaShare.connectionLocal, jDatumOd.getDate(), jDatumDo.getDate());
		if (count == 0) {
			return TngSwing.msgNovalid(Nat.x("V zadanom období nie je žiaden vyexportovaný doklad"), jDatumOd);
		}
		// This runs only after markForExport has committed, so the marked rows are already stored
		// when Backworks is restarted. When nothing was marked, the branch above returns before
		// the restart.
		Backworks.getInstance().invokeRestart();
		TngSwing.msgInfo(Nat.x("Doklady označené na opakovaný export, počet: %1", count));
		return true;
	}

	/** Marks the exported documents of days od..do (whole days) for export; returns their count. */
	public static int markForExport(TngConnection connection, Date od, Date dox) throws Exception {
		PreparedStatement st = null;
		boolean rollback = false;
		try {
			// The range is half-open, from od up to the day after dox. Example: od = dox = day D
			// gives datum >= D and datum < D+1, which takes every time of day within D.
			st = connection.prepareStatement("UPDATE pckasadokh SET flgstav='E' WHERE flgstav='X' AND datum>=? AND datum<?");
			st.setDate(1, TngConnection.getSqlDateOnly(od));
			st.setDate(2, TngConnection.getSqlDateOnly(TngUtilities.dateAddDays(dox, 1)));
			// The flag is set just before the update and cleared right after it. The finally block
			// therefore rolls back only when executeUpdate throws, and a failure in
			// prepareStatement or setDate issues no rollback.
			rollback = true;
			int count = connection.executeUpdate(st);
			rollback = false;
			connection.commit();
			return count;
		}
		finally {
			if (rollback) connection.rollback();
			// The statement is closed on every path, including after a failed update.
			connection.close(st);
		}
	}

	/**
	 * Without a local connection the dialog is not opened at all, since markForExport writes
	 * through that connection.
	 */
	public static void runModal() {
		if (!KasaShare.connectionLocal.isConnected()) {
			TngSwing.msgWarning(Nat.x("Lokálna databáza nie je pripojená"));
			return;
		}
		WindowDialog.runModal(new PanelExportDoklady(), WindowDialog.FLAG_OK | WindowDialog.FLAG_CANCEL);
	}
}
