/*
 * Bank accounts from the local c_fin table, used to fill combo boxes and to look up one account by
 * code. Identity is the code alone, so a placeholder built with a known code matches the loaded
 * entry. Account numbers in the older format are assembled from prefix, number and bank code.
 */
package kasa;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import library.Nat;
import library.TngConnection;
import library.TngUtilities;

import swing.TngSwing;
import swing.component.TngComboBox;

public class BankUcet {
	public String kod;
	public String nazov;
	public String iban;
	public String bic;
	public String ucetOldFormat;

	public BankUcet(String kod, String nazov, String iban, String bic, String ucetOldFormat) {
		this.kod = kod;
		this.nazov = nazov;
		this.iban = iban;
		this.bic = bic;
		this.ucetOldFormat = ucetOldFormat;
	}

	public static String getSelectedKod(TngComboBox jKodBankUcet) {
		BankUcet p = (BankUcet) jKodBankUcet.getSelectedItem();
		if (p == null) return null;
		return p.kod;
	}

	/**
	 * The list always starts with a "none" entry whose code is null. A code that is not found is
	 * still shown, as an extra unknown-account entry.
	 */
	public static void setUcet(TngComboBox jKodBankUcet, String setKod, TngConnection connection) {
		setKod = TngUtilities.emptyToNull(setKod);

		Vector<BankUcet> ucty = new Vector<>();
		ucty.add(new BankUcet(null, Nat.x("Žiaden"), null, null, null));

		Statement st = null;
		try {
			// Only rows with a code and category B or D are loaded, sorted by code.
			st = connection.execStatement(st,
					"SELECT xx,nazov,bankiban,bankswift,bankprefix,bankucet,bankkod FROM c_fin"
							+ " WHERE xx IS NOT NULL AND kategoria IN('B','D') ORDER BY xx");
			ResultSet rs = st.getResultSet();
			while (rs.next()) {
				String kod = rs.getString(1);
				String nazov = rs.getString(2);
				String iban = rs.getString(3);
				String bic = rs.getString(4);
				String oldprefix = rs.getString(5);
				String olducet = rs.getString(6);
				String oldbankkod = rs.getString(7);

				String ucet = createUcetOldFormat(oldprefix, olducet, oldbankkod);
				ucty.add(new BankUcet(kod, nazov, iban, bic, ucet));
			}
		} catch (Throwable t) {
			// On failure the combo still gets whatever rows were read, at least the "none" entry.
			TngSwing.exceptionShow(t);
		} finally {
			connection.close(st);
		}

		jKodBankUcet.setModel(new DefaultComboBoxModel<>(ucty));
		if (setKod == null) {
			jKodBankUcet.setSelectedIndex(0);
			return;
		}

		BankUcet p = new BankUcet(setKod, Nat.x("Neznámy kód bankového účtu"), null, null, null);
		// Because equals compares only codes, this selects the loaded entry whose code equals
		// setKod.
		if (jKodBankUcet.setSelectedItem(p, - 1)) return;

		// DefaultComboBoxModel uses the given Vector directly, so adding to ucty puts the unknown
		// entry into the combo's list.
		ucty.add(p);
		jKodBankUcet.setSelectedItem(p);
	}

	public static BankUcet load(String kod, TngConnection connection) {
		PreparedStatement st = null;
		try {
			st = connection.prepareStatement(
					"SELECT nazov,bankiban,bankswift,bankprefix,bankucet,bankkod FROM c_fin WHERE xx=?");
			st.setString(1, kod);
			ResultSet rs = connection.executeQuery(st);
			if (rs.next()) {
				String nazov = rs.getString(1);
				String iban = rs.getString(2);
				String bic = rs.getString(3);
				String oldprefix = rs.getString(4);
				String olducet = rs.getString(5);
				String oldbankkod = rs.getString(6);

				String ucet = createUcetOldFormat(oldprefix, olducet, oldbankkod);
				return new BankUcet(kod, nazov, iban, bic, ucet);
			}
		} catch (Throwable t) {
			TngSwing.exceptionShow(t);
		} finally {
			connection.close(st);
		}
		// Reached when no row matches or the query failed; the caller always gets an object
		// carrying the requested code.
		return new BankUcet(kod, Nat.x("Neznámy kód bankového účtu"), null, null, null);
	}

	/**
	 * No number means no result. For example, prefix "19", number "123456" and bank "0200" give
	 * "19-123456/0200", and each empty part is left out together with its separator.
	 */
	private static String createUcetOldFormat(String oldprefix, String olducet, String oldbankkod) {
		if (TngUtilities.isEmpty(olducet)) return null;

		if (! TngUtilities.isEmpty(oldprefix)) olducet = oldprefix + "-" + olducet; //$NON-NLS-1$
		if (! TngUtilities.isEmpty(oldbankkod)) olducet = olducet + "/" + oldbankkod; //$NON-NLS-1$

		return olducet;
	}

	@Override
	public String toString() {
		String h = nazov;
		return TngUtilities.strExt(kod, " - ", h); //$NON-NLS-1$
	}

	@Override
	public int hashCode() {
		// Agrees with equals: two null codes are equal and hash to 0.
		return kod == null ? 0 : kod.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof BankUcet) {
			BankUcet obj = (BankUcet) o;
			if (kod == null) return obj.kod == null;
			return kod.equals(obj.kod);
		}
		return false;
	}
}
