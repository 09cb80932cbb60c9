package devices;

/**
 * AR card reader on a serial port (settings from Readers.getDefComportParams): each line it sends
 * is one card number, handed on as its hex digits (see CardReader).
 */
public class CardReaderAr extends CardReader {
	public CardReaderAr() {
		super(Readers.READER_AR);
	}
}
