package library.api;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Named SQL scripts on the central service. The parameters name and folder pick the script, every
 * other key is one of its arguments. A select answers with a rowset (one row element per row, one
 * child per non-null column, lower-case names); an exec answers with resultCount.
 */
public final class ApiSql{

    private static final String SERVICE_SELECT = "tangram/sql/select";
    private static final String SERVICE_EXEC = "tangram/sql/exec";

    private ApiSql(){
    }

    /**
     * Runs a script that changes data and returns the number of rows it changed.
     */
    public static int execSql(Api api, HashMap<String, String> parameters) throws Exception{
        XmlNode xmlroot = api.getXmlNodeMethodGet(SERVICE_EXEC, parameters);
        XmlNode xmlresult = xmlroot.getChildAloneOrException("resultCount");
        return xmlresult.getIntNotNull("count");
    }

    /**
     * Passes each row in order to the callback and returns the number of rows. An exception of the
     * callback stops the remaining rows and is thrown on.
     */
    public static int select(Api api, HashMap<String, String> parameters, RecordProcess process) throws Exception{
        List<Values> rows = selectRows(api, parameters);
        for (int i = 0; i < rows.size(); i++){
            process.process(rows.size(), i, rows.get(i));
        }
        return rows.size();
    }

    /**
     * The first row, or null when the script returns none. Further rows are ignored, so the
     * caller's order parameter decides which row that is.
     */
    public static Values selectOneRow(Api api, HashMap<String, String> parameters) throws Exception{
        List<Values> rows = selectRows(api, parameters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<Values> selectRows(Api api, HashMap<String, String> parameters) throws Exception{
        XmlNode xmlroot = api.getXmlNodeMethodGet(SERVICE_SELECT, parameters);
        List<Values> rows = new ArrayList<>();
        if (xmlroot.noneChildren()){
            return rows;
        }
        XmlNode xmlrowset = xmlroot.getChildAloneOrException("rowset");
        for (XmlNode xmlrow: xmlrowset.getChildren()){
            if ("row".equals(xmlrow.getName())){
                rows.add(xmlrow.toValues());
            }
        }
        return rows;
    }

    /**
     * A day as a script argument, e.g. "16.01.2019" (the scripts read it with
     * TO_DATE(:day,'DD.MM.YYYY')). Null gives an empty argument, which the service binds as NULL.
     */
    public static String getDateOnlyForScript(Date date){
        return date == null ? "" : Values.formatDateOnly(date);
    }

    /**
     * A number as a script argument, plain ("1.5", never "1.5E+3"). Null gives an empty argument,
     * which the service binds as NULL.
     */
    public static String getNumForScript(BigDecimal number){
        return number == null ? "" : number.toPlainString();
    }

}
