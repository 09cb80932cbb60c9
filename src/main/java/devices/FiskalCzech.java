package devices;

import java.io.File;

/**
 * Stand-in: the Czech FP fiscal printer. Its protocol is not in the code, so this keeps the configured
 * port and works as the training module (FiskalTraining) with its own journal file
 * fiskal/czech.txt; nothing is sent to the printer (see FiskalComPort).
 */
public class FiskalCzech extends FiskalComPort {
	public static final String NAME = "Czech FP";

	public FiskalCzech() {
		super(NAME, new File("fiskal", "czech.txt"));
	}
}
