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

    /**
     * The subsidised meals left for meal kind px ('A' to 'F'); any other kind has none left.
     */
    public int getLimitPx(char px){
        switch (px){
            case 'A': return limitA;
            case 'B': return limitB;
            case 'C': return limitC;
            case 'D': return limitD;
            case 'E': return limitE;
            case 'F': return limitF;
            default: return 0;
        }
    }

}
