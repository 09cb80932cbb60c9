package devices;

import library.Nat;

/**
 * DSP-800 customer display (2 x 20 characters) on a serial port; see Display for what it is sent.
 */
public class DisplayDsp800 extends Display {
	@Override
	protected String getName() {
		return Nat.x("Zákaznícky displej %1", "DSP-800");
	}
}
