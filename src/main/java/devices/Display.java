package devices;

import gnu.io.SerialPort;

import java.io.OutputStream;
import java.text.Normalizer;

import library.TngPorts;
import library.TngUtilities;

/**
 * Customer display with two text lines on a serial port, written through library.TngPorts.
 * The displays' own command sets are not in the code: each write sends a form feed (clear, cursor
 * home) and then both lines as plain ASCII text padded to the display width, which wraps to the
 * second line. Idle shows the two configured lines; on close the display keeps them or is
 * cleared, as configured.
 */
public abstract class Display {
	private static final int FORM_FEED = 0x0C;

	private String comPort;
	private String idleLine1 = "";
	private String idleLine2 = "";
	private boolean idleOnClose;
	private final String[] lines = new String[] { "", "" };
	private SerialPort serialPort;
	private OutputStream output;

	/** Device name for messages, e.g. in the port open error. */
	protected abstract String getName();

	/** Serial settings used when the port carries none. */
	protected String getDefParams() {
		return "9600,N,8,1";
	}

	public int getDisplayWidth() {
		return 20;
	}

	public void setComPort(String comPort) {
		this.comPort = comPort;
	}

	/**
	 * Idle lines, and whether the display keeps them when closed (otherwise it is cleared).
	 */
	public void setConfig(String line1, String line2, boolean idleOnClose) {
		this.idleLine1 = line1 == null ? "" : line1;
		this.idleLine2 = line2 == null ? "" : line2;
		this.idleOnClose = idleOnClose;
	}

	public boolean isOpened() {
		return output != null;
	}

	public void open() throws Exception {
		close();
		serialPort = TngPorts.openSerial(getName(), comPort, getDefParams());
		output = serialPort.getOutputStream();
		displayIdle();
	}

	public void close() {
		if (output != null) {
			try {
				if (idleOnClose) displayIdle();
				else showLines("", "");
			}
			catch (Throwable e) {
				TngUtilities.exceptionLog(e);
			}
		}
		output = null;
		SerialPort sp = serialPort;
		serialPort = null;
		TngPorts.closeSerial(sp);
	}

	public void displayIdle() throws Exception {
		showLines(idleLine1, idleLine2);
	}

	/**
	 * line is 1 or 2; the text is cut to the display width.
	 */
	public void displayLine(int line, String text) throws Exception {
		if (line < 1 || line > 2) return;
		lines[line - 1] = text == null ? "" : text;
		write();
	}

	private void showLines(String line1, String line2) throws Exception {
		lines[0] = line1;
		lines[1] = line2;
		write();
	}

	private synchronized void write() throws Exception {
		if (output == null) return;
		int w = getDisplayWidth();
		String text = fit(lines[0], w) + fit(lines[1], w);
		int[] buffer = new int[text.length() + 1];
		buffer[0] = FORM_FEED;
		for (int i = 0; i < text.length(); i++) buffer[i + 1] = text.charAt(i);
		TngPorts.writeBytes(output, buffer);
	}

	/**
	 * ASCII only (accents dropped, other characters as '?'), cut or padded to width.
	 */
	private static String fit(String text, int width) {
		String ascii = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		StringBuilder sb = new StringBuilder(width);
		for (int i = 0; i < ascii.length() && sb.length() < width; i++) {
			char c = ascii.charAt(i);
			sb.append(c >= ' ' && c < 127 ? c : '?');
		}
		while (sb.length() < width) sb.append(' ');
		return sb.toString();
	}
}
