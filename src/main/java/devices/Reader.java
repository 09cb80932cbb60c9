package devices;

import gnu.io.SerialPort;

import java.io.InputStream;

import library.TngPorts;
import library.TngUtilities;

/**
 * A reader on a serial port, opened through library.TngPorts. A thread reads what the device
 * sends, one code per line (a line ends with CR, LF or ETX; other control bytes such as STX are
 * dropped), and hands each code to the listener (Readers) with the reader's type.
 */
public abstract class Reader {
	public static final int TYPE_BARCODE = 0;
	public static final int TYPE_CARD = 1;
	public static final int TYPE_RFID = 2;

	private static final int ETX = 0x03;

	private ReadersListener listener;
	private String port;
	private SerialPort serialPort;
	private volatile boolean running;

	/** Device name for messages, e.g. in the port open error. */
	protected abstract String getName();

	/** Serial settings used when the port carries none, e.g. "9600,N,8,1"; null for none. */
	protected abstract String getDefParams();

	protected abstract int getType();

	/** Turns a read line into the code handed on; null or empty drops it. */
	protected String convertCode(String line) {
		return line;
	}

	public void setListener(ReadersListener listener) {
		this.listener = listener;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void open() throws Exception {
		close();
		serialPort = TngPorts.openSerial(getName(), port, getDefParams());
		// A read waits at most this long, so close() is not blocked by a waiting read.
		serialPort.enableReceiveTimeout(100);
		final InputStream in = serialPort.getInputStream();
		running = true;
		Thread thread = new Thread(() -> readCodes(in), getName() + " " + port);
		thread.setDaemon(true);
		thread.start();
	}

	public void close() {
		running = false;
		SerialPort sp = serialPort;
		serialPort = null;
		TngPorts.closeSerial(sp);
	}

	private void readCodes(InputStream in) {
		StringBuilder line = new StringBuilder();
		while (running) {
			try {
				int c = TngPorts.readByte(in, 100);
				if (c < 0) continue;
				if (c == '\r' || c == '\n' || c == ETX) {
					sendCode(line.toString());
					line.setLength(0);
				}
				else if (c >= ' ') {
					line.append((char) c);
				}
			}
			catch (Throwable t) {
				// Closing the port ends the read with an error, which is expected then.
				if (running) TngUtilities.exceptionLog(t);
				return;
			}
		}
	}

	private void sendCode(String line) {
		String code = convertCode(line.trim());
		if (code == null || code.length() == 0) return;
		ReadersListener ls = listener;
		if (ls != null) ls.codeReaded(this, code, getType());
	}

	/**
	 * Keeps the hex digits of a card line, upper case: "\u0002 12ab-CD\u0003" gives "12ABCD".
	 */
	protected static String hexDigits(String line) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < line.length(); i++) {
			char c = Character.toUpperCase(line.charAt(i));
			if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F')) sb.append(c);
		}
		return sb.toString();
	}
}
