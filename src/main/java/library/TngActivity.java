package library;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;

/**
 * Cas poslednej aktivity pouzivatela (klavesnica, mys, citacky) pre prace pri necinnosti a
 * automaticke odhlasenie. open() zacne sledovat udalosti klavesnice a mysi celej aplikacie, close()
 * sledovanie skonci; reset() zaznamena aktivitu aj bez udalosti (napr. nacitany ciarovy kod).
 */
public final class TngActivity {

	private static volatile long lastActivity = System.currentTimeMillis();
	private static AWTEventListener listener = null;

	private TngActivity() {
	}

	public static synchronized void open() {
		reset();
		if (listener!=null) {
			return;
		}
		listener = event -> reset();
		Toolkit.getDefaultToolkit().addAWTEventListener(listener,
			AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
	}

	public static synchronized void close() {
		if (listener==null) {
			return;
		}
		Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
		listener = null;
	}

	public static synchronized boolean isOpened() {
		return listener!=null;
	}

	public static void reset() {
		lastActivity = System.currentTimeMillis();
	}

	/**
	 * Cele sekundy od poslednej aktivity.
	 */
	public static int secondsFromLast() {
		return (int) Math.min((System.currentTimeMillis()-lastActivity)/1000L, Integer.MAX_VALUE);
	}
}
