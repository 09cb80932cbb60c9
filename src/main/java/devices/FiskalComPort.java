package devices;

import java.io.File;

import library.Nat;

/**
 * Stand-in: base of the fiscal printers on a serial port whose protocol is not in the code
 * (EasyPOS, eFox, UPOS, Czech FP). It keeps the configured port and works as the training module
 * (FiskalTraining) with the printer's own journal file; nothing is sent to the printer.
 */
public abstract class FiskalComPort extends FiskalTraining {
	private String comPort;

	protected FiskalComPort(String name, File journal) {
		super(name, journal);
	}

	public void setComPort(String comPort) {
		this.comPort = comPort;
	}

	@Override
	public String getInfo() throws FiskalException {
		return super.getInfo() + Nat.x("Port: %1", comPort == null ? "" : comPort) + "\n";
	}
}
