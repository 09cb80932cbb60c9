package devices;

import library.Nat;

/**
 * TSS RFID reader on a serial port, opened by Readers as reader "TSS": each line it sends is one
 * tag, handed on as its hex digits. The port must carry its settings (Readers has no defaults for
 * it).
 */
public class RfidTss extends Reader {
	@Override
	protected String getName() {
		return Nat.x("RFID skener %1", Readers.READER_TSS);
	}

	@Override
	protected String getDefParams() {
		return null;
	}

	@Override
	protected int getType() {
		return TYPE_RFID;
	}

	@Override
	protected String convertCode(String line) {
		return hexDigits(line);
	}
}
