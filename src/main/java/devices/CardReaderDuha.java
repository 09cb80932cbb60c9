package devices;

/**
 * DUHA card reader on a serial port (settings from Readers.getDefComportParams): each line it sends
 * is one card number, handed on as its hex digits (see CardReader).
 */
public class CardReaderDuha extends CardReader {
	public CardReaderDuha() {
		super(Readers.READER_DUHA);
	}
}
