/*
 * Holds one reply row as lower-cased names mapped to text, and converts that text on demand to
 * numbers, integers and dates. The static format methods produce the same forms, so a value
 * formatted here parses back. The package-private parse methods are also used by JsonResultImport
 * and take the item name only for the error message. The CanNull getters give null for a missing
 * name or a stored null, and for numbers and dates also for empty text. The NotNull getters throw
 * on a missing name or a stored null.
 */
package library.api;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import library.Nat;

/**
 * One row of a reply: named text values, read typed. Names are compared in lower case, and a
 * missing name reads as null. The text forms are those of the central service: date-time
 * "2019-07-05T05:27:00.000Z", date only "16.01.2019", numbers "2.15", booleans "true"/"false".
 */
public class Values{

    /**
     * XXX prints a zero offset as "Z", so epoch 0 formats as "1970-01-01T00:00:00.000Z"; SSS keeps
     * the milliseconds.
     */
    private static final DateTimeFormatter FMT_DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    private static final DateTimeFormatter FMT_DATEONLY = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /**
     * Insertion order is kept, so toString lists the columns as they arrived; a second setStr of
     * the same name, in any case, replaces the first value in place.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    public Values(){
    }

    public void setStr(String name, String value){
        values.put(name.toLowerCase(), value);
    }

    public String getStrCanNull(String name){
        return values.get(name.toLowerCase());
    }

    public String getStrNotNull(String name) throws Exception{
        return notNull(name, getStrCanNull(name));
    }

    public BigDecimal getNumberCanNull(String name) throws Exception{
        return parseNumber(name, getStrCanNull(name));
    }

    public BigDecimal getNumberNotNull(String name) throws Exception{
        return parseNumber(name, getStrNotNull(name));
    }

    /**
     * Empty text fails here with the not-an-integer message, whereas the number getters give null
     * for it.
     */
    public int getIntNotNull(String name) throws Exception{
        return parseInt(name, getStrNotNull(name));
    }

    public Date getDateTimeCanNull(String name) throws Exception{
        return parseDateTime(name, getStrCanNull(name));
    }

    public Date getDateTimeNotNull(String name) throws Exception{
        return parseDateTime(name, getStrNotNull(name));
    }

    public Date getDateOnlyCanNull(String name) throws Exception{
        return parseDateOnly(name, getStrCanNull(name));
    }

    public Date getDateOnlyNotNull(String name) throws Exception{
        return parseDateOnly(name, getStrNotNull(name));
    }

    @Override
    public String toString(){
        return values.toString();
    }

    //--FORMATY--------------------------------------------------------------------

    /**
     * The instant in UTC, e.g. "2019-07-05T05:27:00.000Z". Null gives null. Read through getTime,
     * so a java.sql.Date or Time from JDBC works too.
     */
    public static String formatDateTime(Date date){
        if (date == null){ return null; }
        return FMT_DATETIME.format(Instant.ofEpochMilli(date.getTime()).atOffset(ZoneOffset.UTC));
    }

    /**
     * The local calendar day, e.g. "16.01.2019". Null gives null.
     */
    public static String formatDateOnly(Date date){
        // Uses the JVM's default zone, the same one parseDateOnly uses, so a day formatted here
        // and parsed back gives the same local midnight.
        if (date == null){ return null; }
        return FMT_DATEONLY.format(Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate());
    }

    public static String formatBoolean(boolean value){
        return value ? "true" : "false";
    }

    //--PARSOVANIE (spolocne aj pre XmlNode)----------------------------------------

    static String notNull(String name, String value) throws Exception{
        if (value == null){
            throw new Exception(Nat.x("Chýba povinná hodnota %1", name));
        }
        return value;
    }

    static BigDecimal parseNumber(String name, String value) throws Exception{
        if (value == null || value.isEmpty()){ return null; }
        try{
            return new BigDecimal(value.trim());
        }catch(NumberFormatException ex){
            throw new Exception(Nat.x("Hodnota %1 položky %2 nie je číslo", value, name));
        }
    }

    static int parseInt(String name, String value) throws Exception{
        try{
            return Integer.parseInt(value.trim());
        }catch(NumberFormatException ex){
            throw new Exception(Nat.x("Hodnota %1 položky %2 nie je celé číslo", value, name));
        }
    }

    static long parseLong(String name, String value) throws Exception{
        try{
            return Long.parseLong(value.trim());
        }catch(NumberFormatException ex){
            throw new Exception(Nat.x("Hodnota %1 položky %2 nie je celé číslo", value, name));
        }
    }

    static boolean parseBoolean(String name, String value) throws Exception{
        String v = value.trim();
        // Besides true and false in any case, "1" and "0" are accepted.
        if ("true".equalsIgnoreCase(v) || "1".equals(v)){ return true; }
        if ("false".equalsIgnoreCase(v) || "0".equals(v)){ return false; }
        throw new Exception(Nat.x("Hodnota %1 položky %2 nie je áno/nie", value, name));
    }

    /**
     * Takes "2019-07-05T05:27:00.000Z" (any offset), a local "2019-07-05T05:27:00" or
     * "2019-07-05 05:27:00", or a bare day in either date-only form (then its midnight).
     */
    static Date parseDateTime(String name, String value) throws Exception{
        if (value == null || value.isEmpty()){ return null; }
        String v = value.trim();
        try{
            // Ten characters or fewer can hold no time, as in "16.01.2019" or "2019-07-05", so the
            // day-only parser takes them. parseDateOnly sends only longer text back here, so the
            // two never loop.
            if (v.length() <= 10){
                return parseDateOnly(name, v);
            }
            v = v.replace(' ', 'T');
            // The date part has hyphens only at positions 4 and 7, so a '+' or '-' after position
            // 10 can only start an offset. "2019-07-05T05:27:00-02:00" goes to OffsetDateTime,
            // while "2019-07-05 05:27:00" becomes "2019-07-05T05:27:00" and is read in the default
            // zone.
            if (v.endsWith("Z") || v.lastIndexOf('+') > 10 || v.lastIndexOf('-') > 10){
                return Date.from(OffsetDateTime.parse(v).toInstant());
            }
            return Date.from(LocalDateTime.parse(v).atZone(ZoneId.systemDefault()).toInstant());
        }catch(RuntimeException ex){
            throw new Exception(Nat.x("Hodnota %1 položky %2 nie je dátum a čas", value, name));
        }
    }

    /**
     * Takes "16.01.2019" or "2019-01-16" as the local midnight of that day. A date-time is cut to
     * its local day.
     */
    static Date parseDateOnly(String name, String value) throws Exception{
        if (value == null || value.isEmpty()){ return null; }
        String v = value.trim();
        LocalDate day;
        try{
            if (v.length() > 10){
                // A failure here carries the date-time message, because parseDateTime throws a
                // checked Exception that the catch below does not take.
                Instant instant = parseDateTime(name, v).toInstant();
                day = instant.atZone(ZoneId.systemDefault()).toLocalDate();
            } else if (v.indexOf('.') > 0){
                day = LocalDate.parse(v, FMT_DATEONLY);
            } else {
                day = LocalDate.parse(v);
            }
        }catch(RuntimeException ex){
            throw new Exception(Nat.x("Hodnota %1 položky %2 nie je dátum", value, name));
        }
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

}
