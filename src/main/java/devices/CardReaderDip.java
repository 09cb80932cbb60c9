package devices;

/**
 * DIP card reader on a serial port (settings from Readers.getDefComportParams): each line it sends
 * is one card number, handed on as its hex digits (see CardReader).
 */
public class CardReaderDip extends CardReader {
	public CardReaderDip() {
		super(Readers.READER_DIP);
	}
}
