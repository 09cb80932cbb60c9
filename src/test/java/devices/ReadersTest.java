package devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Readers on one end of a socat pseudo-terminal pair; the test writes at the other end.
 */
class ReadersTest {
	private static Process socat;
	private static Path port;
	private static Path device;
	private static JFrame frame;
	private static final BlockingQueue<String> codes = new LinkedBlockingQueue<>();

	private final Readers readers = new Readers();

	/** The focused window's listener. */
	static class ListenerPanel extends JPanel implements ReadersListener {
		@Override
		public void codeReaded(Object device, String code, int type) {
			codes.add(type + ":" + code);
		}
	}

	@BeforeAll
	static void start() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		Path dir = Files.createTempDirectory("readers");
		port = dir.resolve("reader");
		device = dir.resolve("device");
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + device).start();
		for (int i = 0; i < 50 && !(Files.exists(port) && Files.exists(device)); i++) Thread.sleep(100);
		assertTrue(Files.exists(port) && Files.exists(device), "socat made no pseudo-terminal pair");
		// nrjavaserial lists only the ports it finds unless told of others
		System.setProperty("gnu.io.rxtx.SerialPorts", port.toString());
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame("readers");
			frame.add(new ListenerPanel());
			frame.setSize(200, 100);
			frame.setVisible(true);
		});
	}

	@BeforeEach
	void focus() throws Exception {
		// A message shown by an earlier test may have taken the focus away
		SwingUtilities.invokeAndWait(() -> {
			frame.toFront();
			frame.requestFocus();
		});
		for (int i = 0; i < 50 && !frame.isFocused(); i++) Thread.sleep(100);
	}

	@AfterAll
	static void stop() {
		if (frame != null) frame.dispose();
		if (socat != null) socat.destroy();
	}

	@AfterEach
	void closeReaders() {
		readers.close();
		codes.clear();
	}

	private static void send(String text) throws Exception {
		Files.write(device, text.getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	void barcodeGoesToFocusedListener() throws Exception {
		// A message (port not opened, no focused window) would wait for a click: Dialogs closes it
		try (Dialogs dialogs = new Dialogs()) {
			readers.openNext(Readers.READER_EAN, port.toString());
			assertTrue(readers.isAnyBarcodeReader(), dialogs.texts.toString());
			send("8586000000017\r\n");
			assertEquals("0:8586000000017", codes.poll(5, TimeUnit.SECONDS), dialogs.texts.toString());
		}
	}

	@Test
	void cardCodeKeepsOnlyCardBits() throws Exception {
		readers.setCardBits(16);
		try (Dialogs dialogs = new Dialogs()) {
			readers.openNext(Readers.READER_AR, port.toString());
			assertTrue(readers.isAnyReader(), dialogs.texts.toString());
			send("\u00021234ABCD\u0003");
			assertEquals("1:000000ABCD", codes.poll(5, TimeUnit.SECONDS), dialogs.texts.toString());
		}
	}

	@Test
	void unknownReaderTypeIsRefused() throws Exception {
		try (Dialogs dialogs = new Dialogs()) {
			readers.openNext("XYZ", port.toString());
			assertFalse(readers.isAnyReader());
			assertTrue(dialogs.contains("Neznámy typ skenera XYZ"), dialogs.texts.toString());
		}
	}
}
