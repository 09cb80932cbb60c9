package swing.table;

import java.awt.Color;

/**
 * One row of a TngTableModel: the values of all its columns (by column index), an optional text
 * colour for the whole row and the row's mark.
 */
public class TngTableRow
{
	public Object[] values;
	public Color foregroundColor;

	private final int internalRow;
	boolean marked;

	public TngTableRow(int internalRow, int columnCount)
	{
		this.internalRow = internalRow;
		this.values = new Object[columnCount];
	}

	/**
	 * Index of the row in the model's data source (the order prepareData delivered it), which stays
	 * the same when rows are inserted or erased in the table.
	 */
	public int getInternalRow()
	{
		return internalRow;
	}
}
