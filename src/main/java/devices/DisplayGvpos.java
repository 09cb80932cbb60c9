package devices;

import library.Nat;

/**
 * GVPOS customer display (2 x 20 characters) on a serial port; see Display for what it is sent.
 */
public class DisplayGvpos extends Display {
	@Override
	protected String getName() {
		return Nat.x("Zákaznícky displej %1", "GVPOS");
	}
}
