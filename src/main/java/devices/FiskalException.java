/*
 * Signals a fiscal-module failure with a message, an optional cause and an int error code, which
 * stays 0 unless the two-argument constructor sets it.
 */
package devices;

import library.Nat;
import library.TngException;

public class FiskalException extends TngException {
    private int errorCode = 0;

    public FiskalException(String msg) {
        super(msg);
    }

    public FiskalException(String msg, int errorCode) {
        super(msg);
        this.errorCode = errorCode;
    }

    /**
     * Wraps a communication cause under one fixed message; the error code stays 0.
     */
    public FiskalException(Throwable e) {
        super(Nat.x("Došlo k chybe pri komunikácii s fiškálnym modulom"), e);
    }

    public FiskalException(String msg, Throwable e) {
        super(msg, e);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
