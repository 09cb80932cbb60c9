package devices;

/**
 * Stand-in: Printec payment terminal. Its protocol is not in the code either, so it answers like the
 * TerminalAxa stand-in, from the amounts and documents it is given.
 */
public class TerminalPrintec extends TerminalAxa {
	public static final String NAME = "Printec";

	public TerminalPrintec(TerminalHandler handler) {
		super(NAME, handler);
	}
}
