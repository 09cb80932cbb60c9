package panels.config;

import devices.Terminal;
import devices.TerminalPrintec;

import library.Nat;
import library.TngPrmTree;

import panels.terminal.TerminalHandlerKasa;

/**
 * Nastavenia platobného terminálu: sériový port. setData plní pole z parametrov terminálu, doSave
 * ich uloží; createTerminal z nich vytvorí terminál.
 */
public class PanelConfigTerminalPrintec extends PanelConfigComPort {

	public PanelConfigTerminalPrintec() {
		jbInit(Nat.x("Platobný terminál %1", TerminalPrintec.NAME));
	}

	/** Terminal hlasi, tlaci a uklada svoje doklady cez TerminalHandlerKasa. */
	public static Terminal createTerminal(TngPrmTree params) {
		TerminalPrintec terminal = new TerminalPrintec(new TerminalHandlerKasa());
		terminal.setComPort(params.getString("ComPort"));
		return terminal;
	}
}
