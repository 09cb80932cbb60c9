/*
 * Runs cash in and out, the interval closing and a card refund through their dialogs. The database
 * is an in-memory H2 and the training fiscal module writes its output to a journal file in a temp
 * directory. Setup builds a fresh database and fills the shared KasaShare state; teardown clears
 * the fiscal module and terminal from it. Swing timers firing on the event thread act while a
 * modal dialog blocks the test thread. They either fill in and confirm an amount panel, or close
 * message dialogs and record their text.
 */
package panels;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import devices.FiskalTraining;
import devices.TerminalAxa;

import kasa.KasaShare;
import kasa.Pokladnik;

import library.TngConnection;
import library.TngUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import panels.terminal.PanelRefundToCardSolo;
import panels.terminal.TerminalHandlerKasa;

import swing.component.TngTextFieldBigDecimal;
import swing.component.TngTextFieldDate;

/**
 * The jobs of Pokladňa, Uzávierky and Terminál through their dialogs, on H2 with the shipped
 * schema and the training fiscal module; message dialogs are closed and their texts kept.
 */
class PanelStavTest {

	/**
	 * JUnit gives each test a new directory, which holds the fiscal journal.
	 */
	@TempDir
	Path tmp;

	private TngConnection connection;
	private FiskalTraining fiskal;
	private final List<String> messages = new ArrayList<>();

	@BeforeEach
	void database() throws Exception {
		connection = new TngConnection();
		// Each test needs a new database name, because DB_CLOSE_DELAY=-1 keeps a named in-memory
		// database alive after its connections close.
		connection.setHost("jdbc:h2:mem:stav" + TngConnection.getNewXx() + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
		connection.setAutoCommit(false);
		connection.connect();
		connection.exec("RUNSCRIPT FROM 'classpath:/sql/eko.sql'");
		// The cashier row has the rights columns set to 'A', and the row is loaded below as the
		// current cashier.
		connection.exec("INSERT INTO pckasapokl(xx,nazov,pravo_predaj,pravo_storno,pravo_uzav_x) VALUES('JANO','Ján','A','A','A')");
		connection.commit();
		KasaShare.connectionLocal = connection;
		KasaShare.config.kasaKod = "P1";
		KasaShare.setPokladnik(Pokladnik.loadByLogin(connection, "JANO"));
		fiskal = new FiskalTraining();
		fiskal.setJournal(tmp.resolve("trening.txt").toFile());
		fiskal.open();
		KasaShare.fiskal = fiskal;
	}

	@AfterEach
	void close() throws Exception {
		fiskal.close();
		KasaShare.fiskal = null;
		KasaShare.terminal = null;
		// Drops everything so nothing of this schema outlives the test within the JVM.
		connection.exec("DROP ALL OBJECTS");
		connection.close();
	}

	@Test
	void cashInAndOutRaiseTheStateBySeventy() throws Exception {
		BigDecimal before = hotovost();
		assertTrue(fillAndConfirm(PanelVklad::runModalNew, "100"));
		assertTrue(fillAndConfirm(PanelVyber::runModalNew, "30"));
		// compareTo ignores scale, so the difference of 100 minus 30 matches 70.00 whatever scale
		// the label text has.
		assertEquals(0, new BigDecimal("70.00").compareTo(hotovost().subtract(before)));
		String journal = Files.readString(fiskal.getJournal().toPath());
		assertTrue(journal.contains("#VKLAD") && journal.contains("100.00") && journal.contains("#VYBER"), journal);
	}

	@Test
	void intervalEndingBeforeItsStartIsRefused() throws Exception {
		PanelUzavInterval p = new PanelUzavInterval();
		p.setData(false);
		List<TngTextFieldDate> dates = find(p, TngTextFieldDate.class);
		// With the first date field moved to tomorrow, doSave must show the panel's message and
		// return false.
		dates.get(0).setDate(TngUtilities.dateAddDays(new Date(), 1));
		assertFalse(closingMessages(p::doSave));
		assertTrue(messages.stream().anyMatch(m -> m.contains("Dátum do nesmie byť pred dátumom od")), messages.toString());
		// Holds either when no journal exists yet or when the journal has no interval entry.
		assertFalse(Files.exists(fiskal.getJournal().toPath()) && Files.readString(fiskal.getJournal().toPath()).contains("INTERVAL"));

		// A first date of yesterday is accepted. The journal then holds the summary text and that
		// date as formatted by dateToStr.
		dates.get(0).setDate(TngUtilities.dateAddDays(new Date(), -1));
		assertTrue(closingMessages(p::doSave));
		String journal = Files.readString(fiskal.getJournal().toPath());
		String od = TngUtilities.dateToStr(TngUtilities.dateAddDays(new Date(), -1));
		assertTrue(journal.contains("SUMÁRNE") && journal.contains(od), journal);
	}

	@Test
	void cardRefundReachesTheTerminalWithItsAmount() throws Exception {
		// The terminal must be open and set in KasaShare before the refund panel reports that it
		// is possible.
		TerminalAxa terminal = new TerminalAxa(new TerminalHandlerKasa());
		terminal.open();
		KasaShare.terminal = terminal;
		PanelRefundToCardSolo p = new PanelRefundToCardSolo();
		assertTrue(p.isPossible());
		find(p, TngTextFieldBigDecimal.class).get(0).setText("12.50");
		assertTrue(closingMessages(p::doSave));
		// The refund is recorded in pckasaterminal with operation VRATENIE, and its document must
		// show the typed amount.
		String doc = (String) connection.queryObject("SELECT MAX(dokument) FROM pckasaterminal WHERE operacia='VRATENIE'");
		assertTrue(doc != null && doc.contains("12.50"), doc);
	}

	/**
	 * Builds a new PanelStav on the event thread and parses its last label, which the tests take
	 * as the cash total.
	 */
	private BigDecimal hotovost() throws Exception {
		List<JLabel> labels = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> labels.addAll(find(new PanelStav(), JLabel.class)));
		return new BigDecimal(labels.get(labels.size() - 1).getText());
	}

