/*
 * Runs cashier rights, loading of saved settings, companies and branches, hotkey sets,
 * configuration backup, API settings and SMTP settings against an in-memory H2 database in Oracle
 * mode, built from sql/eko.sql for each test. Two cashiers are inserted for every test: ANNA with
 * the sale right and password 111, and JAN with the manager right and password 222. The code under
 * test reads the database through KasaShare.connectionLocal, so the setup assigns it before each
 * test.
 */
package kasa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import library.TngConnection;
import library.TngPrmSql;
import library.TngPrmTree;
import library.TngSmtp;
import library.TngUtilities;

import panels.config.PanelConfigApi;

/**
 * Cashier rights, the saved configuration, hotkeys and the configuration backup on H2 (MODE=Oracle)
 * with the shipped schema sql/eko.sql.
 */
class KasaConfigTest {

	private TngConnection con;

	@BeforeEach
	void database() throws Exception {
		con = new TngConnection();
		// getNewXx makes the database name unique per test, and DB_CLOSE_DELAY=-1 keeps the
		// in-memory database alive while this connection is open and between statements.
		con.setHost("jdbc:h2:mem:cfg" + TngConnection.getNewXx() + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
		// Auto-commit is off, so each block of inserts or saves is followed by commit before the
		// code under test reads it.
		con.setAutoCommit(false);
		con.connect();
		con.exec("RUNSCRIPT FROM 'classpath:/sql/eko.sql'");
		con.exec("INSERT INTO pckasapokl(xx,nazov,heslo,pravo_predaj) VALUES('ANNA','Anna Nová','111','A')");
		con.exec("INSERT INTO pckasapokl(xx,nazov,heslo,pravo_manazer) VALUES('JAN','Ján Starý','222','A')");
		con.commit();
		KasaShare.connectionLocal = con;
	}

	@Test
	void cashierWithSaleRightHasItAndOtherLacksIt() throws Exception {
		// The password 111 finds ANNA, the cashier whose pravo_predaj is 'A'.
		KasaShare.setPokladnik(Pokladnik.findByPassword(con, "111"));
		assertTrue(KasaShare.hasAccess(Pokladnik.PRAVO_PREDAJ));
		assertEquals("Anna Nová", KasaShare.getPokladnik().getNameOrLogin());

		KasaShare.setPokladnik(Pokladnik.loadByLogin(con, "JAN"));
		assertFalse(KasaShare.hasAccess(Pokladnik.PRAVO_PREDAJ));
		assertTrue(KasaShare.hasAccess(Pokladnik.PRAVO_MANAZER));

		// An unknown password gives null, whereas an unknown login throws an exception.
		assertNull(Pokladnik.findByPassword(con, "999"));
		assertThrows(Exception.class, () -> Pokladnik.loadByLogin(con, "NIKTO"));
		assertFalse(Pokladnik.None().hasAccess(Pokladnik.PRAVO_PREDAJ));
		// Anybody has the sale right but not PRAVO_KONIEC, while None has no sale right.
		assertTrue(Pokladnik.Anybody().hasAccess(Pokladnik.PRAVO_PREDAJ));
		assertFalse(Pokladnik.Anybody().hasAccess(Pokladnik.PRAVO_KONIEC));
	}

	@Test
	void loadOnStartAndDependencyReadSavedSettings() throws Exception {
		TngPrmSql.save(con, "Kasa/Predajna/KasaKod", "K7");
		TngPrmSql.save(con, "Kasa/Predajna/PredajnaKod", "P5");
		// A setting saved as an empty string comes back from unsafeLoadOnStart as null.
		TngPrmSql.save(con, "Kasa/Predajna/HotkeysSada", "");
		TngPrmSql.save(con, "Kasa/Nastavenia/LoginMode", "2");
		TngPrmSql.save(con, "Kasa/Nastavenia/LogoutAuto", "300");
		// The service password is stored encrypted, and the loaded configuration holds it in plain
		// text.
		TngPrmSql.save(con, "Kasa/Nastavenia/ServisneHeslo", TngUtilities.encryptPassword("servis"));
		// Address '0' supplies the head office, and the row whose code equals PredajnaKod supplies
		// the branch with its price group, warehouse and type.
		con.exec("INSERT INTO adresa(xx,nazov1,ico) VALUES('0','Centrála s.r.o.','12345678')");
		con.exec("INSERT INTO adresa(xx,typ,nazov1,censkup,vosklad) VALUES('P5','B','Predajňa 5','C2','VS1')");
		con.commit();

		KasaShare.config.unsafeLoadOnStart();
		assertEquals("K7", KasaShare.config.kasaKod);
		assertEquals("P5", KasaShare.config.predajnaKod);
		assertNull(KasaShare.config.hotkeysSada);
		assertEquals(2, KasaShare.config.loginMode);
		assertEquals(300, KasaShare.config.logoutAuto);
		assertEquals("servis", KasaShare.config.servisneHeslo);

		KasaShare.config.loadDependency(con);
		assertEquals("C2", KasaShare.config.censkup);
		assertEquals("VS1", KasaShare.config.vosklad);
		assertEquals("B", KasaShare.config.predajnaTyp);
		assertEquals("Centrála s.r.o.", KasaShare.config.adresaCentrala.getNazovOneLine());
		assertTrue(KasaShare.config.adresaCentrala.getAdresaAndData(true).contains("12345678"));
		assertEquals("Predajňa 5", KasaShare.config.adresaPobocka.getNazovOneLine());
	}

	@Test
	void firmaOfBranchHasHeadOfficeAddressAndMissingFirmaKeepsItsCode() throws Exception {
		con.exec("INSERT INTO firmy(xx,firma,nazov1,ico,mesto,\"DO\") VALUES('F1','F1','Firma a.s.','111','Žilina','A')");
		con.exec("INSERT INTO firmy(xx,firma,pobocka,nazov1,mesto,neaktivna) VALUES('F1.2','F1','2','Firma pobočka','Nitra','A')");
		con.commit();
		Firma f = new Firma();
		// Loading the branch F1.2 also loads the head office F1 through the firma column, which
		// gives two different towns.
		f.load(con, "F1.2");
		assertTrue(f.existsFirma && f.isPobocka() && f.neaktivna);
		assertEquals("Nitra", f.adresa.mesto);
		assertEquals("Žilina", f.adresaCentrala.mesto);
		assertEquals("F1.2 Firma pobočka", f.toString());

		Zakaznik z = new Zakaznik();
		// X9 has no row in firmy, yet the customer still counts as a buyer and keeps X9 as its
		// code.
		z.odberatel.load(con, "X9");
		assertTrue(z.isOdberatel());
		assertFalse(z.odberatel.existsFirma);
		assertEquals("X9", z.odberatel.getFirmaPobocka());
	}

	@Test
	void loadSadaLoadsSetOfThreeKeys() throws Exception {
		// The ~ROOT~ row is the set's own header, and the other rows of set S1 are keys addressed
		// by their key path.
		con.exec("INSERT INTO pckasahoth(xx,sada,klavesy,nazov,typ) VALUES('S1~ROOT~','S1','~ROOT~','Sada 1','M')");
		// farba 255 is read as a color whose blue component is 255.
		con.exec("INSERT INTO pckasahoth(xx,sada,klavesy,nazov,typ,farba) VALUES('S1A','S1','A','Nápoje','M','255')");
		con.exec("INSERT INTO pckasahoth(xx,sada,klavesy,nazov,typ) VALUES('S1AB','S1','AB','Káva','P')");
		con.exec("INSERT INTO pckasahoth(xx,sada,klavesy,nazov,typ) VALUES('S1C','S1','C','Ovocie','V')");
		con.exec("INSERT INTO pckasahotr(xx,xh,xn,prikaz,hodnota) VALUES('R1','S1AB',1,'KOD','KAVA')");
		con.exec("INSERT INTO pckasahotr(xx,xh,xn,prikaz,hodnota) VALUES('R2','S1AB',2,'MN','2')");
		con.exec("INSERT INTO pckasahotr(xx,xh,xn,prikaz,hodnota) VALUES('R3','S1C',1,'VZORKA','JABLKO')");
		// another set is not loaded
		con.exec("INSERT INTO pckasahoth(xx,sada,klavesy,nazov,typ) VALUES('S2D','S2','D','Iné','M')");
		con.commit();

		Hotkeys hotkeys = new Hotkeys();
		assertTrue(hotkeys.loadSada(con, "S1"));
		assertTrue(hotkeys.getHotkey("A").isMenu());
		assertEquals(255, hotkeys.getHotkey("A").getColor().getBlue());
		// Key B under menu A has the path AB, and its full name joins the names along that path
		// with '/'.
		Hotkey kava = hotkeys.getHotkeyChild(hotkeys.getHotkey("A"), 'B');
		assertEquals("Nápoje/Káva", hotkeys.solveFullName(kava));
		assertTrue(kava.hasPrikazy());
		assertEquals("KAVA", kava.commands.get(0).getKod());
		// compareTo is used because BigDecimal.equals also compares scale.
		assertEquals(0, kava.commands.get(1).getMn().compareTo(new java.math.BigDecimal(2)));
		assertTrue(hotkeys.getHotkey("C").isVzorkovnik() && hotkeys.getHotkey("C").hasVzorky());
		// Key D belongs to set S2, so loadSada for S1 does not load it.
		assertNull(hotkeys.getHotkey("D"));
		assertEquals('B', kava.getKeyCode());
	}

	@Test
	void archiveThenDearchiveRestoresChangedSetting(@TempDir Path dir) throws Exception {
		// ConfigArchiver.file is static, so the finally block puts the original path back after
		// the test.
		File file = ConfigArchiver.file;
		ConfigArchiver.file = new File(dir.toFile(), "konfiguracia.xml");
		try {
			TngPrmSql.save(con, "Kasa/Predajna/KasaKod", "K1");
			// A KasaManager setting is saved before the archive is made and must still be there
			// after dearchiving.
			TngPrmSql.save(con, "KasaManager/Sady/X", "central");
			con.commit();
			ConfigArchiver.archive();
			assertTrue(ConfigArchiver.file.exists());

			TngPrmSql.save(con, "Kasa/Predajna/KasaKod", "K2");
			TngPrmSql.save(con, "Kasa/Nastavenia/Novy", "N");
			// Changes made after the archive are a changed value, a new setting and a deleted
			// cashier, and dearchiving must undo all three.
			con.exec("DELETE FROM pckasapokl WHERE xx='ANNA'");
			con.commit();

			ConfigArchiver.unsafeDearchive(con);
			assertEquals("K1", TngPrmSql.load(con, "Kasa/Predajna/KasaKod"));
			// The setting added after archive is gone, so dearchive replaces the saved settings
			// instead of merging into them.
			assertNull(TngPrmSql.load(con, "Kasa/Nastavenia/Novy"));
			assertEquals("central", TngPrmSql.load(con, "KasaManager/Sady/X"));
			assertEquals("Anna Nová", Pokladnik.findByPassword(con, "111").meno);
			assertTrue(Pokladnik.findByPassword(con, "111").hasAccess(Pokladnik.PRAVO_PREDAJ));
		}
		finally {
			ConfigArchiver.file = file;
		}
	}

	@Test
	void apiSettingsPointAtTheServiceOrTurnItOff() {
		TngPrmTree api = new TngPrmTree("Kasa").getSubParams(KasaShare.PARAMS_API);
		api.setBoolean("Povolene", true);
		api.setString("Host", "localhost");
		api.setInt("Port", 8111);
		api.setString("Client", "K1");
		PanelConfigApi.apply(api);
		// host, port and client are joined into one string so that a single assertion checks all
		// three.
		assertEquals("localhost:8111 K1", KasaShare.getApi().host + ":" + KasaShare.getApi().port + " " + KasaShare.getApi().client);
		api.setBoolean("Povolene", false);
		PanelConfigApi.apply(api);
		// Turning Povolene off makes apply clear the API client, so getApi gives null.
		assertNull(KasaShare.getApi());
	}

	@Test
	void smtpOfShopSettingsSendsMailAndNoHostTurnsMailOff() throws Exception {
		StringBuilder got = new StringBuilder();
		// Port 0 lets the system choose a free port, which is then saved as SmtpPort.
		try (ServerSocket server = new ServerSocket(0)) {
			// a minimal SMTP server: 250 to every command, 354 to DATA
			Thread t = new Thread(() -> {
				try (Socket s = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
					out.print("220 test\r\n");
					out.flush();
					boolean data = false;
					for (String line; (line = in.readLine()) != null;) {
						got.append(line).append('\n');
						// Outside DATA, the server answers 354 to DATA, 221 to QUIT and 250 to
						// anything else. Inside DATA it stays silent until the line holding a
						// single dot, which gets 250.
						String reply = data ? (line.equals(".") ? "250 ok" : null) : line.startsWith("DATA") ? "354 go" : line.startsWith("QUIT") ? "221 bye" : "250 ok";
						// DATA mode starts with the DATA command and ends with the lone dot line.
						data = data ? !line.equals(".") : line.startsWith("DATA");
						if (reply != null) { out.print(reply + "\r\n"); out.flush(); }
					}
				}
				catch (Exception e) {
					// A server failure is appended to got, so it shows up in the assertion
					// messages below.
					got.append(e);
				}
			});
			t.start();
			TngPrmSql.save(con, "Kasa/Nastavenia/SmtpHost", "localhost");
			TngPrmSql.save(con, "Kasa/Nastavenia/SmtpPort", Integer.toString(server.getLocalPort()));
			TngPrmSql.save(con, "Kasa/Nastavenia/SmtpSender", "kasa@example.com");
			con.commit();
			KasaShare.config.unsafeLoadOnStart();
			TngSmtp smtp = KasaShare.getSmtp();
			assertEquals(TngSmtp.SECURITY_NONE, smtp.getSecurity());
			smtp.addRecipient("zakaznik@example.com");
			smtp.setSubject("Doklad");
			smtp.post();
			// The wait for the server thread is capped at 5 seconds, and got is checked only after
			// the socket has closed.
			t.join(5000);
		}
		assertTrue(got.toString().contains("RCPT TO:<zakaznik@example.com>"), got.toString());
		assertTrue(got.toString().contains("Subject: Doklad"), got.toString());

		// An empty SmtpHost turns mail off after the settings are loaded again.
		TngPrmSql.save(con, "Kasa/Nastavenia/SmtpHost", "");
		con.commit();
		KasaShare.config.unsafeLoadOnStart();
		assertFalse(KasaShare.isSmtp());
	}
}
