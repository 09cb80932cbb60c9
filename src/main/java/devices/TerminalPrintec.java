package devices;

/**
 * Stand-in: Printec payment terminal. Its protocol is not in the code either, so it answers like the
 * TerminalAxa stand-in, from the amounts and documents it is given. It is the stand-in of a terminal
 * that pays postal orders and tests the AVAS service, and so has no last-transaction status and no
 * update (ToolsPanelPayTerminal offers one of each pair).
 */
public class TerminalPrintec extends TerminalAxa {
	public static final String NAME = "Printec";

	public TerminalPrintec(TerminalHandler handler) {
		super(NAME, handler);
	}

	@Override
	public boolean canPayCheque() {
		return true;
	}

	@Override
	public boolean canLastTransaction() {
		return false;
	}

	@Override
	public boolean canActualize() {
		return false;
	}
}
