package kasa;

import java.awt.Font;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import library.TngConnection;
import library.TngPrmSql;
import library.TngPrmTree;

import panels.config.PanelConfigKasa;

import swing.TngSwing;

/**
 * Configuration of this till in effect (KasaShare.config). The settings under "Predajna" and
 * "Nastavenia" are applied by PanelConfigKasa.apply, the device ones by PanelConfigDevices.apply;
 * loadDependency adds what follows from them in the local database (branch, price group,
 * addresses).
 */
public class Config {

	/* *** Predajna *** */

	public String kasaKod = "PCKASA";
	public String predajnaKod = "0";
	public String sklad = "SKL";
	/** null is the local hotkey set. */
	public String hotkeysSada;

	/* *** Nastavenia *** */

	/** Seconds without activity before the cashier is logged out, 0 or less never. */
	public int logoutAuto;
	/** Seconds before logoutAuto when the status bar starts to warn. */
	public int logoutAutoWarning;
	/** 0 cashiers log in with a password, 2 the anonymous cashier sells without login. */
	public int loginMode;
	/** 0 none, 1 from the local database, 2 from the central service. */
	public int stavZasob;
	/** 0 none, 1 desks (save and load of accounts), 2 issuing of accounts. */
	public int otvoreneUcty;
	/** 0 sale starts with goods, 2 with choosing a company. */
	public int zaciatokPredaja;
	/** 0 Slovakia, 1 Czech republic. */
	public int krajina;
	public BigDecimal limitUctenka;
	public BigDecimal limitFakturaHotovost;
	public int zlavnenaCenaDesatiny = 2;
	public String tlacUcetReportFile;
	public int tlacUcetVytlacky = 1;
	public boolean tlacUcetOtazka;
	public boolean tlacTerminalPotvrdenka = true;
	public boolean tlacDuplikatUhradyFa;
	public boolean povolitZmenitFlgDph;
	public boolean povinnaPoznamkaPriStorne;
	public boolean pametatFilterCennika;
	public boolean downloadUpdate = true;
	public boolean downloadItems = true;
	public boolean downloadCustom = true;
	/** Customer card inside a scanned EAN: 1-based position and length, 0 keeps the whole code. */
	public int zakaznikEanPozicia;
	public int zakaznikEanDlzka;
	public int vzorkovnikStlpce = 3;
	public int vzorkovnikRiadky = 2;
	/** Font of the sale list, null keeps the design font. */
	public Font fontPredaj;
	/** null or empty means no service password is asked. */
	public String servisneHeslo;

	/* *** Zariadenia *** */

	public boolean touchPanel;
	public boolean displayNazovPlu;
	public String docPrinter;

	/* *** zavislosti z databazy *** */

	public String predajnaTyp;
	public String censkup;
	/** null when the branch has no wholesale store. */
	public String vosklad;
	public Adresa adresaCentrala;
	public Adresa adresaPobocka;

	/**
	 * Right after the local connection opens, before the settings tree is loaded: reads the saved
	 * "Predajna" and "Nastavenia" settings straight from the database and applies them, so the
	 * till code and the service password are right from the start. Errors go to the caller.
	 */
	public void unsafeLoadOnStart() throws Exception {
		TngConnection connection = KasaShare.connectionLocal;
		TngPrmTree root = new TngPrmTree("Kasa");
		TngPrmTree predajna = root.getSubParams(KasaShare.PARAMS_PREDAJNA);
		TngPrmTree nastavenia = root.getSubParams(KasaShare.PARAMS_SETTINGS);
		TngPrmSql.load(connection, predajna);
		TngPrmSql.load(connection, nastavenia);
		PanelConfigKasa.apply(predajna, nastavenia);
	}

	/**
	 * Reads from table adresa the head office (xx '0') and this branch (predajnaKod): the branch
	 * type, price group and wholesale store. A missing row leaves them null.
	 */
	public void loadDependency(TngConnection connection) {
		try {
			Adresa pobocka = null;
			predajnaTyp = null;
			censkup = null;
			vosklad = null;
			PreparedStatement st = null;
			try {
				st = connection.prepareStatement("SELECT typ,censkup,vosklad," + Adresa.SQL_COLUMNS + " FROM adresa WHERE xx=?");
				st.setString(1, predajnaKod);
				ResultSet rs = connection.executeQuery(st);
				if (rs.next()) {
					predajnaTyp = rs.getString(1);
					censkup = rs.getString(2);
					vosklad = rs.getString(3);
					pobocka = Adresa.read(rs, 4);
				}
			}
			finally {
				connection.close(st);
			}
			// The head office is read only when this branch is not the head office itself.
			boolean centrala = "0".equals(predajnaKod);
			adresaCentrala = centrala ? pobocka : Adresa.load(connection, "0");
			adresaPobocka = centrala ? null : pobocka;
		}
		catch (Throwable e) {
			TngSwing.exceptionShow(e);
		}
	}
}
