/*
 * Connects barcode, card and RFID readers and routes each scanned code to whichever visible
 * component of the focused window can accept it. openNext builds a reader from a type code and
 * port, registers this object as its listener and keeps it until close. A reader reports codes
 * through codeReaded. That call waits so that sends are at least 250 ms apart, resets the activity
 * timer and then moves to the Swing event thread. There the card code may be trimmed to cardBits
 * bits before a listener is looked up in the focused window's component tree.
 */
package devices;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import library.Nat;
import library.TngActivity;
import library.TngUtilities;

import swing.TngSwing;

public class Readers implements ReadersListener {
	public static final String READER_EAN = "EAN";
	public static final String READER_AR = "AR";
	public static final String READER_GP = "GP";
	public static final String READER_KABA = "KABA";
	public static final String READER_DUHA = "DUHA";
	public static final String READER_AHL = "AHL";
	public static final String READER_DIP = "DIP";
	public static final String READER_TSS = "TSS";

	/**
	 * Holds only readers whose open succeeded; close empties the list.
	 */
	private ArrayList<Reader> readers = new ArrayList<>();
	/**
	 * Zero or less leaves card codes untouched; 1 to 63 keeps that many low bits.
	 */
	private int cardBits;

	@Override
	public void codeReaded(Object device, String code, int type) {
		// Device threads call this; all real work is deferred so the UI is touched only on the
		// event thread.
		sendCodeInvokeLater(device, code, type);
	}

	public boolean isAnyReader() {
		return !readers.isEmpty();
	}

	public boolean isAnyBarcodeReader() {
		for (int i = 0; i < readers.size(); i++) {
			if (readers.get(i) instanceof BarcodeReader) return true;
		}
		return false;
	}

	public void setCardBits(int value) {
		cardBits = value;
	}

	public void openNext(String typeKod, String port) {
		Reader r = createReader(typeKod, port);
		// A failed or rejected reader is dropped here; its error was already shown by
		// createReader.
		if (r != null) readers.add(r);
	}

	public void close() {
		for (int i = 0; i < readers.size(); i++) {
			readers.get(i).close();
		}
		readers.clear();
	}

	private Reader createReader(String typeKod, String port) {
		// An empty type or port means the slot is unconfigured, so it returns null silently
		// without an error message.
		if (typeKod == null || typeKod.length() == 0) return null;
		if (port == null || port.length() == 0) return null;

		Reader reader = null;
		try {
			if (READER_EAN.equals(typeKod)) {
				reader = new BarcodeReader();
			} else if (READER_AR.equals(typeKod)) {
				reader = new CardReaderAr();
			} else if (READER_GP.equals(typeKod)) {
				reader = new CardReaderGp();
			} else if (READER_KABA.equals(typeKod)) {
				reader = new CardReaderKaba();
			} else if (READER_DUHA.equals(typeKod)) {
				reader = new CardReaderDuha();
			} else if (READER_AHL.equals(typeKod)) {
				reader = new CardReaderAhl();
			} else if (READER_DIP.equals(typeKod)) {
				reader = new CardReaderDip();
			} else if (READER_TSS.equals(typeKod)) {
				reader = new RfidTss();
			} else {
				// Unknown codes land in the catch below, which shows the message and returns null.
				throw new Exception(Nat.x("Neznámy typ skenera %1", typeKod));
			}

			// The listener and port must be set before open so the reader can report codes and
			// knows where to connect.
			reader.setListener(this);
			reader.setPort(port);
			reader.open();

			return reader;
		} catch (Throwable t) {
			TngSwing.exceptionShow(t);
			// Closes a reader that was built but failed to open, so a half-opened port is not left
			// behind.
			if (reader != null) reader.close();
			return null;
		}
	}

	/**
	 * Gives the default serial settings as baud rate, parity, data bits and stop bits. EAN, TSS
	 * and unknown codes get null.
	 */
	public static String getDefComportParams(String typeKod) {
		if (READER_AR.equals(typeKod)) return "2400,N,8,1";
		if (READER_GP.equals(typeKod)) return "9600,N,8,1";
		if (READER_KABA.equals(typeKod)) return "9600,E,7,1";
		if (READER_DUHA.equals(typeKod)) return "9600,N,8,1";
		if (READER_AHL.equals(typeKod)) return "9600,E,8,1";
		if (READER_DIP.equals(typeKod)) return "9600,N,8,1";
		return null;
	}

