package devices;

import library.Nat;

/**
 * Card reader on a serial port (settings from Readers.getDefComportParams for its reader name):
 * each line it sends is one card number, handed on as its hex digits.
 */
public abstract class CardReader extends Reader {
	private final String reader;

	/** reader is the reader's name in Readers, e.g. Readers.READER_AHL. */
	protected CardReader(String reader) {
		this.reader = reader;
	}

	@Override
	protected String getName() {
		return Nat.x("Skener kariet %1", reader);
	}

	@Override
	protected String getDefParams() {
		return Readers.getDefComportParams(reader);
	}

	@Override
	protected int getType() {
		return TYPE_CARD;
	}

	@Override
	protected String convertCode(String line) {
		return hexDigits(line);
	}
}
