package devices;

import java.io.File;

import library.Nat;

/**
 * Stand-in: the eFox fiscal printer. Its protocol is not in the code, so this keeps the configured
 * port and works as the training module (FiskalTraining) with its own journal file
 * fiskal/efox.txt; nothing is sent to the printer.
 */
public class FiskalEfox extends FiskalTraining {
	public static final String NAME = "eFox";

	private String comPort;

	public FiskalEfox() {
		super(NAME, new File("fiskal", "efox.txt"));
	}

	public void setComPort(String comPort) {
		this.comPort = comPort;
	}

	@Override
	public String getInfo() throws FiskalException {
		return super.getInfo() + Nat.x("Port: %1", comPort == null ? "" : comPort) + "\n";
	}
}
