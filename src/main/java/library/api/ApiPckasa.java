/*
 * Sends local cash-register data to the server. Three calls only pass a name and folder plus
 * values to ApiSql.execSql. The export calls read one record by xx (and, for a document, its child
 * rows) from the local TngConnection and stream it as XML into memory. They POST that XML to the
 * server and then require the reply's xx to equal the one sent. Column names come from result set
 * metadata through getColumns, which blanks omitted columns, and writeRecord writes one element
 * per remaining non-null value.
 */
package library.api;

import java.io.ByteArrayOutputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.stream.XMLStreamWriter;

import library.Nat;
import library.TngConnection;

public class ApiPckasa {

    /**
     * name and folder select the server operation, and the remaining entries are its arguments.
     */
    public static void confirmUhradaDl(Api api, String sklxx, String kasaxx, String country) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("name", "skldoc_confirm");
        parameters.put("folder", "pckasa");
        parameters.put("sklxx", sklxx);
        parameters.put("kasaxx", kasaxx);
        parameters.put("country", country);
        ApiSql.execSql(api, parameters);
    }

    public static void stornoUhradaDl(Api api, String sklxx) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("name", "skldoc_storno");
        parameters.put("folder", "pckasa");
        parameters.put("sklxx", sklxx);
        ApiSql.execSql(api, parameters);
    }

    /**
     * The reader argument is sent under the key readUser.
     */
    public static void confirmAppeal(Api api, String id, String reader) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("name", "appeal_confirm");
        parameters.put("folder", "pckasa");
        parameters.put("id", id);
        parameters.put("readUser", reader);
        ApiSql.execSql(api, parameters);
    }

    /**
     * The whole document is built in memory before posting. A reply xx that differs from the one
     * sent, including a missing one, throws, so a completed call means the server acknowledged
     * this exact record.
     */
    public static void exportDoklad(Api api, TngConnection connection, String xx) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        XMLStreamWriter xml = XmlUtils.xmlStart(data);
        writeDokladToXml(xml, connection, xx);
        XmlUtils.xmlEnd(xml);
        XmlNode xmlroot = api.getXmlNodeMethodPost("tangram/eos/create.pckasa", data.toByteArray());
        XmlNode xmlresult = xmlroot.getChildAloneOrException("resultXx");
        String actualXx = xmlresult.getStrCanNull("xx");
        if (!xx.equals(actualXx)){
            throw new Exception(Nat.nox("Unexpected XX %1", actualXx));
        }
    }

    /**
     * Same build, post and echo check as exportDoklad, for a single pckasalog row.
     */
    public static void exportPckasaLog(Api api, TngConnection connection, String xx) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        XMLStreamWriter xml = XmlUtils.xmlStart(data);
        writePckasalogToXml(xml, connection, xx);
        XmlUtils.xmlEnd(xml);
        XmlNode xmlroot = api.getXmlNodeMethodPost("tangram/eos/create.pckasalog", data.toByteArray());
        XmlNode xmlresult = xmlroot.getChildAloneOrException("resultXx");
        String actualXx = xmlresult.getStrCanNull("xx");
        if (!xx.equals(actualXx)){
            throw new Exception(Nat.nox("Unexpected XX %1", actualXx));
        }
    }

    /**
     * Same pattern for a single pckasaterminal row.
     */
    public static void exportPckasaTerminal(Api api, TngConnection connection, String xx) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        XMLStreamWriter xml = XmlUtils.xmlStart(data);
        writePckasaTerminalToXml(xml, connection, xx);
        XmlUtils.xmlEnd(xml);
        XmlNode xmlroot = api.getXmlNodeMethodPost("tangram/eos/create.pckasaterminal", data.toByteArray());
        XmlNode xmlresult = xmlroot.getChildAloneOrException("resultXx");
        String actualXx = xmlresult.getStrCanNull("xx");
        if (!xx.equals(actualXx)){
            throw new Exception(Nat.nox("Unexpected XX %1", actualXx));
        }
    }

    //zdvoji apostrofy, aby hodnota nemohla ukoncit SQL retazec
    private static String sqlText(String value){
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The header row from pckasadokh is required and written first. The rows, vats and pays groups
     * come from tables keyed by xh = xx. The header must be fully written before st is handed to
     * the next query, because rs belongs to that statement. xh and xc are dropped from child rows,
     * and each group whose query returns nothing is left out of the XML.
     */
    private static void writeDokladToXml(XMLStreamWriter xml, TngConnection connection, String xx) throws Exception {
        Statement st = null;
        try{
            st = connection.execStatement("SELECT * FROM pckasadokh WHERE xx='" + sqlText(xx) + "'");
            ResultSet rs = st.getResultSet();
            if (!rs.next()){ throw new Exception(Nat.nox("Record %1 not exists", xx)); }
            xml.writeStartElement("pckasa");
            String[] columns = getColumns(rs, "xc");
            writeRecord(xml, rs, columns);
            st = connection.execStatement(st, "SELECT * FROM pckasadokr WHERE xh='" + sqlText(xx) + "'");
            rs = st.getResultSet();
            columns = getColumns(rs, "xh", "xc");
            writeRecords(xml, rs, "rows", "row", columns);
            st = connection.execStatement(st, "SELECT * FROM pckasadokd WHERE xh='" + sqlText(xx) + "'");
            rs = st.getResultSet();
            columns = getColumns(rs, "xh", "xc");
            writeRecords(xml, rs, "vats", "vat", columns);
            st = connection.execStatement(st, "SELECT * FROM pckasadokp WHERE xh='" + sqlText(xx) + "'");
            rs = st.getResultSet();
            columns = getColumns(rs, "xh", "xc");
            writeRecords(xml, rs, "pays", "pay", columns);
            xml.writeEndElement();
        }finally{
            // Closes the last statement in use whether the export succeeded or threw.
            connection.close(st);
        }
    }

    /**
     * Writes one pckasalog row under its own element, omitting the prijate column. A missing
     * record throws before any XML is written.
     */
    private static void writePckasalogToXml(XMLStreamWriter xml, TngConnection connection, String xx) throws Exception {
        Statement st = null;
        try{
            st = connection.execStatement("SELECT * FROM pckasalog WHERE xx='" + sqlText(xx) + "'");
            ResultSet rs = st.getResultSet();
            if (!rs.next()){ throw new Exception(Nat.nox("Record %1 not exists", xx)); }
            xml.writeStartElement("pckasalog");
            String[] columns = getColumns(rs, "prijate");
            writeRecord(xml, rs, columns);
            xml.writeEndElement();
        }finally{
            connection.close(st);
        }
    }

    /**
     * Writes one pckasaterminal row under its own element, omitting the prijate column, with the
     * same missing-record check.
     */
    private static void writePckasaTerminalToXml(XMLStreamWriter xml, TngConnection connection, String xx) throws Exception {
        Statement st = null;
        try{
            st = connection.execStatement("SELECT * FROM pckasaterminal WHERE xx='" + sqlText(xx) + "'");
            ResultSet rs = st.getResultSet();
            if (!rs.next()){ throw new Exception(Nat.nox("Record %1 not exists", xx)); }
            xml.writeStartElement("pckasaterminal");
            String[] columns = getColumns(rs, "prijate");
            writeRecord(xml, rs, columns);
            xml.writeEndElement();
        }finally{
            connection.close(st);
        }
    }

    /**
     * The first next() decides whether the wrapper is written at all, so an empty result adds no
     * element. Each loop pass writes the current row and then advances.
     */
    private static void writeRecords(XMLStreamWriter xml, ResultSet rs, String elementRecords, String elementRecord, String[] columns) throws Exception{
        boolean next = rs.next();
        if (!next){ return; }
        xml.writeStartElement(elementRecords);
        while (next) {
            xml.writeStartElement(elementRecord);
            writeRecord(xml, rs, columns);
            xml.writeEndElement();
            next = rs.next();
        }
        xml.writeEndElement();
    }

    /**
     * columns is aligned with the result set, so index i maps to JDBC column i + 1, which is
     * 1-based. Omitted columns (null names) and SQL NULL values produce no element, so the
     * receiver sees absence rather than an empty value.
     */
    private static void writeRecord(XMLStreamWriter xml, ResultSet rs, String[] columns) throws Exception{
        Object value;
        for (int i = 0; i < columns.length; i++){
            if (columns[i] == null){ continue; }
            value = rs.getObject(i + 1);
            if (value != null){
                xml.writeStartElement(columns[i]);
                xml.writeCharacters(XmlNode.valueToString(value));
                xml.writeEndElement();
            }
        }
    }

    /**
     * Names are lower-cased before comparison, so the omit names must be given in lower case. For
     * example, a column reported as XC becomes xc, matches the omit xc, and leaves a null slot.
     * The array keeps one slot per column so positions stay aligned with the result set.
     */
    private static String[] getColumns(ResultSet rs, String... omits) throws Exception {
        ResultSetMetaData metaData = rs.getMetaData();
        int count = metaData.getColumnCount();
        String[] columns = new String[count];
        List listOmits = Arrays.asList(omits);
        for (int i = 0; i < count; i++){
            String name = metaData.getColumnName(i + 1).toLowerCase();
            if (!listOmits.contains(name)){
                columns[i] = name;
            }
        }
        return columns;
    }

    //--------------------------------------------------------------------------

    public static void updateKarta(Api api, TngConnection connection, String xx) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        XMLStreamWriter xml = XmlUtils.xmlStart(data);
        writeKartaToXml(xml, connection, xx);
        XmlUtils.xmlEnd(xml);
        XmlNode xmlroot = api.getXmlNodeMethodPost("tangram/eos/update.karta", data.toByteArray());
        XmlNode xmlresult = xmlroot.getChildAloneOrException("resultXx");
        String actualXx = xmlresult.getStrCanNull("xx");
        if (!xx.equals(actualXx)){
            throw new Exception(Nat.nox("Unexpected XX %1", actualXx));
        }
    }

    /**
     * Writes the ecr_zak row under a karta element, leaving out xc, xid and xud. A missing record
     * throws before any XML is written.
     */
    private static void writeKartaToXml(XMLStreamWriter xml, TngConnection connection, String xx) throws Exception {
        Statement st = null;
        try{
            st = connection.execStatement("SELECT * FROM ecr_zak WHERE xx='" + sqlText(xx) + "'");
            ResultSet rs = st.getResultSet();
            if (!rs.next()){ throw new Exception(Nat.nox("Record %1 not exists", xx)); }
            xml.writeStartElement("karta");
            String[] columns = getColumns(rs, "xc", "xid", "xud");
            writeRecord(xml, rs, columns);
            xml.writeEndElement();
        }finally{
            connection.close(st);
        }
    }

}
