/*
 * Checks parsing of a serial setting written as a port name followed by baud,parity,data bits,stop
 * bits. A null or blank value, a missing name, a missing field or an unknown parity letter each
 * throw.
 */
package library;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TngPortsTest {

	@Test
	void rejectsMissingPortNameAndBadParameters() throws Exception {
		assertThrows(Exception.class, () -> TngPorts.getSerialPortParams("Displej", null, null));
		assertThrows(Exception.class, () -> TngPorts.getSerialPortParams("Displej", "  ", null));
		assertThrows(Exception.class, () -> TngPorts.getSerialPortParams("Displej", " 9600,N,8,1", null));
		assertThrows(Exception.class, () -> TngPorts.getSerialPortParams("Displej", "COM1 9600,N,8", null));
		assertThrows(Exception.class, () -> TngPorts.getSerialPortParams("Displej", "COM1 9600,X,8,1", null));

		// expandSerialPort builds the text that getSerialPortParams parses back; E becomes
		// PARITY_EVEN.
		TngPortSerialParams p = TngPorts.getSerialPortParams("Displej", TngPorts.expandSerialPort("/dev/ttyS0", "9600,E,7,2"), null);
		assertEquals("/dev/ttyS0", p.portName);
		assertEquals(9600, p.baudRate);
		assertEquals(7, p.dataBits);
		assertEquals(2, p.stopBits);
		assertEquals(gnu.io.SerialPort.PARITY_EVEN, p.parity);
	}
}
