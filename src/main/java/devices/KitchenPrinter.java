package devices;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import library.Nat;

/**
 * Kitchen printer of the "Text" kind: the lines of one order are collected and end() writes them
 * out as plain text to the configured file or device (e.g. a printer device file), appended.
 */
public class KitchenPrinter {
	private File output;
	private int width = 40;
	private int printouts = 1;
	private String filter;
	private boolean opened;
	private final StringBuilder text = new StringBuilder();

	public void setConfig(File output, int width, int printouts, String filter) {
		this.output = output;
		this.width = width > 0 ? width : 40;
		this.printouts = printouts > 0 ? printouts : 1;
		this.filter = filter;
	}

	public boolean isOpened() {
		return opened;
	}

	public void open() throws Exception {
		if (output == null) throw new Exception(Nat.x("Nezadaný výstup kuchynskej tlačiarne"));
		File dir = output.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs())
			throw new Exception(Nat.x("Nie je možné vytvoriť adresár %1", dir.getPath()));
		opened = true;
	}

	public void close() {
		opened = false;
		text.setLength(0);
	}

	/** Selector of the items printed here (KasaUtilities.tovarySelector); empty for all. */
	public String getFilter() {
		return filter;
	}

	public int getPrintouts() {
		return printouts;
	}

	public int getWidth() {
		return width;
	}

	public void printLine(String line) {
		text.append(line == null ? "" : line).append('\n');
	}

	/**
	 * Left text and right text on one line of the printer width; the left text is cut when both
	 * do not fit.
	 */
	public void printLine(String left, String right) {
		if (left == null) left = "";
		if (right == null) right = "";
		int space = width - right.length() - 1;
		if (space < 0) space = 0;
		if (left.length() > space) left = left.substring(0, space);
		StringBuilder sb = new StringBuilder(left);
		while (sb.length() + right.length() < width) sb.append(' ');
		printLine(sb.append(right).toString());
	}

	public void feed() {
		text.append("\n\n\n");
	}

	/**
	 * Writes out the collected lines and starts a new order; nothing collected writes nothing.
	 */
	public void end() throws Exception {
		if (text.length() == 0) return;
		try {
			Files.write(output.toPath(), text.toString().getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND, StandardOpenOption.WRITE);
		}
		finally {
			text.setLength(0);
		}
	}
}
