package devices;

import java.io.File;

/**
 * Stand-in: the EasyPOS fiscal printer. Its protocol is not in the code, so this keeps the configured
 * port and works as the training module (FiskalTraining) with its own journal file
 * fiskal/easypos.txt; nothing is sent to the printer (see FiskalComPort).
 */
public class FiskalEasypos extends FiskalComPort {
	public static final String NAME = "EasyPOS";

	public FiskalEasypos() {
		super(NAME, new File("fiskal", "easypos.txt"));
	}
}
