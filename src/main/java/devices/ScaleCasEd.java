package devices;

import gnu.io.SerialPort;

import java.io.InputStream;
import java.math.BigDecimal;

import kasa.Scale;

import library.Nat;
import library.TngPorts;

/**
 * Stand-in: CAS ED scale on a serial port. The ED protocol is not in the code; this reads the
 * text lines the scale sends, "ST,GS,+  1.234kg" (ST stable, US unstable, OL overweight, UL
 * underweight), one whole line per reading.
 */
public class ScaleCasEd {
	private static final long READ_TIMEOUT = 2000;

	private String comPort;
	private boolean processShown;
	private SerialPort serialPort;
	private InputStream input;

	public void setConfig(String comPort) {
		this.comPort = comPort;
	}

	/** Whether weighing shows its progress; kept with the configuration. */
	public void setProcessShown(boolean processShown) {
		this.processShown = processShown;
	}

	public boolean isOpened() {
		return input != null;
	}

	public void open() throws Exception {
		close();
		serialPort = TngPorts.openSerial(Nat.x("Váha %1", "CAS-ED"), comPort, "9600,N,8,1");
		// A read waits at most this long, so close() is not blocked by a waiting read.
		serialPort.enableReceiveTimeout(100);
		input = serialPort.getInputStream();
	}

	public void close() {
		input = null;
		SerialPort sp = serialPort;
		serialPort = null;
		TngPorts.closeSerial(sp);
	}

	/**
	 * Skips what waits in the port and the line the scale is in the middle of, then reads the
	 * next whole line.
	 */
	public synchronized Scale readWeight() throws Exception {
		InputStream in = input;
		if (in == null) throw new Exception(Nat.x("Váha nie je otvorená"));
		while (in.available() > 0) in.read();
		StringBuilder line = null;
		long end = System.currentTimeMillis() + READ_TIMEOUT;
		while (System.currentTimeMillis() < end) {
			int c = TngPorts.readByte(in, 50);
			if (c < 0) continue;
			if (c == '\r' || c == '\n') {
				if (line != null && line.length() > 0) return parse(line.toString());
				line = new StringBuilder();
			}
			else if (line != null && c >= ' ') line.append((char) c);
		}
		throw new Exception(Nat.x("Váha neodpovedá"));
	}

	private static Scale parse(String line) throws Exception {
		String[] parts = line.split(",");
		if (parts.length < 3) throw new Exception(Nat.x("Nesprávna odpoveď váhy: %1", line));
		String state = parts[0].trim().toUpperCase();
		String w = parts[parts.length - 1].toLowerCase().replace("kg", "").replace(" ", "").replace("+", "");
		BigDecimal weight = null;
		try {
			if (w.length() > 0) weight = new BigDecimal(w);
		}
		catch (NumberFormatException e) {
			throw new Exception(Nat.x("Nesprávna odpoveď váhy: %1", line));
		}
		char s = Scale.STATE_STABLE;
		if ("US".equals(state)) s = Scale.STATE_UNSTABLE;
		else if ("OL".equals(state)) s = Scale.STATE_OVERWEIGHT;
		else if ("UL".equals(state)) s = Scale.STATE_UNDERWEIGHT;
		else if (!"ST".equals(state)) throw new Exception(Nat.x("Nesprávna odpoveď váhy: %1", line));
		return new Scale(weight, s);
	}
}
