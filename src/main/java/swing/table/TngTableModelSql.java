package swing.table;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnSql;
import library.TngConnection;

import swing.TngSwing;

/**
 * Rows of one SQL select built from the TngColumnSql definitions:
 * SELECT columns FROM table joins WHERE main AND ext GROUP BY group ORDER BY order.
 * The main filter belongs to the panel (e.g. "T.neaktivna IS NULL"), the external one to the user's
 * filter dialog (library.Filter conditions). Column 0 is the row key that insertRow, updateRow and
 * eraseRow use. A column that is only a TngColumn gets NULL from the select; getRowValues of a
 * subclass fills it.
 */
public class TngTableModelSql extends TngTableModel
{
	private TngConnection connection;
	private String sqlTable;
	private String sqlJoins;
	private String sqlFilterMain;
	private String sqlFilterExt;
	private String sqlGroup;
	private String sqlOrder;

	private final List<Object[]> data = new ArrayList<>();

	public void setConnection(TngConnection connection)
	{
		this.connection = connection;
	}

	public TngConnection getConnection()
	{
		return connection;
	}

	public void setSqlTable(String sqlTable)
	{
		this.sqlTable = sqlTable;
	}

	public void setSqlJoins(String sqlJoins)
	{
		this.sqlJoins = sqlJoins;
	}

	public void setSqlFilterMain(String sqlFilterMain)
	{
		this.sqlFilterMain = sqlFilterMain;
	}

	public void setSqlFilterExt(String sqlFilterExt)
	{
		this.sqlFilterExt = sqlFilterExt;
	}

	public void setSqlGroup(String sqlGroup)
	{
		this.sqlGroup = sqlGroup;
	}

	public void setSqlOrder(String sqlOrder)
	{
		this.sqlOrder = sqlOrder;
	}

	// ---------------------------------------------------------------------------

	/**
	 * The select with the main filter, the external filter and the extra condition (both may be null).
	 */
	private String createSql(String filterExt, String filterExtra)
	{
		TngColumn[] columns = getColumns();
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < columns.length; i++)
		{
			if (i > 0)
				sql.append(',');
			if (columns[i] instanceof TngColumnSql)
				sql.append(((TngColumnSql)columns[i]).getSqlExpression());
			else
				sql.append("NULL");
		}
		sql.append(" FROM ").append(sqlTable);
		if (!isEmpty(sqlJoins))
			sql.append('\n').append(sqlJoins);
		String where = Filter.and(sqlFilterMain, filterExt, filterExtra);
		if (where != null)
			sql.append(" WHERE ").append(where);
		if (!isEmpty(sqlGroup))
			sql.append(" GROUP BY ").append(sqlGroup);
		if (!isEmpty(sqlOrder))
			sql.append(" ORDER BY ").append(sqlOrder);
		return sql.toString();
	}

	@Override
	protected int prepareData() throws Exception
	{
		data.clear();
		data.addAll(select(createSql(sqlFilterExt, null), null));
		return data.size();
	}

	@Override
	protected void getRowValues(TngTableRow r)
	{
		Object[] d = data.get(r.getInternalRow());
		System.arraycopy(d, 0, r.values, 0, Math.min(d.length, r.values.length));
	}

	/**
	 * Reads the row with the key (e.g. one just inserted by a form) and adds it at the end of the
	 * table, selected by the main filter only, so a row outside the user's filter shows too. Errors
	 * are shown, not thrown.
	 */
	public void insertRow(String keyValue)
	{
		try
		{
			Object[] d = selectKey(keyValue);
			if (d == null)
				return;
			data.add(d);
			addRow(createRow(data.size() - 1));
		}
		catch (Exception e)
		{
			TngSwing.exceptionShow(e);
		}
	}

	/**
	 * Reads the row again by its (possibly changed) key and puts it in place of row; a row that
	 * no longer exists leaves the table. Errors are shown, not thrown.
	 */
	public void updateRow(int row, String keyValue)
	{
		try
		{
			TngTableRow old = getRow(row);
			if (old == null)
				return;
			Object[] d = selectKey(keyValue);
			if (d == null)
			{
				super.eraseRow(row);
				return;
			}
			data.set(old.getInternalRow(), d);
			setRow(row, createRow(old.getInternalRow()));
		}
		catch (Exception e)
		{
			TngSwing.exceptionShow(e);
		}
	}

	/**
	 * Deletes the row from the table by its key, commits, and removes it from the model.
	 */
	@Override
	public void eraseRow(int row) throws Exception
	{
		String key = getPureRowKeyValue(row);
		if (key == null)
			return;
		PreparedStatement st = null;
		try
		{
			st = connection.prepareStatement("DELETE FROM " + sqlTable + " WHERE " + getKeyExpression() + "=?");
			st.setString(1, key);
			connection.executeUpdate(st);
			connection.commit();
		}
		finally
		{
			connection.close(st);
		}
		super.eraseRow(row);
	}

	// ---------------------------------------------------------------------------

	private String getKeyExpression()
	{
		TngColumn[] columns = getColumns();
		if (columns.length == 0 || !(columns[0] instanceof TngColumnSql))
			throw new IllegalStateException(Nat.nox("Column 0 of %1 is no SQL key", sqlTable));
		return ((TngColumnSql)columns[0]).getSqlExpression();
	}

	private Object[] selectKey(String keyValue) throws Exception
	{
		// The external filter does not apply: the row the user has just written is always shown.
		List<Object[]> rows = select(createSql(null, getKeyExpression() + "=?"), keyValue);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private List<Object[]> select(String sql, String keyValue) throws Exception
	{
		List<Object[]> rows = new ArrayList<>();
		int count = getColumnCount();
		PreparedStatement st = null;
		try
		{
			st = connection.prepareStatement(sql);
			if (keyValue != null)
				st.setString(1, keyValue);
			ResultSet rs = connection.executeQuery(st);
			while (rs.next())
			{
				Object[] d = new Object[count];
				for (int i = 0; i < count; i++)
					d[i] = rs.getObject(i + 1);
				rows.add(d);
			}
		}
		finally
		{
			connection.close(st);
		}
		return rows;
	}

	private static boolean isEmpty(String s)
	{
		return s == null || s.trim().length() == 0;
	}
}
