package plugin;

import static org.junit.jupiter.api.Assertions.*;
import static swing.Gui.find;
import static swing.Gui.findNamed;
import static swing.Gui.collect;

import java.awt.Window;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import com.sun.net.httpserver.HttpServer;

import devices.FiskalEtrzby;

import kasa.KasaShare;
import kasa.LocalDb;
import kasa.Pokladnik;
import kasa.Voucher;
import kasa.VoucherItem;
import kasa.VoucherTovar;
import kasa.WindowDialog;

import library.TngConnection;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import panels.PanelMsg;
import panels.PanelUhradaFaktury;
import panels.PanelUlozPredaj;
import panels.config.PanelConfigFiskalEtrzby;

/**
 * Czech sales registration with the EET module and the EET service stand-in (stubs/eet), started
 * here on a free loopback port, over H2 with the shipped schema. Needs a display (xvfb): questions
 * are answered yes, other messages are read and closed, the dialogs get OK.
 */
class CzechEetTest {

	private static final String URL = "jdbc:h2:mem:eettest;MODE=Oracle;DB_CLOSE_DELAY=-1";

	private static Process service;
	private static int port;

	@TempDir
	Path tmp;

	private TngConnection connection;
	private FiskalEtrzby etrzby;
	private final List<String> messages = new CopyOnWriteArrayList<>();
	private final List<Window> answered = new CopyOnWriteArrayList<>();
	private final Timer robot = new Timer(200, e -> answerDialogs());

	@BeforeAll
	static void startService() throws Exception {
		port = freePort();
		service = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"stubs/eet/EetService.java", "--port", Integer.toString(port)).redirectErrorStream(true)
			.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
				return;
			}
			catch (IOException e) {
				if (!service.isAlive() || System.currentTimeMillis() > end) fail("EET service stand-in did not start");
			}
		}
	}

	@AfterAll
	static void stopService() throws Exception {
		service.destroy();
		service.waitFor();
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	@BeforeEach
	void database() throws Exception {
		LocalDb.create(URL,
			"INSERT INTO tovary(xx,nazov,mj) VALUES('T1','Rohlík T1','ks')",
			"INSERT INTO tovceny(xx,kod,censkup,typceny,datum_od,datum_do,sadzba_dph,cm_sdph,cm_bdph,zl_typ) VALUES('C1','T1','MO','A',DATE '2000-01-01',DATE '2999-12-31',15,2.85,2.48,'A')",
			"INSERT INTO pckasapokl(xx,nazov,pravo_predaj) VALUES('JANA','Jana','A')");
		connection = LocalDb.connect(URL);
		KasaShare.connectionLocal = connection;
		KasaShare.config.censkup = "MO";
		KasaShare.config.kasaKod = "P1";
		KasaShare.setPokladnik(Pokladnik.loadByLogin(connection, "JANA"));
		etrzby = new FiskalEtrzby();
		etrzby.setJournal(tmp.resolve("etrzby.txt").toFile());
		etrzby.setConfig("http://127.0.0.1:" + port + "/eet", "CZ1212121218", "11", null);
		etrzby.open();
		KasaShare.fiskal = etrzby;
		robot.start();
	}

	@AfterEach
	void close() throws Exception {
		robot.stop();
		etrzby.close();
		KasaShare.fiskal = null;
		connection.exec("DROP ALL OBJECTS");
		connection.close();
	}

	/** Answers yes to questions and closes other messages; OK with 5.00 taken to each payment dialog once. */
	private void answerDialogs() {
		for (Window w : Window.getWindows()) {
			if (!(w instanceof WindowDialog) || !w.isShowing()) continue;
			if (find(w, PanelMsg.class) != null) {
				StringBuilder sb = new StringBuilder();
				collect(w, sb);
				messages.add(sb.toString());
				if (sb.indexOf("?") < 0) w.dispose();
				else ((WindowDialog) w).buttonOkAction();
				return;
			}
			if (answered.contains(w)) continue;
			if (find(w, PanelUlozPredaj.class) != null) ((JTextComponent) findNamed(w, "prijate")).setText("5");
			else if (find(w, PanelUhradaFaktury.class) == null) continue;
			answered.add(w);
			// Later, so this timer is free to answer the messages that OK brings up.
			SwingUtilities.invokeLater(() -> ((WindowDialog) w).buttonOkAction());
		}
	}

	/** A sale of one T1 (2.85) closed and paid as the sale screen does it; its stored FIK. */
	private String sell() throws Exception {
		Voucher v = new Voucher();
		VoucherTovar t = new VoucherTovar();
		t.load(connection, "T1");
		v.add(new VoucherItem(t, BigDecimal.ONE, v.censkup));
		assertTrue(PanelUlozPredaj.runModalNew(v));
		assertNotNull(connection.queryObject("SELECT pkp FROM pckasadokh WHERE xx='" + v.xx + "'"));
		return (String) connection.queryObject("SELECT fik FROM pckasadokh WHERE xx='" + v.xx + "'");
	}

	private String journal() throws IOException {
		return Files.readString(etrzby.getJournal().toPath());
	}

	@Test
	void saleIsRegisteredAndItsFikStoredAndPrinted() throws Exception {
		String fik = sell();
		assertNotNull(fik, messages.toString());
		assertTrue(journal().contains("FIK: " + fik), journal());
	}

	@Test
	void saleWithoutServiceIsReportedAndRegisteredLater() throws Exception {
		etrzby.setConfig("http://127.0.0.1:" + freePort() + "/eet", "CZ1212121218", "11", null);
		assertNull(sell());
		assertTrue(messages.stream().anyMatch(m -> m.contains("Registrácia tržby neprebehla")), messages.toString());
		assertTrue(journal().contains("PKP: "), journal());
		assertNotNull(Czech.eetCheckFik());

		etrzby.setConfig("http://127.0.0.1:" + port + "/eet", "CZ1212121218", "11", null);
		Czech.eetRegistraciaWithCheck();
		assertNull(Czech.eetCheckFik(), messages.toString());
		assertEquals("FIK", connection.queryObject("SELECT xuo FROM pckasadokh"));
	}

	@Test
	void cashInvoicePaymentIsRegisteredBeforeItsPrint() throws Exception {
		Voucher v = new Voucher();
		v.typdokladu = 'F';
		v.suma = new BigDecimal("50.00");
		v.faktura = v.faktvs = "2026001";
		Czech.beforeSafeUhradaFaktury(v, null);
		v.setNewHeaderBeforeSave(connection);
		v.saveAndCommit(connection);
		assertTrue(PanelUhradaFaktury.runModalDodatocne(v), messages.toString());
		String fik = (String) connection.queryObject("SELECT fik FROM pckasadokh");
		assertNotNull(fik, messages.toString());
		assertTrue(journal().contains("FIK: " + fik), journal());
	}

	@Test
	void connectionTestTakesOnlyTheEetService() throws Exception {
		assertTrue(PanelConfigFiskalEtrzby.testConnection("http://127.0.0.1:" + port + "/eet", false));
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", x -> {
			x.sendResponseHeaders(200, 2);
			x.getResponseBody().write("ok".getBytes());
			x.close();
		});
		other.start();
		try {
			assertFalse(PanelConfigFiskalEtrzby.testConnection("http://127.0.0.1:" + other.getAddress().getPort() + "/", false));
		}
		finally {
			other.stop(0);
		}
	}
}
