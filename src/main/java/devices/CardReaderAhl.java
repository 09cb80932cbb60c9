package devices;

import library.Nat;

/**
 * AHL card reader on a serial port (settings from Readers.getDefComportParams): each line it sends
 * is one card number, handed on as its hex digits.
 */
public class CardReaderAhl extends Reader {
	@Override
	protected String getName() {
		return Nat.x("Skener kariet %1", Readers.READER_AHL);
	}

	@Override
	protected String getDefParams() {
		return Readers.getDefComportParams(Readers.READER_AHL);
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
