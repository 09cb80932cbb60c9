package kasa;

/**
 * QR platba na doklade: typ kodu (A PAY by square, B QR platba CZ) a jeho text.
 */
public class QrPay
{
	public static final String TYPE_PAY_BY_SQUARE="A";
	public static final String TYPE_QR_PLATBA="B";

	/** null, ak nie je bankovy ucet. */
	public String type;
	/** Text QR kodu, null ak sa nepodarilo vytvorit. */
	public String data;
}
