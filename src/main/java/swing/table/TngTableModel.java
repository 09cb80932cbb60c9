package swing.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import library.Filter;
import library.TngColumn;

import swing.TngSwing;

/**
 * Table model over TngColumn definitions. A refresh asks prepareData for the number of rows and
 * then getRowValues for each of them; the rows are kept until the next refresh. Rows can be marked
 * (several at once, independent of the selection); column 0 holds each row's key.
 */
public abstract class TngTableModel extends AbstractTableModel
{
	private TngColumn[] columns = new TngColumn[0];
	private final List<TngTableRow> rows = new ArrayList<>();

	/**
	 * Prepares the data source and returns the number of rows it holds.
	 */
	protected abstract int prepareData() throws Exception;

	/**
	 * Fills r.values for the data source row r.getInternalRow().
	 */
	protected void getRowValues(TngTableRow r)
	{
	}

	public void setColumns(TngColumn[] columns)
	{
		this.columns = (columns == null) ? new TngColumn[0] : columns;
		rows.clear();
		fireTableStructureChanged();
	}

	public TngColumn[] getColumns()
	{
		return columns;
	}

	public TngColumn getColumn(int column)
	{
		return columns[column];
	}

	public void refresh() throws Exception
	{
		rows.clear();
		try
		{
			int count = prepareData();
			for (int i = 0; i < count; i++)
				rows.add(createRow(i));
		}
		finally
		{
			fireTableDataChanged();
		}
	}

	/**
	 * Refreshes and shows an error instead of throwing it; returns false after an error.
	 */
	public boolean refreshSafe()
	{
		try
		{
			refresh();
			return true;
		}
		catch (Throwable e)
		{
			TngSwing.exceptionShow(e);
			return false;
		}
	}

	protected TngTableRow createRow(int internalRow)
	{
		TngTableRow r = new TngTableRow(internalRow, columns.length);
		getRowValues(r);
		return r;
	}

	protected void addRow(TngTableRow r)
	{
		rows.add(r);
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	protected void setRow(int row, TngTableRow r)
	{
		r.marked = rows.get(row).marked;
		rows.set(row, r);
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Removes the row from the table; the SQL model also deletes it from its table.
	 */
	public void eraseRow(int row) throws Exception
	{
		rows.remove(row);
		fireTableRowsDeleted(row, row);
	}

	// ---------------------------------------------------------------------------

	@Override
	public int getRowCount()
	{
		return rows.size();
	}

	@Override
	public int getColumnCount()
	{
		return columns.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return columns[column].getTitle();
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		return rows.get(row).values[column];
	}

	/**
	 * Like getValueAt, but null for a row or column out of range (e.g. row -1 with no selection).
	 */
	public Object getObject(int row, int column)
	{
		TngTableRow r = getRow(row);
		if (r == null || column < 0 || column >= r.values.length)
			return null;
		return r.values[column];
	}

	public TngTableRow getRow(int row)
	{
		if (row < 0 || row >= rows.size())
			return null;
		return rows.get(row);
	}

	/**
	 * The key of the row (column 0) as text, null when there is no such row or no key.
	 */
	public String getPureRowKeyValue(int row)
	{
		Object key = getObject(row, 0);
		return (key == null) ? null : key.toString();
	}

	// ---------------------------------------------------------------------------

	public boolean hasRowMarkSelect(int row)
	{
		TngTableRow r = getRow(row);
		return r != null && r.marked;
	}

	public void setRowMarkSelect(int row)
	{
		setMark(row, true);
	}

	public void clearRowMarkSelect(int row)
	{
		setMark(row, false);
	}

	public void changeRowMarkSelect(int row)
	{
		setMark(row, !hasRowMarkSelect(row));
	}

	private void setMark(int row, boolean marked)
	{
		TngTableRow r = getRow(row);
		if (r == null || r.marked == marked)
			return;
		r.marked = marked;
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Marks all rows, or clears all marks when every row is marked already.
	 */
	public void changeAllMarkSelect()
	{
		boolean all = true;
		for (TngTableRow r : rows)
			all &= r.marked;
		for (int i = 0; i < rows.size(); i++)
		{
			if (all)
				clearRowMarkSelect(i);
			else
				setRowMarkSelect(i);
		}
	}

	/**
	 * Marks the rows whose key is one of keys; other marks stay as they are.
	 */
	public void setMarkRows(String[] keys)
	{
		if (keys == null)
			return;
		for (int i = 0; i < rows.size(); i++)
		{
			String key = getPureRowKeyValue(i);
			for (String k : keys)
			{
				if (k != null && k.trim().equals(key == null ? null : key.trim()))
					setRowMarkSelect(i);
			}
		}
	}

	/**
	 * Keys of the marked rows in table order, e.g. ["A1","B2"].
	 */
	private List<String> getMarkedKeys()
	{
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++)
		{
			if (rows.get(i).marked)
			{
				String key = getPureRowKeyValue(i);
				if (key != null)
					keys.add(key);
			}
		}
		return keys;
	}

	/**
	 * Keys of the marked rows joined by commas, e.g. "A1,B2"; null when no row is marked.
	 */
	public String getMarkedValues()
	{
		List<String> keys = getMarkedKeys();
		if (keys.isEmpty())
			return null;
		return String.join(",", keys);
	}

	/**
	 * A condition selecting the marked rows by their keys in field, e.g. "xx IN('A1','B2')"; null
	 * when no row is marked.
	 */
	public String getSqlFilterMarked(String field)
	{
		List<String> keys = getMarkedKeys();
		if (keys.isEmpty())
			return null;
		return Filter.in(field, keys);
	}
}
