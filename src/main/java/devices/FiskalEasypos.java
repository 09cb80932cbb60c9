package devices;

import java.io.File;

import library.Nat;

/**
 * Stand-in: the EasyPOS fiscal printer. Its protocol is not in the code, so this keeps the configured
 * port and works as the training module (FiskalTraining) with its own journal file
 * fiskal/easypos.txt; nothing is sent to the printer.
 */
public class FiskalEasypos extends FiskalTraining {
	public static final String NAME = "EasyPOS";

	private String comPort;

	public FiskalEasypos() {
		super(NAME, new File("fiskal", "easypos.txt"));
	}

	public void setComPort(String comPort) {
		this.comPort = comPort;
	}

	@Override
	public String getInfo() throws FiskalException {
		return super.getInfo() + Nat.x("Port: %1", comPort == null ? "" : comPort) + "\n";
	}
}
