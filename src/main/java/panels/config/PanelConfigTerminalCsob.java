package panels.config;

import devices.Terminal;
import devices.TerminalCsob;

import library.Nat;
import library.TngPrmTree;

import panels.terminal.TerminalHandlerKasa;

/**
 * Nastavenia platobného terminálu: sériový port. setData plní pole z parametrov terminálu, doSave
 * ich uloží; createTerminal z nich vytvorí terminál.
 */
public class PanelConfigTerminalCsob extends PanelConfigComPort {

	public PanelConfigTerminalCsob() {
		jbInit(Nat.x("Platobný terminál %1", TerminalCsob.NAME));
	}

	/** Terminal hlasi, tlaci a uklada svoje doklady cez TerminalHandlerKasa. */
	public static Terminal createTerminal(TngPrmTree params) {
		TerminalCsob terminal = new TerminalCsob(new TerminalHandlerKasa());
		terminal.setComPort(params.getString("ComPort"));
		return terminal;
	}
}
