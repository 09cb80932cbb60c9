package devices;

/**
 * KABA card reader on a serial port (settings from Readers.getDefComportParams): each line it sends
 * is one card number, handed on as its hex digits (see CardReader).
 */
public class CardReaderKaba extends CardReader {
	public CardReaderKaba() {
		super(Readers.READER_KABA);
	}
}
