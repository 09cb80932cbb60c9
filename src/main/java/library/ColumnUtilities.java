/*
 * Reads column metadata from a table or result set into Column objects, and builds comma-separated
 * column lists, UPDATE assignments and parameter placeholders for SQL. Column names are uppercased
 * on read, and the lookup methods compare names exactly, so lookups expect uppercase names.
 */
package library;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import library.dm.Column;

public final class ColumnUtilities
{
    private ColumnUtilities()
    {
    }

    public static List<Column> getColumns(TngConnection connection, String table) throws Exception
    {
	Statement st = null;

	try
	{
	    // The always-false condition returns no rows but still supplies result set metadata, so
	    // only the column structure is read.
	    st = connection.execStatement(st, "SELECT * FROM "+table+" WHERE 1=0");
	    return getColumns(st.getResultSet());
	}
	finally
	{
	    connection.close(st);
	}
    }

    public static List<Column> getColumns(ResultSet resultSet) throws Exception
    {
	ResultSetMetaData metaData = resultSet.getMetaData();

	int count = metaData.getColumnCount();

	List<Column> cols = new ArrayList<>(count);

	// JDBC metadata indices start at 1, hence c = i + 1.
	for (int i = 0 ; i < count ; i++)
	{
	    int c = i + 1;

	    Column col = new Column();

	    col.name = metaData.getColumnName(c).toUpperCase();
	    col.type = metaData.getColumnTypeName(c);
	    col.precision = metaData.getPrecision(c);
	    col.scale = metaData.getScale(c);
	    library.dm.SchemaAccessorSql.normalizeType(col); // H2 type names to Oracle names

	    // After normalization, LONG columns get precision 0.
	    if (col.type.equals("LONG")) col.precision = 0;

	    cols.add(col);
	}

	return cols;
    }

    /**
     * The comparison is exact and case-sensitive; the method returns -1 when no column matches.
     */
    public static int findColumnIndex(List<Column> cols, String name)
    {
	for (int i = 0 ; i < cols.size() ; i++)
	{
	    Column c = cols.get(i);

	    if (name.equals(c.name)) return i;
	}

	return -1;
    }

    /**
     * Uses the same exact match as findColumnIndex, but returns the column itself or null.
     */
    public static Column findColumn(List<Column> cols, String name)
    {
	for (int i = 0 ; i < cols.size() ; i++)
	{
	    Column x = cols.get(i);

	    if (x.name.equals(name)) return x;
	}

	return null;
    }

    public static String syntetizeColumns(List<Column> cols)
    {
	return syntetizeColumns(null, cols);
    }

    /**
     * The alias is prepended as given, with no separator added, so it must include its dot: "t."
     * with columns A and B yields "t.A,t.B".
     */
    public static String syntetizeColumns(String alias, List<Column> cols)
    {
	StringBuilder h = new StringBuilder();

	for (int i = 0 ; i < cols.size() ; i++)
	{
	    if (h.length() != 0) h.append(',');

	    if (alias != null) h.append(alias);
	    h.append(cols.get(i).name);
	}

	return h.toString();
    }

    /**
     * Yields "A=?,B=?" for columns A and B, in list order, so parameters bind in that same order.
     */
    public static String syntetizeColumnsForUpdate(List<Column> cols)
    {
	StringBuilder h = new StringBuilder();

	for (int i = 0 ; i < cols.size() ; i++)
	{
	    if (h.length() != 0) h.append(',');

	    h.append(cols.get(i).name);
	    h.append("=?");
	}

	return h.toString();
    }

    /**
     * marks(3) yields "?,?,?", and zero yields an empty string.
     */
    public static String marks(int count)
    {
	StringBuilder h = new StringBuilder(count*2);

	for (int i = 0 ; i < count ; i++)
	{
	    if (h.length() != 0) h.append(',');

	    h.append('?');
	}

	return h.toString();
    }

    /**
     * Uses ", " as the separator, and returns null rather than an empty string for a null or empty
     * list.
     */
    public static String getColumnsNames(List<Column> cols)
    {
	if ((cols == null) || cols.isEmpty()) return null;

	StringBuilder h = new StringBuilder();

	for (int i = 0 ; i < cols.size() ; i++)
	{
	    if (i != 0) h.append(", ");

	    h.append(cols.get(i).name);
	}

	return h.toString();
    }
}
