/*
 * Tests the sale screen together with its modules: open accounts, delivery-note payments, the Food
 * basket and card, Talos credit and the canteen menu. A central service is launched once per class
 * as a separate Java process on a free loopback port, and KasaShare's Api reaches it. Each test
 * builds a fresh H2 database with two connections to it, one registered as the local connection
 * and one as master. A 200 ms Swing timer answers every dialog the code under test opens, so the
 * modal calls on the test thread can return. Results are checked in the local tables, in the
 * master tables and, through DodaciList and Talos, at the central.
 */
package panels.tools;

import static org.junit.jupiter.api.Assertions.*;
import static swing.Gui.find;
import static swing.Gui.findNamed;
import static swing.Gui.collect;
import static swing.Gui.click;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import devices.FiskalTraining;

import kasa.KasaShare;
import kasa.LocalDb;
import kasa.Pokladnik;
import kasa.Voucher;
import kasa.WindowDialog;

import library.TngConnection;
import library.api.Api;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import panels.PanelMsg;
import panels.PanelOptions;
import panels.PanelUhradaDodaciList;
import panels.plugin.PanelFoodCard;
import panels.plugin.PanelFoodUloz;
import panels.plugin.PanelTalosKredit;
import panels.tables.PanelDodaciListView;

import plugin.DodaciList;
import plugin.Food;
import plugin.FoodCard;
import plugin.Talos;
import plugin.Ucet;

import swing.TngSwing;
import swing.component.TngTextFieldBigDecimal;

/**
 * The sale screen with the modules it joins: open accounts, delivery-note payments, the Food
 * basket and the canteen menu. Local and accounts databases are one H2, the central is the
 * stand-in (stubs/central with its demo data) in its own process. Needs a display (xvfb): the
 * dialogs are answered as a cashier would.
 */
class ToolsPanelPredajModulesTest {

	/**
	 * Both connections of a test open this one database. DB_CLOSE_DELAY=-1 keeps it alive between
	 * them until close drops every object.
	 */
	private static final String URL = "jdbc:h2:mem:modulestest;MODE=Oracle;DB_CLOSE_DELAY=-1";

	/**
	 * The central's working directory, process and port are shared by all tests of the class and
	 * set once in startCentral.
	 */
	static Path dir;
	static Process central;
	static int port;

	@TempDir
	Path tmp;

	private TngConnection connection;
	private TngConnection master;
	private FiskalTraining fiskal;
	private final List<String> messages = new CopyOnWriteArrayList<>();
	/**
	 * Holds the dialogs handled during their current showing. A window that hides is removed at
	 * the next tick, so the same dialog shown again is answered anew.
	 */
	private final Set<Window> answered = ConcurrentHashMap.newKeySet();
	private final Timer robot = new Timer(200, e -> answerDialogs());
	/** A document barcode read in the delivery note's view before it is confirmed, or null. */
	private String scanInView;

