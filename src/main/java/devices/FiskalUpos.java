package devices;

import java.io.File;

import library.Nat;

/**
 * Stand-in: the UPOS fiscal printer. Its protocol is not in the code, so this keeps the configured
 * port and works as the training module (FiskalTraining) with its own journal file
 * fiskal/upos.txt; nothing is sent to the printer.
 */
public class FiskalUpos extends FiskalTraining {
	public static final String NAME = "UPOS";

	private String comPort;

	public FiskalUpos() {
		super(NAME, new File("fiskal", "upos.txt"));
	}

	public void setComPort(String comPort) {
		this.comPort = comPort;
	}

	@Override
	public String getInfo() throws FiskalException {
		return super.getInfo() + Nat.x("Port: %1", comPort == null ? "" : comPort) + "\n";
	}
}
