package library;

/**
 * Chyba programu s textom pre pouzivatela. FiskalException a TngSqlException z nej dedia.
 */
public class TngException extends Exception {

	public TngException(String message) {
		super(message);
	}

	public TngException(String message, Throwable cause) {
		super(message, cause);
	}
}