	/**
	 * Static, so the 250 ms spacing is shared by every Readers instance, not kept per object.
	 */
	private static long lastInvoked;
	private void pauseBeforeSend() {
		// najmenej 250 ms medzi odoslanymi kodmi
		try {
			long now = System.nanoTime();
			// Elapsed milliseconds since the last send. For example, if 100 ms passed, the thread
			// sleeps 150. A negative difference skips the sleep.
			long diff = (now - lastInvoked) / 1_000_000;
			if (diff >= 0 && diff < 250) {
				Thread.sleep(250 - diff);
				now = System.nanoTime();
			}
			// On interrupt this is not reached, so the next send measures from the earlier
			// timestamp.
			lastInvoked = now;
		} catch (InterruptedException t) {
			/* ignore */
		} catch (Throwable t) {
			TngUtilities.exceptionLog(t);
		}
	}

	/**
	 * Synchronized so that two readers of this instance cannot interleave their pause and post.
	 * Codes are queued to the event thread in the order they get through.
	 */
	private synchronized void sendCodeInvokeLater(Object device, String code, int type) {
		pauseBeforeSend();
		TngActivity.reset();
		SwingUtilities.invokeLater(() -> sendCodeOnInvokeLater(device, code, type));
	}

	private void sendCodeOnInvokeLater(Object device, String code, int type) {
		try {
			// Only type 1 codes are masked. For example, "1A2B3C4D5E" with 24 bits becomes 3C4D5E
			// before being padded to 10 characters.
			if (type == 1 && cardBits > 0) {
				// karta: ponechat iba spodnych cardBits bitov
				code = hexStringBits(code, cardBits, 10);
			}

			Window focusedWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
			if (focusedWindow == null) {
				showMsgUncathedCode(code);
				return;
			}
			// A window that has focus but is not showing is handled the same as no focused window.
			if (focusedWindow.isShowing() == false) {
				showMsgUncathedCode(code);
				return;
			}

			ReadersListener ls = findReadersListener(focusedWindow);
			if (ls == null) {
				showMsgUnusedCode(code);
				return;
			}
			ls.codeReaded(device, code, type);
		} catch (Throwable t) {
			TngSwing.exceptionShow(t);
		}
	}

	/**
	 * Searches depth-first in component order and returns the first match. The container itself is
	 * checked first, hidden children and their subtrees are skipped, and empty containers are not
	 * descended.
	 */
	public ReadersListener findReadersListener(Container con) {
		if (con instanceof ReadersListener) return (ReadersListener) con;

		Component component[] = con.getComponents();
		for (int i = 0; i < component.length; i++) {
			Component c = component[i];
			if (c.isVisible() == false) continue;
			if (c instanceof ReadersListener) return (ReadersListener) c;
			if (c instanceof Container) {
				if (((Container) c).getComponentCount() > 0) {
					ReadersListener ls = findReadersListener((Container) c);
					if (ls != null) return ls;
				}
			}
		}
		return null;
	}

	private static void showMsgUncathedCode(String code) {
		TngSwing.msgWarning(Nat.x("Načítaný kód %1 nie je možné teraz použiť", code));
	}

	public static void showMsgUnusedCode(String code) {
		TngSwing.msgWarning(Nat.x("Načítaný kód %1 nie je možné použiť v aktuálnom okne", code));
	}

	private String hexStringBits(String value, int bits, int hexLen) {
		// Limited to 63 because Java shift counts wrap modulo 64, so 1L << 64 would give a mask of
		// zero.
		if (bits < 1 || bits > 63) throw new IllegalArgumentException("Bits count is illegal");
		if (value == null || value.length() == 0) return value;
		// A value that is not hexadecimal or exceeds a long throws NumberFormatException, which
		// the caller's catch shows to the user.
		long l = Long.parseLong(value, 16);
		long mask = (1L << bits) - 1L;
		l &= mask;

		String h = Long.toHexString(l).toUpperCase();
		h = TngUtilities.strPadRight(h, hexLen, '0');
		return h;
	}
}
