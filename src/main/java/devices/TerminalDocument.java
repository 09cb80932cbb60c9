/*
 * Mutable record of public fields with no behavior; each field starts at its Java default of null
 * or false.
 */
package devices;

import java.util.Date;

public class TerminalDocument {
	public Date datetime;
	public String operation;
	public boolean seller;
	public String ac;
	public String error;
	public String body;
	public String kasa;
	public String cashier;
	public boolean exported;
}
