/*
 * Lists the machine's serial ports, parses port text such as "COM1 9600,N,8,1" into open settings,
 * and opens, closes, writes and reads gnu.io serial ports. Port names are enumerated once and kept
 * in a static cache until refreshSerialPorts runs. Opening runs expandSerialPort, then
 * getSerialPortParams, then open and setSerialPortParams. Reads poll the stream with 10 ms sleeps
 * until a deadline passes.
 */
package library;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class TngPorts {
	
	/**
	 * Null until first use. A refresh swaps in a new vector, so one already returned to a caller
	 * keeps its old contents.
	 */
	private static Vector<String> cachedPorts = null;
	
	public static Vector<String> getSerialPorts() {
		if (cachedPorts==null) {
			refreshSerialPorts();
		}
		return cachedPorts;
	}
	
	public static void refreshSerialPorts() {
		Vector<String> ports = new Vector<String>(10);
		Enumeration e = CommPortIdentifier.getPortIdentifiers();
		while (e.hasMoreElements()) {
			CommPortIdentifier portId = (CommPortIdentifier)e.nextElement();
			if (portId.getPortType()==CommPortIdentifier.PORT_SERIAL) {
				ports.add(portId.getName());
			}
		}
		cachedPorts = ports;
	}
	
	public static String[] getSerialPorts( String defParams ) {
		return expandSerialPorts( null, defParams, true );
	}
	
	public static String[] expandSerialPorts( Vector<String> ports, String defParams, boolean firstEmpty ) {
		if (ports==null) {
			ports = TngPorts.getSerialPorts();
		}
		int i=0;
		// For ports [COM1, COM2] with firstEmpty set, the array is "" followed by both expanded
		// names.
		String[] ret = new String[ ports.size() + (firstEmpty?1:0) ];
		if (firstEmpty) {
			ret[i++] = "";
		}
		for (int index=0; index<ports.size(); index++) {
			ret[i++] = expandSerialPort( ports.get(index), defParams );
		}
		return ret;
	}
	
	public static String expandSerialPort( String port, String defParams ) {
		// A comma after the first character means the port text already carries its own
		// parameters, so it is kept. For example, "COM1" with "9600,N,8,1" gives "COM1
		// 9600,N,8,1", while "COM2 19200,E,7,1" is returned unchanged.
		if (port==null || port.length()==0 || 
			defParams==null || defParams.length()==0 ||
			port.indexOf(',')>0)
		{
			return port;
		}
		return port + " " + defParams; 
	}
	
	public static void closeSerial( SerialPort serialPort ) {
		// Any Throwable from close is logged and swallowed, so this can run inside cleanup code
		// without hiding the first error.
		if (serialPort==null) return;
		try {
			serialPort.close();
		}
		catch (Throwable e) {
			TngUtilities.exceptionLog(e);
		}
	}
	
	public static SerialPort openSerialSingle( String info, String port ) throws Exception {
		return openSerial( info, port, null );
	}
	
	public static SerialPort openSerial( String device, String port, String defParams ) throws Exception {
		
		port = expandSerialPort( port, defParams );
		TngPortSerialParams params = getSerialPortParams( device, port, null );
		
		String desc = device + " ("+port+")";
		SerialPort serialPort = null;
		try {
			CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(params.portName);
			serialPort = (SerialPort) portId.open(desc, 100);
			serialPort.setSerialPortParams( params.baudRate, params.dataBits, params.stopBits, params.parity );
			return serialPort;
		}
		catch(Exception e) {
			// If open succeeded but setSerialPortParams failed, the port is already held, so it is
			// released here before the wrapped exception is thrown.
			closeSerial( serialPort );
			throw new Exception( Nat.x("Chyba otv\u00e1rania s\u00e9riov\u00e9ho portu: %1",desc), e );
		}
	}
	
	/**
	 * Expects "NAME baud,parity,data,stop". For example, "COM1 9600,N,8,1" gives port COM1, 9600
	 * baud, no parity, 8 data bits and 1 stop bit. A params object passed in is filled in place.
	 */
	public static TngPortSerialParams getSerialPortParams( String device, String port, TngPortSerialParams params ) throws Exception {
		if (port==null || port.trim().length()==0) {
			throw new Exception( Nat.x("Nezadan\u00fd s\u00e9riov\u00fd port: %1",device) );
		}
		port = port.trim();
		String desc = device + " ("+port+")";
		
		int spaceIdx = port.indexOf(' ');
		if (spaceIdx<=0) {
			throw new Exception( Nat.x("Nezadan\u00e9 parametre s\u00e9riov\u00e9ho portu: %1",desc) );
		}
		
		if (params==null) {
			params = new TngPortSerialParams();
		}
		
		params.portName = port.substring(0,spaceIdx);
		port = port.substring(spaceIdx+1);
		
		String[] prm = TngUtilities.strTokenizeNotNull( port, ',' );
		if (prm.length!=4) {
			throw new Exception( Nat.x("Nespr\u00e1vne parametre s\u00e9riov\u00e9ho portu: %1",desc) );
		}
	
		params.baudRate = TngUtilities.strToInt(prm[0].trim(),-1);
		params.dataBits = TngUtilities.strToInt(prm[2].trim(),-1);
		params.stopBits = TngUtilities.strToInt(prm[3].trim(),-1);
		String parityText = prm[1].trim().toUpperCase();
		// Only the last letter decides parity, so "N" and "n" both mean none. Anything else leaves
		// -1, which the check below rejects.
		if (parityText.endsWith("N")) {
			params.parity = SerialPort.PARITY_NONE;
		}
		else
		if (parityText.endsWith("E")) {
			params.parity = SerialPort.PARITY_EVEN;
		}
		else
		if (parityText.endsWith("O")) {
			params.parity = SerialPort.PARITY_ODD;
		}
		else
		if (parityText.endsWith("S")) {
			params.parity = SerialPort.PARITY_SPACE;
		}
		else
		if (parityText.endsWith("M")) {
			params.parity = SerialPort.PARITY_MARK;
		}
		else {
			params.parity = -1;
		}
		
		if ( params.portName.length()==0 || 
			 params.baudRate<=0 || 
			 params.dataBits<5 || 
			 params.stopBits<0 || 
			 params.parity<0 )
		{
			throw new Exception( Nat.x("Nespr\u00e1vne parametre s\u00e9riov\u00e9ho portu: %1",desc) );
		}
		
		return params;
	}
	
	/**
	 * write(int) sends only the low 8 bits of each element.
	 */
	public static void writeBytes( OutputStream outputStream, int[] buffer ) throws Exception { 
		for (int i=0; i<buffer.length; i++) {
			outputStream.write( buffer[i] );
		}
		outputStream.flush();
	}
	
	public static void writeBytes( OutputStream outputStream, int[] buffer, int count ) throws Exception { 
		for (int i=0; i<count; i++) {
			outputStream.write( buffer[i] );
		}
		outputStream.flush();
	}
	
	/**
	 * Each byte gets its own timeout, so the whole call can last count times timeout. The first
	 * byte that times out ends the loop early.
	 */
	public static int readBytes( InputStream inputStream, int[] buffer, int offset, int count, long timeout ) throws Exception { 
		int readed = 0;
		while (readed<count) {
			int c = readByte( inputStream, timeout );
			if (c==-1) {
				break;
			}
			buffer[offset + readed++] = c;
		}
		return readed;
	} 	
	
	/**
	 * Polls read() and sleeps 10 ms whenever it returns a negative value, until timeout
	 * milliseconds pass. A timeout of zero or less returns -1 without reading.
	 */
	public static int readByte( InputStream inputStream, long timeout ) throws Exception { 
		long end = System.currentTimeMillis()+timeout;
		while (System.currentTimeMillis()<end) {
			int c = inputStream.read(); 	
			if (c>=0) {
				return c;
			}
			Thread.sleep(10);
		}
		return -1;
	}
	
	
}
