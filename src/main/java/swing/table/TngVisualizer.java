package swing.table;

import javax.swing.SwingConstants;

import library.api.Values;

/**
 * Turns the value of one table column into the text of its cell and gives the cell's alignment.
 * The base shows the value as it is; subclasses format numbers and dates.
 */
public class TngVisualizer
{
	private int horizontalAlignment;

	public TngVisualizer()
	{
		this(SwingConstants.LEFT);
	}

	/**
	 * @param horizontalAlignment SwingConstants value, e.g. 0 (CENTER), 2 (LEFT), 4 (RIGHT)
	 */
	public TngVisualizer(int horizontalAlignment)
	{
		this.horizontalAlignment = horizontalAlignment;
	}

	public int getHorizontalAlignment()
	{
		return horizontalAlignment;
	}

	/**
	 * A null value gives an empty cell. A value of another type than the visualizer expects (e.g.
	 * an error text put into a price column) is shown as it is.
	 */
	public String format(Object value)
	{
		if (value == null)
			return "";
		return value.toString();
	}

	/**
	 * Reads this column's value from one row of an ApiSql select, in the type the visualizer
	 * formats: the base reads text.
	 */
	public Object getValue(Values values, String name) throws Exception
	{
		return values.getStrCanNull(name);
	}
}
