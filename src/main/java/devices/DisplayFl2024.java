package devices;

import library.Nat;

/**
 * FL-2024MW customer display (2 x 20 characters) on a serial port; see Display for what it is sent.
 */
public class DisplayFl2024 extends Display {
	@Override
	protected String getName() {
		return Nat.x("Zákaznícky displej %1", "FL-2024MW");
	}
}
