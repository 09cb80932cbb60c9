package devices;

import java.io.File;

/**
 * Stand-in: the UPOS fiscal printer. Its protocol is not in the code, so this keeps the configured
 * port and works as the training module (FiskalTraining) with its own journal file
 * fiskal/upos.txt; nothing is sent to the printer (see FiskalComPort).
 */
public class FiskalUpos extends FiskalComPort {
	public static final String NAME = "UPOS";

	public FiskalUpos() {
		super(NAME, new File("fiskal", "upos.txt"));
	}
}
