package devices;

import library.Nat;

/**
 * ED-2500 customer display (2 x 20 characters) on a serial port; see Display for what it is sent.
 */
public class DisplayEd2500 extends Display {
	@Override
	protected String getName() {
		return Nat.x("Zákaznícky displej %1", "ED-2500");
	}
}
