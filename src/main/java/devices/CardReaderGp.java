package devices;

/**
 * GP card reader on a serial port (settings from Readers.getDefComportParams): each line it sends
 * is one card number, handed on as its hex digits (see CardReader).
 */
public class CardReaderGp extends CardReader {
	public CardReaderGp() {
		super(Readers.READER_GP);
	}
}
