package library.api;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The customer's running totals for the month and the subsidised meals left per meal kind A to F.
 */
public class DataLimits{

    public Date lastTransactionMonth;
    public BigDecimal amountMonth;
    public BigDecimal limitAmountDay;
    public BigDecimal limitAmountMonth;
    public int limitA;
    public int limitB;
    public int limitC;
    public int limitD;
    public int limitE;
    public int limitF;

}
