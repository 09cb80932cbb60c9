/*
 * A Swing timer, started in the constructor and stopped by close, looks every 200 ms for showing
 * dialogs that hold a PanelMsg anywhere in their component tree. It keeps the text that collect
 * gathers from each one and disposes the dialog, so a test can run code that shows messages and
 * then check what they said.
 */
package devices;

import static swing.Gui.collect;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Timer;

import panels.PanelMsg;

/**
 * Closes the message dialogs (PanelMsg) that come up while a test runs and keeps their texts.
 */
final class Dialogs implements AutoCloseable {
	/**
	 * The timer adds on the Swing event thread while the test thread reads, hence a copy-on-write
	 * list.
	 */
	final List<String> texts = new CopyOnWriteArrayList<>();
	private final Timer timer = new Timer(200, e -> closeMessages());

	Dialogs() {
		timer.start();
	}

	boolean contains(String text) {
		return texts.stream().anyMatch(t -> t.contains(text));
	}

	private void closeMessages() {
		for (Window w : Window.getWindows()) {
			if (!(w instanceof Dialog) || !w.isShowing() || !hasMessage(w)) continue;
			StringBuilder sb = new StringBuilder();
			collect(w, sb);
			texts.add(sb.toString());
			w.dispose();
		}
	}

	private static boolean hasMessage(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof PanelMsg) return true;
			if (child instanceof Container && hasMessage((Container) child)) return true;
		}
		return false;
	}

	@Override
	public void close() {
		timer.stop();
	}
}