	@BeforeAll
	static void startCentral() throws Exception {
		// questions are answered at once, without the half second their buttons wait
		TngSwing.waitMsg = false;
		dir = Files.createTempDirectory("central");
		// Binding port 0 lets the system choose a free loopback port. The socket is closed at once
		// so the central process can bind that port.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { port = s.getLocalPort(); }
		// The H2 jar is located from the driver class's code source and passed as the classpath,
		// so the central runs with the same H2.
		String h2 = new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// The JDK's own java launcher runs the central's single source file directly. Its output
		// and errors go to central.log in the temp directory.
		central = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", h2,
				"stubs/central/CentralService.java", "--port", Integer.toString(port), "--db", dir.resolve("central").toString(),
				"--files", dir.resolve("files").toString(), "--demo", "true")
				.redirectErrorStream(true).redirectOutput(dir.resolve("central.log").toFile()).start();
		// Polls every 200 ms until a connection to the port succeeds. The class fails instead if
		// the process exits or 90 seconds pass first.
		for (long end = System.currentTimeMillis() + 90000; ; Thread.sleep(200)) {
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) { return; }
			catch (IOException ex) { if (!central.isAlive() || System.currentTimeMillis() > end) fail("Central did not start"); }
		}
	}

	@AfterAll
	static void stopCentral() throws Exception {
		// central is null when startup threw before the process started. waitFor ensures the
		// process has ended before anything else runs.
		if (central != null) { central.destroy(); central.waitFor(); }
		TngSwing.waitMsg = true;
	}

	@BeforeEach
	void database() throws Exception {
		// In group MO, 1001 costs 1.20 and 1002 costs 1.65; MO is set as the configured group
		// below. 1001 also costs 2.10 in group J2, the price the card tests expect.
		LocalDb.create(URL,
			"INSERT INTO tovary(xx,nazov,mj,px) VALUES('1001','Guláš','ks','A')",
			"INSERT INTO tovary(xx,nazov,mj) VALUES('1002','Jablká','kg')",
			"INSERT INTO tovceny(xx,kod,censkup,typceny,datum_od,datum_do,sadzba_dph,cm_sdph,cm_bdph) VALUES('C1','1001','MO','A',DATE '2000-01-01',DATE '2999-12-31',20,1.20,1.00)",
			"INSERT INTO tovceny(xx,kod,censkup,typceny,datum_od,datum_do,sadzba_dph,cm_sdph,cm_bdph) VALUES('C2','1002','MO','A',DATE '2000-01-01',DATE '2999-12-31',10,1.65,1.50)",
			"INSERT INTO tovceny(xx,kod,censkup,typceny,datum_od,datum_do,sadzba_dph,cm_sdph,cm_bdph) VALUES('C3','1001','J2','A',DATE '2000-01-01',DATE '2999-12-31',20,2.10,1.75)",
			"INSERT INTO pckasapokl(xx,nazov,pravo_predaj,pravo_mazat) VALUES('JANO','Ján','A','A')");
		connection = LocalDb.connect(URL);
		// A second connection to the same database is registered as master, so the account and
		// basket rows written through it sit in tables the local side reads too.
		master = LocalDb.connect(URL);
		KasaShare.connectionLocal = connection;
		KasaShare.setMaster(master);
		KasaShare.config.censkup = "MO";
		KasaShare.config.kasaKod = "P1";
		KasaShare.setPokladnik(Pokladnik.loadByLogin(connection, "JANO"));
		// The Api talks to the central on the port found in startCentral.
		Api api = new Api("127.0.0.1", port, "01", null);
		KasaShare.setApi(api);
		// after the setting, which restarts the background works offline
		api.setOnline();
		fiskal = new FiskalTraining();
		fiskal.setJournal(tmp.resolve("journal.txt").toFile());
		fiskal.open();
		KasaShare.fiskal = fiskal;
		robot.start();
	}

	@AfterEach
	void close() throws Exception {
		robot.stop();
		fiskal.close();
		KasaShare.fiskal = null;
		KasaShare.setApi(null);
		KasaShare.setMaster(null);
		// Food's settings are static, so they are reset here; otherwise the next test would start
		// with the module on.
		Food.enabled = false;
		Food.kosikMode = Food.KOSIK_MODE_NONE;
		Food.jedalen = null;
		// master is closed before the drop, which goes through the local connection.
		master.close();
		connection.exec("DROP ALL OBJECTS");
		connection.close();
	}

	/**
	 * Messages are kept and closed, questions answered OK; payments take 20 in cash, a Food payment
	 * and a delivery note are confirmed (and cancelled when refused) and the first option of a choice taken; any other dialog is cancelled.
	 * The Food card dialog gets a typed personal number and then a read card, a delivery note's view
	 * reads scanInView when it is set. Each dialog once.
	 */
	private void answerDialogs() {
		answered.removeIf(w -> !w.isShowing());
		for (Window w : Window.getWindows()) {
			// add returns false for a dialog already handled during this showing.
			if (!(w instanceof WindowDialog) || !w.isShowing() || !answered.add(w)) continue;
			WindowDialog d = (WindowDialog) w;
			if (find(w, PanelMsg.class) != null) {
				StringBuilder sb = new StringBuilder();
				collect(w, sb);
				messages.add(sb.toString());
				if (sb.indexOf("?") < 0) w.dispose();
				else SwingUtilities.invokeLater(d::buttonOkAction);
				// Only one message is handled per tick; every other dialog waits for the next
				// tick.
				return;
			}
			// the Talos credit: card T1001 is read and 10 credited
			PanelTalosKredit talos = (PanelTalosKredit) find(w, PanelTalosKredit.class);
			if (talos != null) {
				// After the card is read and the sum typed, the Talos dialog still goes through
				// the handling below.
				talos.codeReaded(null, "T1001", 1);
				// the sum is the last field of the card's panel, under the balance
				Component[] card = find(w, TngTextFieldBigDecimal.class).getParent().getComponents();
				((JTextComponent) card[card.length - 1]).setText("10");
			}
			// the Food card: a personal number typed, then card 0001 read
			PanelFoodCard food = (PanelFoodCard) find(w, PanelFoodCard.class);
			if (food != null) {
				((JTextComponent) find(food, JTextComponent.class)).setText("999");
				// Queued so the typed number is in place before the card is read. The cancel runs
				// only if reading the card left the dialog open.
				SwingUtilities.invokeLater(() -> { food.codeReaded(null, "0001", 1); if (d.isShowing()) d.buttonCancelAction(); });
				continue;
			}
			Component options = find(w, PanelOptions.class);
			JTextComponent prijate = (JTextComponent) findNamed(w, "prijate");
			// Only an empty cash field gets 20, so an amount already in it is kept.
			if (prijate != null && prijate.getText().isEmpty()) prijate.setText("20");
			PanelDodaciListView view = (PanelDodaciListView) find(w, PanelDodaciListView.class);
			// The scanned document is read before the view is confirmed, which makes it the note
			// that gets paid.
			if (view != null && scanInView != null) view.codeReaded(null, scanInView, 0);
			// A choice takes its first button. Payment, delivery-note and Food save dialogs get
			// OK, then a cancel if OK left them open, as when a payment is refused. Any other
			// dialog is cancelled.
			if (options != null) SwingUtilities.invokeLater(((AbstractButton) find((Container) options, AbstractButton.class))::doClick);
			else if (prijate != null || view != null || find(w, PanelFoodUloz.class) != null)
				SwingUtilities.invokeLater(() -> { d.buttonOkAction(); if (d.isShowing()) d.buttonCancelAction(); });
			else SwingUtilities.invokeLater(d::buttonCancelAction);
		}
	}

	/**
	 * Builds the sale screen as each test needs it: initialized, configured, and holding an empty
	 * voucher, in that order.
	 */
	private ToolsPanelPredaj sale() {
		ToolsPanelPredaj p = new ToolsPanelPredaj();
		p.initialize();
		p.configChanged();
		p.voucherNew();
		return p;
	}

	@Test
	void paidSaleTakesItsRowsOutOfTheAccount() throws Exception {
		// Account 2 holds two rows, one of 1001 and two of 1002. Account 1 holds one row, which
		// must survive the sale.
		master.exec("INSERT INTO pckasaucty(xx,h_ucet,xn,kod,mn,blok) VALUES('U1',2,1,'1001',1,0)");
		master.exec("INSERT INTO pckasaucty(xx,h_ucet,xn,kod,mn,blok) VALUES('U2',2,2,'1002',2,0)");
		master.exec("INSERT INTO pckasaucty(xx,h_ucet,xn,kod,mn,blok) VALUES('U3',1,1,'1002',1,0)");
		master.commit();
		ToolsPanelPredaj p = sale();
		// Only the rows of account 2 come into the voucher.
		assertTrue(Ucet.loadUcetToVoucher(p.getVoucher(), "h_ucet=2", master));
		assertEquals(2, p.getVoucher().count());

		// The timer pays 20 in cash for 1.20 + 2 × 1.65 = 4.50. The saved rows keep the account
		// keys U1 and U2, and account 2 is emptied in master while account 1 is not.
		p.voucherClose();
		assertEquals(2, connection.queryInt("SELECT count(*) FROM pckasadokr WHERE ucetxx IN ('U1','U2')"));
		assertEquals(0, master.queryInt("SELECT count(*) FROM pckasaucty WHERE h_ucet=2"));
		assertEquals(1, master.queryInt("SELECT count(*) FROM pckasaucty WHERE h_ucet=1"));
	}

	@Test
	void paidDeliveryNoteIsMarkedAtTheCentralAndItsStornoUnmarksIt() throws Exception {
		// DL1 comes from the central's demo data. Its payment is saved as a type H document of
		// 16.95, and the central then holds that document's key as the note's ddxx.
		assertTrue(PanelUhradaDodaciList.runModalNew("DL1"), messages.toString());
		String xx = (String) connection.queryObject("SELECT xx FROM pckasadokh WHERE typdokladu='H' AND suma=16.95");
		DodaciList dl = new DodaciList();
		dl.load(KasaShare.getApi(), "DL1");
		assertEquals(xx, dl.ddxx);

		// A storno of that document, paid through the same dialog, clears ddxx at the central.
		Voucher storno = new Voucher();
		storno.load(connection, xx);
		storno.storno();
		assertTrue(PanelUhradaDodaciList.runModalStorno(storno), messages.toString());
		dl.load(KasaShare.getApi(), "DL1");
		assertNull(dl.ddxx);
	}

	@Test
	void theDeliveryNoteReadInTheViewIsTheOnePaid() throws Exception {
		// The view opens for DL1, but reading DL2 there makes DL2 the note that is paid and linked
		// to the saved document.
		scanInView = "SKL@DL2";
		assertTrue(PanelUhradaDodaciList.runModalNew("DL1"), messages.toString());
		String xx = (String) connection.queryObject("SELECT xx FROM pckasadokh WHERE typdokladu='H'");
		DodaciList dl = new DodaciList();
		dl.load(KasaShare.getApi(), "DL2");
		assertEquals(xx, dl.ddxx);
	}

	@Test
	void issuingTillFillsTheBasketAndSettlingTillCancelsItsRowThere() throws Exception {
		// In issuing mode, card 0001 is given 2 × 1002. Closing the voucher writes one live
		// fo_kosik row for osc 1 in master, saves no local document, and empties the voucher.
		Food.enabled = true;
		Food.kosikMode = Food.KOSIK_MODE_VYDAJ;
		FoodCard card = FoodCard.loadCardByKartaId("0001");
		ToolsPanelPredaj p = sale();
		p.getVoucher().changeCard(card);
		assertTrue(p.addKod("2*1002"));
		p.voucherClose();
		assertEquals(1, master.queryInt("SELECT count(*) FROM fo_kosik WHERE osc='1' AND kod='1002' AND mn=2 AND zmazany IS NULL"));
		assertEquals(0, connection.queryInt("SELECT count(*) FROM pckasadokh"));
		assertEquals(0, p.getVoucher().count());

		// In settling mode the card brings that basket row back with its kosikXx. Cancelling the
		// item marks the basket row deleted in master and the item deleted in the voucher.
		Food.kosikMode = Food.KOSIK_MODE_ZUCTOVANIE;
		p.voucherNew();
		p.getVoucher().changeCard(card);
		assertNotNull(p.getVoucher().get(0).kosikXx);
		click(p, "Zrušiť položku");
		assertEquals(1, master.queryInt("SELECT count(*) FROM fo_kosik WHERE zmazany='A'"));
		assertTrue(p.getVoucher().get(0).zmazany);
	}

	@Test
	void settledBasketRowsTakeTheCardsPrice() throws Exception {
		Food.enabled = true;
		Food.kosikMode = Food.KOSIK_MODE_ZUCTOVANIE;
		// The basket row for 1001 is priced at 2.10, the J2 price, not the 1.20 of group MO.
		master.exec("INSERT INTO fo_kosik(xx,xd,osc,kod,mn) VALUES('K1','1','1','1001',1)");
		master.commit();
		ToolsPanelPredaj p = sale();
		p.getVoucher().changeCard(FoodCard.loadCardByKartaId("0001"));
		assertEquals("K1", p.getVoucher().get(0).kosikXx);
		assertEquals(0, new BigDecimal("2.10").compareTo(p.getVoucher().get(0).cena), "cena " + p.getVoucher().get(0).cena);
	}

	@Test
	void paidSettlementClosesItsBasketRowsCancelledOnesToo() throws Exception {
		Food.enabled = true;
		Food.kosikMode = Food.KOSIK_MODE_ZUCTOVANIE;
		// no meal, so the card's subsidy of the day stays for the other tests
		master.exec("INSERT INTO fo_kosik(xx,xd,osc,kod,mn) VALUES('K1','1','1','1002',1)");
		// K2 is already cancelled. Closing the settlement saves one document and still sets
		// uzatvorene on both rows, so a new voucher for the card loads nothing.
		master.exec("INSERT INTO fo_kosik(xx,xd,osc,kod,mn,zmazany) VALUES('K2','2','1','1002',2,'A')");
		master.commit();
		ToolsPanelPredaj p = sale();
		FoodCard card = FoodCard.loadCardByKartaId("0001");
		p.getVoucher().changeCard(card);
		p.voucherClose();
		assertEquals(1, connection.queryInt("SELECT count(*) FROM pckasadokh"), messages.toString());
		assertEquals(0, master.queryInt("SELECT count(*) FROM fo_kosik WHERE uzatvorene IS NULL"));
		p.voucherNew();
		p.getVoucher().changeCard(card);
		assertEquals(0, p.getVoucher().count());
	}

	@Test
	void foodCardSaleOverTheDayLimitIsRefusedBeforeItIsSaved() throws Exception {
		Food.enabled = true;
		ToolsPanelPredaj p = sale();
		p.getVoucher().changeCard(FoodCard.loadCardByKartaId("0001"));
		// Seven of 1002 at 1.65 make 11.55. The close is refused with a "denného limitu" message
		// and no document is saved.
		assertTrue(p.addKod("7*1002"));
		p.voucherClose();
		assertTrue(messages.toString().contains("denného limitu"), messages.toString());
		assertEquals(0, connection.queryInt("SELECT count(*) FROM pckasadokh"));
	}

	@Test
	void aCardReadAfterATypedPersonalNumberIsTheCardTaken() throws Exception {
		// The timer types 999 and then reads card 0001, and the card read is the one returned.
		FoodCard card = Food.readCard();
		assertNotNull(card, messages.toString());
		assertEquals("0001", card.kartaId);
	}

	@Test
	void talosCreditIsWrittenToTheCardAtTheCentral() throws Exception {
		// The customer T1001 is committed locally before the credit. Its balance at the central
		// then rises by exactly 10, the sum the timer typed.
		connection.exec("INSERT INTO ecr_zak(xx,nazov,datum_od,talos_rezim) VALUES('T1001','Eva',DATE '2019-01-01',1)");
		connection.commit();
		BigDecimal before = Talos.getZostatok("T1001");
		assertTrue(PanelTalosKredit.runModalNew(), messages.toString());
		assertEquals(0, before.add(BigDecimal.TEN).compareTo(Talos.getZostatok("T1001")));
	}

	@Test
	void canteenMenuAddsTheChosenDishAtTheCardsPrice() throws Exception {
		// With canteen 01 set, the timer takes the menu's first dish: 1001 at the card's price of
		// 2.10.
		Food.enabled = true;
		Food.jedalen = "01";
		ToolsPanelPredaj p = sale();
		p.getVoucher().changeCard(FoodCard.loadCardByKartaId("0001"));
		click(p, "Menu jedálne");
		Voucher v = p.getVoucher();
		assertEquals(1, v.count(), messages.toString());
		assertEquals("1001", v.get(0).tovar.kod);
		assertEquals(0, new BigDecimal("2.10").compareTo(v.get(0).cena), "cena " + v.get(0).cena);
	}
}
