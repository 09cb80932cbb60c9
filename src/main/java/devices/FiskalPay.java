package devices;

import java.math.BigDecimal;

/**
 * One payment of a fiscal document, as the fiscal module prints it: its name and amount.
 */
public interface FiskalPay {
	String getName();

	BigDecimal getSuma();
}