	/** Runs the dialog, types the sum into its first amount field and presses OK. */
	private boolean fillAndConfirm(Callable<Boolean> dialog, String suma) throws Exception {
		// Created without a listener so the listener lambda can refer to timer, which a lambda
		// passed to the constructor could not.
		Timer timer = new Timer(200, null);
		timer.addActionListener(e -> {
			for (Window w : Window.getWindows()) {
				// Both dialogs are located by a PanelVyber component, which the cash-in dialog
				// must contain as well.
				List<PanelVyber> p = w.isShowing() ? find(w, PanelVyber.class) : List.of();
				if (p.isEmpty()) continue;
				// Stopped at the first match so the amount is typed and confirmed only once.
				timer.stop();
				find(p.get(0), TngTextFieldBigDecimal.class).get(0).setText(suma);
				p.get(0).dlgOkAction();
			}
		});
		timer.start();
		try {
			// call blocks in the modal loop while the timer works. finally stops the timer even if
			// no dialog ever appeared.
			return dialog.call();
		}
		finally {
			timer.stop();
		}
	}

	/** Runs c while closing the message dialogs it shows and keeping their texts. */
	private <T> T closingMessages(Callable<T> c) throws Exception {
		Timer timer = new Timer(200, e -> {
			for (Window w : Window.getWindows()) {
				// Only visible dialogs holding a PanelMsg count as messages.
				if (!(w instanceof Dialog) || !w.isShowing() || find(w, PanelMsg.class).isEmpty()) continue;
				StringBuilder sb = new StringBuilder();
				// Label and text component contents go one per line, so assertions can search the
				// whole text with contains.
				for (JLabel l : find(w, JLabel.class)) sb.append(l.getText()).append('\n');
				for (javax.swing.text.JTextComponent t : find(w, javax.swing.text.JTextComponent.class)) sb.append(t.getText()).append('\n');
				messages.add(sb.toString());
				w.dispose();
			}
		});
		timer.start();
		try {
			return c.call();
		}
		finally {
			timer.stop();
		}
	}

	/**
	 * Collects every component of the type in depth-first order, nested ones included, so get(0)
	 * is the first in the tree.
	 */
	private static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(find((Container) child, type));
		}
		return found;
	}
}
