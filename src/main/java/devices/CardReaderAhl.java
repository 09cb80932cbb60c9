package devices;

/**
 * AHL card reader on a serial port (settings from Readers.getDefComportParams): each line it sends
 * is one card number, handed on as its hex digits (see CardReader).
 */
public class CardReaderAhl extends CardReader {
	public CardReaderAhl() {
		super(Readers.READER_AHL);
	}
}
