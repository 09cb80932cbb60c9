package kasa;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import library.Nat;
import library.TngConnection;
import library.TngUtilities;

/**
 * Name, address and registration numbers of a branch (table adresa) or a company (table firmy),
 * formatted for documents.
 */
public class Adresa {

	public String nazov1;
	public String nazov2;
	public String ulica;
	public String psc;
	public String mesto;
	public String stat;
	public String ico;
	public String dic;
	public String icdph;

	/** Columns every reader of an address selects, in this order. */
	static final String SQL_COLUMNS = "nazov1,nazov2,ulica,psc,mesto,stat,ico,dic,icdph";

	/** Reads SQL_COLUMNS starting at column index first. */
	static Adresa read(ResultSet rs, int first) throws Exception {
		Adresa a = new Adresa();
		a.nazov1 = rs.getString(first);
		a.nazov2 = rs.getString(first + 1);
		a.ulica = rs.getString(first + 2);
		a.psc = rs.getString(first + 3);
		a.mesto = rs.getString(first + 4);
		a.stat = rs.getString(first + 5);
		a.ico = rs.getString(first + 6);
		a.dic = rs.getString(first + 7);
		a.icdph = rs.getString(first + 8);
		return a;
	}

	/** Branch xx of table adresa ('0' the head office), null when there is no such row. */
	public static Adresa load(TngConnection connection, String xx) throws Exception {
		PreparedStatement st = null;
		try {
			st = connection.prepareStatement("SELECT " + SQL_COLUMNS + " FROM adresa WHERE xx=?");
			st.setString(1, xx);
			ResultSet rs = connection.executeQuery(st);
			return rs.next() ? read(rs, 1) : null;
		}
		finally {
			connection.close(st);
		}
	}

	public String getNazovOneLine() {
		return TngUtilities.nullToEmpty(TngUtilities.strExt(nazov1, " ", nazov2));
	}

	public String getNazovMultiLine() {
		return TngUtilities.nullToEmpty(TngUtilities.strExt(nazov1, "\n", nazov2));
	}

	/** Street, then postcode and town, then country, each on its own line; empty parts left out. */
	public String getAdresa() {
		String h = ulica;
		h = TngUtilities.strExt(h, "\n", TngUtilities.strExt(psc, " ", mesto));
		h = TngUtilities.strExt(h, "\n", stat);
		return TngUtilities.nullToEmpty(h);
	}

	/** IČO, DIČ and IČ DPH lines, empty ones left out. */
	public String getData() {
		String h = null;
		if (!TngUtilities.isEmpty(ico)) h = TngUtilities.strExt(h, "\n", Nat.x("IČO: %1", ico));
		if (!TngUtilities.isEmpty(dic)) h = TngUtilities.strExt(h, "\n", Nat.x("DIČ: %1", dic));
		if (!TngUtilities.isEmpty(icdph)) h = TngUtilities.strExt(h, "\n", Nat.x("IČ DPH: %1", icdph));
		return TngUtilities.nullToEmpty(h);
	}

	/** The address, with withData also the registration numbers after an empty line. */
	public String getAdresaAndData(boolean withData) {
		String h = getAdresa();
		if (withData && getData().length() != 0) h = TngUtilities.strExt(h, "\n\n", getData());
		return h;
	}

	public String getNazovAdresaAndData(boolean withData) {
		return TngUtilities.strExt(getNazovMultiLine(), "\n", getAdresaAndData(withData));
	}

	@Override
	public String toString() {
		return getNazovOneLine();
	}
}
