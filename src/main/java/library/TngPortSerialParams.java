package library;

/**
 * Parametre serioveho portu, ako ich rozlozi TngPorts.getSerialPortParams z textu
 * "COM1 9600,N,8,1". Parity su hodnoty SerialPort.PARITY_*.
 */
public class TngPortSerialParams {
	public String portName;
	public int baudRate;
	public int dataBits;
	public int stopBits;
	public int parity;
}
