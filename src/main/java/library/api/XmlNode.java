package library.api;

import java.math.BigDecimal;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import library.Nat;

/**
 * One parsed element of a reply: its local name (a namespace prefix such as conn: is dropped), its
 * text and its child elements. The typed getters read the text of the one child of the given name;
 * a missing child reads as null, two children of the same name throw.
 */
public class XmlNode{

    private final String name;
    private final List<XmlNode> children = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();

    public XmlNode(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    /**
     * The element's own text as sent, or null when it has none (an empty element).
     */
    private String getText(){
        return text.length() == 0 ? null : text.toString();
    }

    void appendText(String h){
        text.append(h);
    }

    void addChild(XmlNode child){
        children.add(child);
    }

    public List<XmlNode> getChildren(){
        return Collections.unmodifiableList(children);
    }

    public boolean noneChildren(){
        return children.isEmpty();
    }

    private XmlNode getChildAloneOrNull(String childName) throws Exception{
        XmlNode found = null;
        for (XmlNode child: children){
            if (childName.equals(child.name)){
                if (found != null){
                    throw new Exception(Nat.x("Element %1 obsahuje viac elementov %2", name, childName));
                }
                found = child;
            }
        }
        return found;
    }

    public XmlNode getChildAloneOrException(String childName) throws Exception{
        XmlNode child = getChildAloneOrNull(childName);
        if (child == null){
            throw new Exception(Nat.x("Element %1 neobsahuje element %2", name, childName));
        }
        return child;
    }

    public String getStrCanNull(String childName) throws Exception{
        XmlNode child = getChildAloneOrNull(childName);
        return child == null ? null : child.getText();
    }

    public String getStrNotNull(String childName) throws Exception{
        return Values.notNull(childName, getStrCanNull(childName));
    }

    public BigDecimal getNumberCanNull(String childName) throws Exception{
        return Values.parseNumber(childName, getStrCanNull(childName));
    }

    public BigDecimal getNumberNotNull(String childName) throws Exception{
        return Values.parseNumber(childName, getStrNotNull(childName));
    }

    public int getIntNotNull(String childName) throws Exception{
        return Values.parseInt(childName, getStrNotNull(childName));
    }

    public long getLong(String childName, long defaultValue) throws Exception{
        String h = getStrCanNull(childName);
        return h == null ? defaultValue : Values.parseLong(childName, h);
    }

    public boolean getBooleanNotNull(String childName) throws Exception{
        return Values.parseBoolean(childName, getStrNotNull(childName));
    }

    public Date getDateTimeCanNull(String childName) throws Exception{
        return Values.parseDateTime(childName, getStrCanNull(childName));
    }

    public Date getDateTimeNotNull(String childName) throws Exception{
        return Values.parseDateTime(childName, getStrNotNull(childName));
    }

    public Date getDateOnlyCanNull(String childName) throws Exception{
        return Values.parseDateOnly(childName, getStrCanNull(childName));
    }

    public Date getDateOnlyNotNull(String childName) throws Exception{
        return Values.parseDateOnly(childName, getStrNotNull(childName));
    }

    /**
     * The element's children as one row, each child's name with its text.
     */
    public Values toValues(){
        Values values = new Values();
        for (XmlNode child: children){
            values.setStr(child.name, child.getText());
        }
        return values;
    }

    /**
     * The text form of a JDBC value for an XML element: numbers plain (1E+2 as 100), dates and
     * timestamps as Values.formatDateTime, CLOBs as their whole text.
     */
    public static String valueToString(Object value) throws Exception{
        if (value == null){ return null; }
        if (value instanceof BigDecimal){ return ((BigDecimal)value).toPlainString(); }
        if (value instanceof Date){ return Values.formatDateTime((Date)value); }
        if (value instanceof Boolean){ return Values.formatBoolean((Boolean)value); }
        if (value instanceof Clob){
            Clob clob = (Clob)value;
            return clob.getSubString(1, (int)clob.length());
        }
        return value.toString();
    }

}
