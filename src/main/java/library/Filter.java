/*
 * Builds fragments of SQL WHERE conditions as strings, using null to mean "no condition", so one
 * builder's result can be passed straight into and or or. String values are quoted with single
 * quotes doubled. Wildcard builders turn user patterns, where * matches any run and ? one
 * character, into LIKE or case-insensitive REGEXP_LIKE. Null or empty values are skipped
 * throughout, which is how optional criteria drop out of a combined filter.
 */
package library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class Filter
{
    /**
     * Appended after every LIKE pattern, so the backslashes added by patternLike act as escapes.
     */
    private static final String LIKE_ESCAPE = " ESCAPE '\\'";
    private static final char LIKE_ESCAPE_CHAR = '\\';

    /**
     * Turns a missing filter into a condition no row satisfies, so an empty selection returns
     * nothing instead of everything.
     */
    public static String emptyToNothing(String filter)
    {
	if ((filter == null) || (filter.length() == 0)) return "0=1";
	
	return filter;
    }

    public static String and(String... filters)
    {
        return and(Arrays.asList(filters));
    }    
    
    // vracia NULL ak neexistuje žiadny podfilter
    public static String and(List<String> filters)
    {
        // Parts are joined without added parentheses; or wraps its own multi-part results, so
        // those keep their meaning here. For example, "a", null, "b" yields "a AND b".
        if ((filters == null) || (filters.size() == 0)) return null;
        
        StringBuilder filter = new StringBuilder();

        for (int i = 0 ; i < filters.size(); i++)
        {
            String item = filters.get(i);

            if ((item == null) || (item.length() == 0)) continue;
            
            if (filter.length() > 0) filter.append(" AND ");

            filter.append(item);
        }
        
        if (filter.length() == 0) return null;

	return filter.toString();
    }

    public static String or(String... filters)
    {
        return or(Arrays.asList(filters));
    }    
    
    // vracia NULL ak neexistuje žiadny podfilter
    public static String or(List<String> filters)
    {
        // A single remaining part is returned as is; two or more are wrapped in parentheses so
        // they can be combined with AND.
        if ((filters == null) || (filters.size() == 0)) return null;
        
        StringBuilder filter = new StringBuilder();

        int count = 0;

        for (int i = 0 ; i < filters.size() ; i++)
        {
            String item = filters.get(i);

            if ((item == null) || (item.length() == 0)) continue;
            
            if (++count > 1) filter.append(" OR ");

            filter.append(filters.get(i).toString());
        }

	if (count == 0) return null; 
	if (count == 1) return filter.toString(); 
	
        return "("+filter.toString()+")";
    }
    
    // čiarkou oddelený zoznam; hodnoty s * alebo ? sa porovnávajú cez LIKE, ostatné cez IN
    public static String inWithLike(String column, String wildList)
    {
	// For column C and "A*,B,D", the result is (C LIKE 'A%' ESCAPE '\' OR C IN('B','D')). When no
	// plain value exists, in returns null and or skips it.
	String[] items = TngUtilities.strTokenizeOrNull(wildList, ',');
	
	if (items == null) return null;
	
	List<String> in = null;
	
	List<String> filters = new ArrayList<>();
	
	for (int i = 0 ; i < items.length ; i++)
	{
	    String value = items[i];
	    
	    if ((value == null) || (value.length() == 0)) continue;
	    
	    if ((value.indexOf('*') >= 0) || (value.indexOf('?') >= 0))
	    {
		filters.add(like(column, value));
	    }
	    else
	    {
		if (in == null) in = new ArrayList<>();
		
		in.add(value);
	    }
	}
	
	filters.add(in(column, in));
	
	return or(filters);
    }
    
    public static String inFromString(String column, String values)
    {
	return in(column, TngUtilities.strTokenizeNotNull(values, ','));
    }

    public static String in(String column, char... values)
    {
	String[] strings = new String[values.length];

	for (int i = 0 ; i < values.length ; i++)
	{
	    strings[i] = Character.toString(values[i]);
	}

	return in(column, strings);
    }
    
    public static String in(String column, String... values)
    {
	return in(column, Arrays.asList(values));
    }

    /**
     * Skips blank values and reduces a single remaining value to an equality, so "x" alone yields
     * column='x' rather than IN('x'). With nothing left it returns null. Duplicates are kept.
     */
    public static String in(String column, List<String> values)
    {
	if ((values == null) || (values.size() == 0)) return null;
	
	StringBuilder h = new StringBuilder();

	h.append(column);
	h.append(" IN(");

	int count = 0;
	
	String last = null;

	for (int i = 0 ; i < values.size() ; i++)
	{
	    String value = values.get(i);
	    
	    if ((value == null) || (value.length() == 0)) continue;

	    if (++count > 1) h.append(',');

	    h.append(sqlStrValue(value));
	    
	    last = value;
	}

	if (count == 0) return null;
	if (count == 1) return equals(column, last);
	
	h.append(')');

	return h.toString();
    }

    /**
     * An empty or all-blank list yields an empty string, not null.
     */
    public static String sqlStrValues(List<String> values)
    {
	StringBuilder h = new StringBuilder();

	for (int i = 0 ; i < values.size() ; i++)
	{
	    String value = values.get(i);
	    
	    if ((value == null) || (value.length() == 0)) continue;

	    if (h.length() != 0) h.append(',');

	    h.append(sqlStrValue(value));
	}

	return h.toString();
    }

    public static String equals(String column, String value)
    {
	if ((value == null) || (value.length() == 0)) return null;
	
	return column+'='+sqlStrValue(value);
    }

    /**
     * A blank value yields column IS NULL.
     */
    public static String equalsOrNull(String column, String value)
    {
	String f = equals(column, value);
	
	if (f == null) return column+" IS NULL";
	
	return f;
    }

    public static String startsWith(String column, String value)
    {
	if ((value == null) || (value.length() == 0)) return null;

	return like(column, value+'*');
    }

    public static String endsWith(String column, String value)
    {
	if ((value == null) || (value.length() == 0)) return null;

	return like(column, "*"+value);
    }

    public static String contains(String column, String value)
    {
	if ((value == null) || (value.length() == 0)) return null;

	return like(column, "*"+value+'*');
    }

    /**
     * Without * or ? it falls back to equality, so a value such as "50%" is compared literally.
     */
    public static String like(String column, String value)
    {
	if ((value == null) || (value.length() == 0)) return null;
	
	if ((value.indexOf('*') < 0) && (value.indexOf('?') < 0))
	{
	    return equals(column, value);
	}

	return column+" LIKE "+'\''+patternLike(value)+'\''+LIKE_ESCAPE;
    }

    public static String startsWithInsensitive(String column, String value)
    {
	if ((value == null) || (value.length() == 0)) return null;

	return regexpLike(column, value+'*');
    }

    public static String endsWithInsensitive(String column, String value)
    {
	if ((value == null) || (value.length() == 0)) return null;

	return regexpLike(column, "*"+value);
    }

    public static String containsInsensitive(String column, String value)
    {
	if ((value == null) || (value.length() == 0)) return null;

	return regexpLike(column, "*"+value+'*');
    }

    public static String regexpLike(String column, String value)
    {
	if ((value == null) || (value.length() == 0)) return null;

	return "REGEXP_LIKE("+column+",'"+patternRegexp(value)+"','i')";
    }

    /**
     * Consecutive stars collapse into one %, LIKE's own % and _ and the escape character are
     * escaped, and quotes are doubled. For example, "a**b_c" becomes "a%b\_c".
     */
    private static String patternLike(String value)
    {
	StringBuilder like = new StringBuilder();

	for (int i = 0 ; i < value.length() ; i++)
	{
	    char c = value.charAt(i);

	    if (c == '*')
	    {
		if ((i == 0) || (value.charAt(i-1) != '*')) like.append('%');
	    }
	    else if (c == '?')
	    {
		like.append('_');
	    }
	    else if ((c == '%') || (c == '_') || (c == LIKE_ESCAPE_CHAR))
	    {
		like.append(LIKE_ESCAPE_CHAR);
		like.append(c);
	    }
	    else if (c == '\'')
	    {
		like.append('\'');
		like.append('\'');
	    }
	    else
	    {
		like.append(c);
	    }
	}

	return like.toString();
    }

    /**
     * Leading and trailing stars are stripped, and ^ or $ anchors only the sides that had no star.
     * For example, "ab*c?" becomes "^ab.*c.$" and "*x.y" becomes "x\.y$". A value made only of
     * stars becomes ".", which matches any value with at least one character.
     */
    private static String patternRegexp(String value)
    {
	StringBuilder regexp = new StringBuilder();

	int i = 0;
	int size = value.length();

	for ( ; (i < size) && (value.charAt(i) == '*') ; i++);

	if (i == size) return ".";

	if (i == 0) regexp.append('^');

	for ( ; (size > 0) && (value.charAt(size-1) == '*') ; size--);
	
	for ( ; i < size ; i++)
	{
	    char c = value.charAt(i);

	    if (c == '*')
	    {
		// Index i - 1 is valid because leading stars were already skipped, and a run of stars
		// produces a single ".*".
		if (value.charAt(i-1) != '*') regexp.append(".*");
	    }
	    else if (c == '?')
	    {
		regexp.append('.');
	    }
	    else
	    {
    		// Regex metacharacters get a backslash; * and ? never reach this branch.
    		if ("^$+|.()[]{}\\".indexOf(c) >= 0) regexp.append('\\');
		else if (c == '\'') regexp.append('\'');

    		regexp.append(c);
	    }
	}

	if (size == value.length()) regexp.append('$');

	return regexp.toString();
    }

    public static String sqlStrValue(String value)
    {
	// Doubling quotes keeps a value as one string literal, so it's becomes 'it''s'.
	if (value.indexOf('\'') >= 0) value = value.replace("'", "''");

	return "'"+value+'\'';
    }

    public static String sqlDateValue(Date value)
    {
	return '\''+TngUtilities.dateToStr(value)+'\'';
    }

    /**
     * Both bounds give an inclusive BETWEEN, one bound gives >= or <=, and no bound gives null.
     */
    public static String dateRange(String column, Date from, Date to)
    {
	if ((from != null) && (to != null)) return column+" between "+sqlDateValue(from)+" and "+sqlDateValue(to);

	if (from != null) return dateFrom(column, from);
	if (to != null) return dateTo(column, to);

	return null;
    }

    public static String dateEquals(String column, Date date)
    {
	if (date == null) return null;

	return column+'='+sqlDateValue(date);
    }

    public static String dateFrom(String column, Date from)
    {
	if (from == null) return null;

	return column+">="+sqlDateValue(from);
    }

    public static String dateTo(String column, Date to)
    {
	if (to == null) return null;

	return column+"<="+sqlDateValue(to);
    }
}
