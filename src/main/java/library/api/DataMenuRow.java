package library.api;

import java.math.BigDecimal;

/**
 * One row of a meal's menu: its place (pxCode, number) and the dish offered there with the
 * portions that remain.
 */
public class DataMenuRow{

    public String pxCode;
    public String pxName;
    public boolean pxRequired;
    public int number;
    public String code;
    public String name;
    public String description;
    public String allergens;
    public BigDecimal priceFull;
    public BigDecimal priceSubvenced;
    public int remains;

}
