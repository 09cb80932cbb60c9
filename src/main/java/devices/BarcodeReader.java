package devices;

import library.Nat;

/**
 * Barcode scanner on a serial port: each line it sends is one barcode.
 */
public class BarcodeReader extends Reader {
	@Override
	protected String getName() {
		return Nat.x("Skener čiarového kódu");
	}

	@Override
	protected String getDefParams() {
		return "9600,N,8,1";
	}

	@Override
	protected int getType() {
		return TYPE_BARCODE;
	}
}
