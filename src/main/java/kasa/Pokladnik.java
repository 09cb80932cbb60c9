package kasa;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import library.Nat;
import library.TngConnection;
import library.TngException;
import library.TngUtilities;

import panels.PanelPravo;

/**
 * Cashier from table pckasapokl (xx login, nazov name, heslo password, xp branches, pravo_*
 * rights, a right is granted when its column is not null). None is nobody logged in, Anybody the
 * anonymous cashier of login mode 2, who may only sell.
 */
public class Pokladnik {

	/* *** prava, texty sa zobrazuju v PanelPravo *** */

	public static final String PRAVO_MANAZER = Nat.x("Manažér");
	public static final String PRAVO_PREDAJ = Nat.x("Predaj");
	public static final String PRAVO_VYDAJ_SALDO_OFFLINE = Nat.x("Výdaj saldo offline");
	public static final String PRAVO_MAZAT = Nat.x("Zmazanie riadka");
	public static final String PRAVO_STORNO = Nat.x("Storno");
	public static final String PRAVO_CENA = Nat.x("Zmena ceny");
	public static final String PRAVO_ZLAVA = Nat.x("Zmena zľavy");
	public static final String PRAVO_UZAV_X = Nat.x("Prehľadová uzávierka");
	public static final String PRAVO_UZAV_DZ = Nat.x("Denná uzávierka");
	public static final String PRAVO_KARTA_PRIDELIT = Nat.x("Prideliť zákaznícku kartu");
	public static final String PRAVO_KARTA_PRIDAT = Nat.x("Pridať zákaznícku kartu");
	public static final String PRAVO_KARTA_ZMENIT = Nat.x("Zmeniť zákaznícku kartu");
	public static final String PRAVO_KONIEC = Nat.x("Ukončenie programu");

	/** Rights in the order of the pravo_* columns of SQL_SELECT. */
	private static final String[] PRAVA = {
		PRAVO_MANAZER, PRAVO_PREDAJ, PRAVO_VYDAJ_SALDO_OFFLINE, PRAVO_MAZAT, PRAVO_STORNO,
		PRAVO_CENA, PRAVO_ZLAVA, PRAVO_UZAV_X, PRAVO_UZAV_DZ,
		PRAVO_KARTA_PRIDELIT, PRAVO_KARTA_PRIDAT, PRAVO_KARTA_ZMENIT, PRAVO_KONIEC };

	private static final String SQL_SELECT = "SELECT xx,nazov,xp,"
		+ "pravo_manazer,pravo_predaj,pravo_vydaj_saloff,"
		+ "pravo_mazat,pravo_storno,pravo_cena,pravo_zlava,"
		+ "pravo_uzav_x,pravo_uzav_dz,"
		+ "pravo_karta_pridel,pravo_karta_pridat,pravo_karta_zmenit,"
		+ "pravo_koniec FROM pckasapokl WHERE ";

	private static final int KIND_NONE = 0;
	private static final int KIND_ANYBODY = 1;
	private static final int KIND_SOMEBODY = 2;

	private final int kind;
	public final String login;
	public final String meno;
	public final String xp;
	private final Set<String> prava = new HashSet<>();

	private Pokladnik(int kind, String login, String meno, String xp) {
		this.kind = kind;
		this.login = login;
		this.meno = meno;
		this.xp = xp;
	}

	/** Nobody logged in, without any right. */
	public static Pokladnik None() {
		return new Pokladnik(KIND_NONE, "", null, null);
	}

	/** The anonymous cashier of login mode 2: may sell, any other right needs a password. */
	public static Pokladnik Anybody() {
		Pokladnik p = new Pokladnik(KIND_ANYBODY, "ANONYM", null, null);
		p.prava.add(PRAVO_PREDAJ);
		return p;
	}

	public boolean isNobody() {
		return kind == KIND_NONE;
	}

	public boolean isAnybody() {
		return kind == KIND_ANYBODY;
	}

	/** A real cashier from pckasapokl. */
	public boolean isSomebody() {
		return kind == KIND_SOMEBODY;
	}

	public String getNameOrLogin() {
		return TngUtilities.isEmpty(meno) ? login : meno;
	}

	public boolean hasAccess(String pravo) {
		return prava.contains(pravo);
	}

	/**
	 * A missing right can be lent by another cashier who has it: PanelPravo asks for that
	 * cashier's password (or the service password for PRAVO_KONIEC).
	 */
	public boolean getAccess(String pravo) {
		if (hasAccess(pravo)) return true;
		return PanelPravo.runModal(pravo);
	}

	@Override
	public String toString() {
		if (isNobody()) return "";
		return TngUtilities.strExt(login, " - ", meno);
	}

	/* *** nacitanie *** */

	/** Throws when no cashier has this login. */
	public static Pokladnik loadByLogin(TngConnection connection, String login) throws Exception {
		Pokladnik p = load(connection, "xx=?", login);
		if (p == null) throw new TngException(Nat.x("Pokladník %1 neexistuje", login));
		return p;
	}

	/** Returns null when no cashier has this password; an empty password finds nobody. */
	public static Pokladnik findByPassword(TngConnection connection, String heslo) throws Exception {
		if (heslo == null || heslo.length() == 0) return null;
		return load(connection, "heslo=?", heslo);
	}

	private static Pokladnik load(TngConnection connection, String where, String value) throws Exception {
		PreparedStatement st = null;
		try {
			st = connection.prepareStatement(SQL_SELECT + where);
			st.setString(1, value);
			ResultSet rs = connection.executeQuery(st);
			if (!rs.next()) return null;
			Pokladnik p = new Pokladnik(KIND_SOMEBODY, rs.getString(1), rs.getString(2), rs.getString(3));
			for (int i = 0; i < PRAVA.length; i++) {
				if (rs.getString(4 + i) != null) p.prava.add(PRAVA[i]);
			}
			return p;
		}
		finally {
			connection.close(st);
		}
	}
}
