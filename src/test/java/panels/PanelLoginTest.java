/*
 * Drives the modal PanelLogin from a Swing timer that answers each password dialog from a queue
 * and closes every other dialog after recording its text. Answers are queued before runModal
 * blocks. The timer fires on the event thread every 100 ms, so it acts while the modal loop runs.
 * A wrong password leads to a message and a new prompt, a right one makes runModal return the
 * cashier, and a queued null presses Cancel so runModal returns null.
 */
package panels;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.LinkedList;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import kasa.KasaShare;
import kasa.Pokladnik;
import kasa.WindowDialog;

import library.TngConnection;

import org.junit.jupiter.api.Test;

import swing.component.TngPasswordField;

/**
 * The login of the start: the password dialog is answered from a queue (null = Cancel), the
 * messages are closed and kept.
 */
class PanelLoginTest {

	/**
	 * A LinkedList because ArrayDeque rejects null, and a null entry means Cancel.
	 */
	private final Deque<String> answers = new LinkedList<>();
	private final List<String> messages = new ArrayList<>();

	@Test
	void wrongPasswordIsRefusedRightOneLogsInCancelGivesNull() throws Exception {
		TngConnection connection = new TngConnection();
		connection.setHost("jdbc:h2:mem:login;MODE=Oracle;DB_CLOSE_DELAY=-1");
		connection.connect();
		connection.exec("RUNSCRIPT FROM 'classpath:/sql/eko.sql'");
		connection.exec("INSERT INTO pckasapokl(xx,nazov,heslo,pravo_predaj) VALUES('JANO','Ján Novák','1234','A')");
		connection.commit();
		// Set before runModal so the login reads its cashier from this database.
		KasaShare.connectionLocal = connection;

		Timer timer = new Timer(100, e -> answer());
		timer.start();
		try {
			answers.add("9999");
			answers.add("1234");
			Pokladnik p = PanelLogin.runModal();
			assertEquals("JANO", p.login);
			assertTrue(p.hasAccess(Pokladnik.PRAVO_PREDAJ));
			assertTrue(messages.stream().anyMatch(m -> m.contains("Pokladník so zadaným prihlasovacím heslom neexistuje")), messages.toString());

			answers.add(null);
			assertNull(PanelLogin.runModal());
		}
		finally {
			timer.stop();
			connection.close();
		}
	}

	private void answer() {
		for (Window w : Window.getWindows()) {
			// Only visible dialogs of the application's dialog class are handled, since disposed
			// windows still appear in getWindows.
			if (!(w instanceof WindowDialog) || !w.isShowing()) continue;
			WindowDialog d = (WindowDialog) w;
			TngPasswordField field = find(d, TngPasswordField.class);
			// A dialog without a password field is treated as a message. Its first text
			// component's content is kept and the dialog is closed.
			if (field == null) {
				JTextComponent text = find(d, JTextComponent.class);
				messages.add(text == null ? "" : text.getText());
				d.dispose();
			}
			else if (!answers.isEmpty()) {
				String heslo = answers.poll();
				if (heslo == null) {
					d.buttonCancelAction();
				}
				else {
					field.setText(heslo);
					d.buttonOkAction();
				}
			}
		}
	}

	/**
	 * Depth-first search that returns the first component of the type, or null.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null) return t;
			}
		}
		return null;
	}
}
