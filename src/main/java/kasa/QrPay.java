package kasa;

/**
 * QR platba na doklade: typ kodu (A PAY by square, B QR platba CZ) a jeho text.
 */
public class QrPay
{
	/** null, ak nie je bankovy ucet. */
	public String type;
	/** Text QR kodu, null ak sa nepodarilo vytvorit. */
	public String data;
}
