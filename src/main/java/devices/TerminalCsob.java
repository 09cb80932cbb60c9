package devices;

/**
 * Stand-in: ČSOB payment terminal. Its protocol is not in the code either, so it answers like the
 * TerminalAxa stand-in, from the amounts and documents it is given.
 */
public class TerminalCsob extends TerminalAxa {
	public static final String NAME = "ČSOB";

	public TerminalCsob(TerminalHandler handler) {
		super(NAME, handler);
	}
}
