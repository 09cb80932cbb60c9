package kasa;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import library.TngConnection;
import library.TngUtilities;

/**
 * Company or its branch from table firmy, addressed as "FIRMA" or "FIRMA.POBOCKA". The head
 * office of a company is its row without pobocka.
 */
public class Firma {

	/** Name of the company joined by createJoin as F. */
	public static final String SQL_FIRMA_NAZOV = "F.nazov1||NVL2(F.nazov2,' '||F.nazov2,'')";
	/** Code "FIRMA.POBOCKA" of the company joined by createJoin as F. */
	public static final String SQL_FIRMA_POBOCKA = "(F.firma||NVL2(F.pobocka,'.'||F.pobocka,''))";

	public String firma;
	public String pobocka;
	/** Set by load when the row exists. */
	public boolean existsFirma;
	public boolean neaktivna;
	/** Address of this row, the branch for a branch. */
	public Adresa adresa;
	/** Address of the head office. */
	public Adresa adresaCentrala;
	public String evidcis;
	/** Penalty rate for late payment, null when not set. */
	public BigDecimal penale;

	public Firma() {
		clear();
	}

	/**
	 * Joins table firmy as F to the table aliased H by H.firma and H.pobocka, so SQL_FIRMA_NAZOV
	 * and SQL_FIRMA_POBOCKA can be selected.
	 */
	public static String createJoin() {
		return "LEFT JOIN firmy F ON F.firma=H.firma AND NVL(F.pobocka,' ')=NVL(H.pobocka,' ')";
	}

	public void clear() {
		firma = null;
		pobocka = null;
		existsFirma = false;
		neaktivna = false;
		adresa = new Adresa();
		adresaCentrala = new Adresa();
		evidcis = null;
		penale = null;
	}

	/** true when a company is chosen, found or not. */
	public boolean isFirma() {
		return !TngUtilities.isEmpty(firma);
	}

	public boolean isPobocka() {
		return !TngUtilities.isEmpty(pobocka);
	}

	public String getFirmaPobocka() {
		return TngUtilities.nullToEmpty(TngUtilities.strExt(firma, ".", pobocka));
	}

	/**
	 * Loads "FIRMA" or "FIRMA.POBOCKA". A missing row keeps the codes and leaves existsFirma
	 * false.
	 */
	public void load(TngConnection connection, String firmaPobocka) throws Exception {
		clear();
		if (TngUtilities.isEmpty(firmaPobocka)) return;
		int i = firmaPobocka.indexOf('.');
		firma = i < 0 ? firmaPobocka : firmaPobocka.substring(0, i);
		pobocka = i < 0 ? null : TngUtilities.emptyToNull(firmaPobocka.substring(i + 1));

		PreparedStatement st = null;
		try {
			st = connection.prepareStatement("SELECT neaktivna,evidcis,penale," + Adresa.SQL_COLUMNS
				+ " FROM firmy WHERE firma=? AND NVL(pobocka,' ')=NVL(?,' ')");
			st.setString(1, firma);
			// the head office is read second, for a branch
			for (int pass = 0; pass < (isPobocka() ? 2 : 1); pass++) {
				st.setString(2, pass == 0 ? pobocka : null);
				ResultSet rs = connection.executeQuery(st);
				if (!rs.next()) {
					if (pass == 0) return;
					continue;
				}
				if (pass == 0) {
					existsFirma = true;
					neaktivna = rs.getString(1) != null;
					evidcis = rs.getString(2);
					penale = rs.getBigDecimal(3);
					adresa = Adresa.read(rs, 4);
					adresaCentrala = adresa;
				}
				else {
					adresaCentrala = Adresa.read(rs, 4);
				}
				rs.close();
			}
		}
		finally {
			connection.close(st);
		}
	}

	public void copyFrom(Firma f) {
		firma = f.firma;
		pobocka = f.pobocka;
		existsFirma = f.existsFirma;
		neaktivna = f.neaktivna;
		adresa = f.adresa;
		adresaCentrala = f.adresaCentrala;
		evidcis = f.evidcis;
		penale = f.penale;
	}

	/** "FIRMA.POBOCKA name", empty when no company is chosen. */
	@Override
	public String toString() {
		if (!isFirma()) return "";
		return TngUtilities.strExt(getFirmaPobocka(), " ", adresa.getNazovOneLine());
	}
}
