package library.api;

import java.util.Date;

/**
 * One meal (breakfast, lunch, ...) of a canteen day. The minutes count from midnight.
 */
public class DataMeal{

    public String code;
    public String name;
    public String notice;
    public Date date;
    public boolean actual;
    public boolean closed;
    public boolean finished;
    public int minutesStart;
    public int minutesEnd;
    public int minutesClose;
    public int dayClose;

}
