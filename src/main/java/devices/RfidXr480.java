package devices;

import library.Nat;

/**
 * Stand-in: Motorola XR480 RFID reader on the network. Its protocol is not in the code, so this
 * only keeps the configured host and the open state; it reads no tags.
 */
public class RfidXr480 {
	private String host;
	private boolean opened;

	public void setHost(String host) {
		this.host = host;
	}

	public boolean isOpened() {
		return opened;
	}

	public void open() throws Exception {
		if (host == null || host.trim().length() == 0) throw new Exception(Nat.x("Nezadaný host RFID skenera"));
		opened = true;
	}

	public void close() {
		opened = false;
	}
}
