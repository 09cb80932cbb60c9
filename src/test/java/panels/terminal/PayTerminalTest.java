/*
 * Drives card payments and terminal jobs through a terminal object and the training fiscal module,
 * against an in-memory H2 database that is rebuilt for each test. Results are checked by counting
 * the documents the terminal writes into pckasaterminal. Setup fills KasaShare's static
 * connection, cashier, fiskal and terminal, and teardown clears them, so every test shares that
 * global state. While the test thread waits in modal calls, a repeating Swing timer plays the
 * cashier. It records each message's text, answers questions, fills the top-up and payment-kind
 * forms, and confirms card payments.
 */
package panels.terminal;

import static org.junit.jupiter.api.Assertions.*;
import static swing.Gui.find;
import static swing.Gui.collect;
import static swing.Gui.click;

import java.awt.Dialog;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import devices.FiskalTraining;
import devices.TerminalAxa;
import devices.TerminalPrintec;

import kasa.KasaShare;
import kasa.LocalDb;
import kasa.PlatbaDruh;
import kasa.PlatbaPoddruh;
import kasa.Pokladnik;
import kasa.Voucher;
import kasa.WindowDialog;

import library.TngConnection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import panels.PanelMsg;
import panels.PanelPlatby;
import panels.tables.PanelPlatbaDruhForm;
import panels.tools.ToolsPanelPayTerminal;

import swing.component.TngTextField;
import swing.component.TngTextFieldBigDecimal;

/**
 * Payments and jobs of the payment terminal stand-ins over H2 with the shipped schema and the
 * training fiscal module; the terminal's receipts land in pckasaterminal. Needs a display (xvfb):
 * messages are read and closed (questions answered yes), the terminal dialogs get OK.
 */
class PayTerminalTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so create,
	 * connect and the test all see the same data until close drops every object.
	 */
	private static final String URL = "jdbc:h2:mem:terminaltest;MODE=Oracle;DB_CLOSE_DELAY=-1";

	@TempDir
	Path tmp;

	private TngConnection connection;
	private FiskalTraining fiskal;
	/**
	 * The timer adds to this list on the event thread and the test thread reads it, hence the
	 * copy-on-write list. A question still open at the next tick is recorded and answered again.
	 */
	private final List<String> messages = new CopyOnWriteArrayList<>();
	/**
	 * Holds the dialogs already confirmed, so a slow dialog is not confirmed twice. Message
	 * dialogs are never added here, so they are handled on every tick while they show.
	 */
	private final List<Window> answered = new CopyOnWriteArrayList<>();
	/**
	 * Fires every 200 ms on the event thread, from setup until teardown.
	 */
	private final Timer robot = new Timer(200, e -> answerDialogs());

	@BeforeEach
	void database() throws Exception {
		LocalDb.create(URL,
			"INSERT INTO c_platby(xx,nazov,druh,poddruh) VALUES('K','Platobná karta','K',NULL)",
			"INSERT INTO c_platby(xx,nazov,druh,poddruh) VALUES('E','Edenred karta','K','TRK')",
			"INSERT INTO pckasapokl(xx,nazov,pravo_predaj) VALUES('JANO','Ján','A')");
		connection = LocalDb.connect(URL);
		KasaShare.connectionLocal = connection;
		KasaShare.config.kasaKod = "P1";
		KasaShare.setPokladnik(Pokladnik.loadByLogin(connection, "JANO"));
		fiskal = new FiskalTraining();
		fiskal.setJournal(tmp.resolve("journal.txt").toFile());
		fiskal.open();
		KasaShare.fiskal = fiskal;
		// Each test starts with a freshly opened TerminalAxa, so the terminal knows no earlier
		// transaction.
		KasaShare.terminal = open(new TerminalAxa(new TerminalHandlerKasa()));
		robot.start();
	}

	@AfterEach
	void close() throws Exception {
		// Stopped first, so no tick touches a dialog while the globals are being cleared.
		robot.stop();
		KasaShare.terminal = null;
		fiskal.close();
		KasaShare.fiskal = null;
		connection.exec("DROP ALL OBJECTS");
		connection.close();
	}

	private static TerminalAxa open(TerminalAxa t) throws Exception {
		t.open();
		return t;
	}

	private void answerDialogs() {
		for (Window w : Window.getWindows()) {
			if (!(w instanceof Dialog) || !w.isShowing() || answered.contains(w)) continue;
			if (find(w, PanelMsg.class) != null) {
				StringBuilder sb = new StringBuilder();
				collect(w, sb);
				messages.add(sb.toString());
				// a question is answered yes (again until it closes), a message is closed
				if (sb.indexOf("?") >= 0) SwingUtilities.invokeLater(() -> ((WindowDialog) w).buttonOkAction());
				else w.dispose();
				// a refused job's dialog is left
				for (Window d : answered)
					if (sb.indexOf("nie je podporované") >= 0 && find(d, PanelTopMobile.class) != null) SwingUtilities.invokeLater(() -> ((WindowDialog) d).buttonCancelAction());
				continue;
			}
			if (find(w, PanelTopMobile.class) != null) ((JTextComponent) find(w, TngTextField.class)).setText("4445556667890");
			else if (find(w, PanelPlatbaDruhForm.class) != null) {
				((JComboBox<?>) find(w, JComboBox.class)).setSelectedItem(PlatbaDruh.TEXT_KARTA);
				((JTextComponent) find(w, TngTextField.class)).setText("B");
			}
			else if (find(w, PanelPlatbaCardPay.class) == null) continue;
			// Marked before the OK is queued, so the next tick cannot queue a second OK for the
			// same window.
			answered.add(w);
			// Queued rather than called, so this scan ends first and any modal dialog that OK
			// opens is reached by a later tick.
			SwingUtilities.invokeLater(() -> ((WindowDialog) w).buttonOkAction());
		}
	}

	/** Payments of a sum of 10 with the given kind chosen. */
	private static PanelPlatby platby(String druh) {
		PanelPlatby p = new PanelPlatby();
		p.initialize(null, true, false);
		TngTextFieldBigDecimal suma = new TngTextFieldBigDecimal();
		suma.setBigDecimal(BigDecimal.TEN);
		p.setFieldSuma(suma);
		// Posting the action makes the panel take the sum of 10, as if Enter had been pressed in
		// the field.
		suma.postActionEvent();
		// The first combo box in the panel is taken as the kind list. When no item's text equals
		// druh, the selection is left as it was.
		JComboBox<?> kinds = (JComboBox<?>) find(p, JComboBox.class);
		for (int i = 0; i < kinds.getItemCount(); i++)
			if (kinds.getItemAt(i).toString().equals(druh)) kinds.setSelectedIndex(i);
		return p;
	}

	private int receipts(String text) throws Exception {
		// Counts the documents whose text contains the given heading; each test passes a fixed
		// literal.
		return connection.queryInt("SELECT count(*) FROM pckasaterminal WHERE dokument LIKE '%" + text + "%'");
	}

	@Test
	void chargedCardPaymentDroppedIsRevertedAndKeptWhenTheRevertFails() throws Exception {
		PanelPlatby p = platby("Platobná karta");
		click(p, "Pridať platbu");
		// One card payment of 10 yields two terminal documents, and cancelling it yields two more.
		assertEquals(2, receipts("Platba bankovou kartou"));
		click(p, "Zrušiť platby");
		assertEquals(2, receipts("Zrušenie transakcie bankovou kartou"));

		// a terminal that does not know the payment refuses its revert: the payment stays
		click(p, "Pridať platbu");
		// A new terminal replaces the one that charged, so it has no record of the payment and
		// refuses the revert. doCancel returns false, one "nebola nájdená" message appears, and
		// the payment still reaches the voucher as kind K.
		KasaShare.terminal = open(new TerminalAxa(new TerminalHandlerKasa()));
		assertFalse(p.doCancel());
		assertEquals(1, messages.stream().filter(m -> m.contains("nebola nájdená")).count(), messages.toString());
		Voucher v = new Voucher();
		assertTrue(p.setPlatbyToVoucher(v, BigDecimal.TEN));
		assertEquals("K", v.platby.get(0).platbaDruh.kod);
	}

	@Test
	void mealCardIsPaidAndRevertedThroughTheTerminal() throws Exception {
		PanelPlatby p = platby("Edenred karta");
		// above the rest of 10 it is refused before the terminal charges
		((JTextComponent) find(p, TngTextFieldBigDecimal.class)).setText("50");
		// 50 exceeds the rest of 10, so no meal-card document is written and the first message
		// contains "presiahla".
		click(p, "Pridať platbu");
		assertEquals(0, receipts("Platba stravnou kartou"));
		assertTrue(messages.get(0).contains("presiahla"), messages.toString());
		((JTextComponent) find(p, TngTextFieldBigDecimal.class)).setText("");
		// With the amount field emptied, the payment goes through and two meal-card documents
		// follow; doCancel then writes two revert documents.
		click(p, "Pridať platbu");
		assertEquals(2, receipts("Platba stravnou kartou"));
		assertTrue(p.doCancel());
		assertEquals(2, receipts("Zrušenie transakcie stravnou kartou"));
	}

	@Test
	void plainBankCardKindIsSavedAndMealCardsKeepTheirIssuer() throws Exception {
		PlatbaPoddruh.loadSafe();
		// The timer picks the card kind and types code B in the form, then confirms, so runModal
		// returns B. The new kind B is not a meal card, while the seeded E with subtype TRK is.
		assertEquals("B", PanelPlatbaDruhForm.runModal(PanelPlatbaDruhForm.MODE_ADD, null, connection));
		assertFalse(PlatbaDruh.load(connection, "B").isStravnaKarta());
		assertTrue(PlatbaDruh.load(connection, "E").isStravnaKarta());
	}

	@Test
	void postalOrderAndAvasTestOnTheTerminalWithoutLastTransaction() throws Exception {
		// a terminal that has no postal orders says so once
		kasa.PayTerminalUtilities.payCheque();
		// The TerminalAxa from setup refuses the postal order with exactly one "nie je
		// podporované" message.
		assertEquals(1, messages.stream().filter(m -> m.contains("nie je podporované")).count(), messages.toString());

		// With a TerminalPrintec in its place, the tools panel's postal-order button yields two
		// documents and the AVAS test reports success.
		KasaShare.terminal = open(new TerminalPrintec(new TerminalHandlerKasa()));
		ToolsPanelPayTerminal t = new ToolsPanelPayTerminal();
		t.setVisible(true);
		click(t, "Úhrada poštovej poukážky");
		assertEquals(2, receipts("Úhrada poštovej poukážky"));
		click(t, "Test pripojenia služby AVAS");
		assertTrue(messages.stream().anyMatch(m -> m.contains("Test pripojenia služby AVAS prebehol úspešne")), messages.toString());
	}
}
