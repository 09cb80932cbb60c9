package devices;

import java.io.File;

/**
 * Stand-in: the eFox fiscal printer. Its protocol is not in the code, so this keeps the configured
 * port and works as the training module (FiskalTraining) with its own journal file
 * fiskal/efox.txt; nothing is sent to the printer (see FiskalComPort).
 */
public class FiskalEfox extends FiskalComPort {
	public static final String NAME = "eFox";

	public FiskalEfox() {
		super(NAME, new File("fiskal", "efox.txt"));
	}
}
