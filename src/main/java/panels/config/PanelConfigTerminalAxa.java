package panels.config;

import devices.Terminal;
import devices.TerminalAxa;

import library.Nat;
import library.TngPrmTree;

import panels.terminal.TerminalHandlerKasa;

/**
 * Nastavenia platobného terminálu: sériový port. setData plní pole z parametrov terminálu, doSave
 * ich uloží; createTerminal z nich vytvorí terminál.
 */
public class PanelConfigTerminalAxa extends PanelConfigComPort {

	public PanelConfigTerminalAxa() {
		jbInit(Nat.x("Platobný terminál %1", TerminalAxa.NAME));
	}

	/** Terminal hlasi, tlaci a uklada svoje doklady cez TerminalHandlerKasa. */
	public static Terminal createTerminal(TngPrmTree params) {
		TerminalAxa terminal = new TerminalAxa(new TerminalHandlerKasa());
		terminal.setComPort(params.getString("ComPort"));
		return terminal;
	}
}
