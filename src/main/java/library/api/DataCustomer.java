package library.api;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A canteen customer found by card or personal id. When invalid is set (CARD UNKNOWN,
 * CARD UNATTACHED, CARD LOCKED, PID UNKNOWN) only card and pid are filled.
 */
public class DataCustomer{

    public String invalid;
    public String card;
    public String pid;
    public String name;
    public String department;
    public String departmentName;
    public String publicMsg;
    public String accountType;
    public Date validFrom;
    public Date validTo;
    public String censkupFull;
    public String censkupSubvence;
    public String censkupSale;
    public BigDecimal limitAmountDay;
    public BigDecimal limitAmountMonth;
    public int limitCountSubvenceDay;
    public int limitCountSubvenceMonth;
    public DataLimits limits;

}
