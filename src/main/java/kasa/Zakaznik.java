package kasa;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import library.Filter;
import library.Nat;
import library.TngConnection;
import library.TngUtilities;

import swing.TngSwing;

/**
 * Customer of a document: a customer card (table ecr_zak) and/or a company as odberatel. A card
 * issued to a company brings that company as odberatel. odberatel is never null; an empty Firma
 * means no company.
 */
public class Zakaznik {

	public String kartaKod;
	public String kartaMeno;
	/** 0 the card takes no Talos credit. */
	public int kartaTalosRezim;
	public Date kartaDatumOd;
	public Date kartaDatumDo;
	private boolean kartaExists;
	public Firma odberatel = new Firma();

	/** Filter on card codes of column starting with kod. */
	public static String filterKartaBegin(String column, String kod) {
		return Filter.startsWith(column, kod);
	}

	public void clear() {
		kartaKod = null;
		kartaMeno = null;
		kartaTalosRezim = 0;
		kartaDatumOd = null;
		kartaDatumDo = null;
		kartaExists = false;
		odberatel.clear();
	}

	/** A card code is set, found or not. */
	public boolean isKarta() {
		return !TngUtilities.isEmpty(kartaKod);
	}

	public boolean isOdberatel() {
		return odberatel.isFirma();
	}

	/** Set by load when the card row exists. */
	public boolean kartaExists() {
		return kartaExists;
	}

	/**
	 * Loads card karta from ecr_zak, and its company when it has one. A missing card keeps the
	 * code and leaves kartaExists false.
	 */
	public void load(TngConnection connection, String karta) throws Exception {
		clear();
		kartaKod = TngUtilities.emptyToNull(karta);
		if (kartaKod == null) return;
		String firmaPobocka = null;
		PreparedStatement st = null;
		try {
			st = connection.prepareStatement("SELECT nazov,talos_rezim,datum_od,datum_do,firma,pobocka FROM ecr_zak WHERE xx=?");
			st.setString(1, kartaKod);
			ResultSet rs = connection.executeQuery(st);
			if (!rs.next()) return;
			kartaExists = true;
			kartaMeno = rs.getString(1);
			kartaTalosRezim = rs.getInt(2);
			kartaDatumOd = rs.getTimestamp(3);
			kartaDatumDo = rs.getTimestamp(4);
			String firma = rs.getString(5);
			if (firma != null) firmaPobocka = TngUtilities.strExt(firma, ".", rs.getString(6));
		}
		finally {
			connection.close(st);
		}
		if (firmaPobocka != null) odberatel.load(connection, firmaPobocka);
	}

	/**
	 * Checks that the loaded card exists and is valid on datum (null today); otherwise warns and
	 * returns false.
	 */
	public boolean kartaCheckForUse(Date datum) {
		if (!kartaExists) {
			TngSwing.msgWarning(Nat.x("Zákaznícka karta %1 neexistuje", kartaKod));
			return false;
		}
		if (datum == null) datum = new Date();
		if (kartaDatumOd != null && TngUtilities.dateCompare(datum, kartaDatumOd) < 0) {
			TngSwing.msgWarning(Nat.x("Zákaznícka karta %1 platí až od %2", kartaKod, TngUtilities.dateToStr(kartaDatumOd)));
			return false;
		}
		if (kartaDatumDo != null && TngUtilities.dateCompare(datum, kartaDatumDo) > 0) {
			TngSwing.msgWarning(Nat.x("Zákaznícka karta %1 platila do %2", kartaKod, TngUtilities.dateToStr(kartaDatumDo)));
			return false;
		}
		return true;
	}

	public void copyFrom(Zakaznik z) {
		if (z == null) {
			clear();
			return;
		}
		kartaKod = z.kartaKod;
		kartaMeno = z.kartaMeno;
		kartaTalosRezim = z.kartaTalosRezim;
		kartaDatumOd = z.kartaDatumOd;
		kartaDatumDo = z.kartaDatumDo;
		kartaExists = z.kartaExists;
		odberatel.copyFrom(z.odberatel);
	}

	/** "card name" and/or the company, empty for an anonymous customer. */
	@Override
	public String toString() {
		String h = isKarta() ? TngUtilities.strExt(kartaKod, " ", kartaMeno) : null;
		if (isOdberatel()) h = TngUtilities.strExt(h, ", ", odberatel.toString());
		return TngUtilities.nullToEmpty(h);
	}
}
