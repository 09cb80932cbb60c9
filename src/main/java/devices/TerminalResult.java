package devices;

import java.math.BigDecimal;

/**
 * Outcome of one payment terminal job. success stays false unless the job succeeds; info carries
 * a note on the last transaction; operator and customer are the seller's and the customer's copy
 * of the receipt, autrCode the authorisation code and price the amount the terminal charged.
 */
public class TerminalResult {
	public boolean success;
	public String info;
	public String operator;
	public String customer;
	public String autrCode;
	public BigDecimal price;
}
