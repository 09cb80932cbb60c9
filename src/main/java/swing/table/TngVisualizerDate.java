/*
 * Only a Date is formatted, centred, by TngUtilities.dateToStr; null and other values, such as an
 * error text, take the base text. Service rows are read as a day only.
 */
package swing.table;

import java.util.Date;

import javax.swing.SwingConstants;

import library.TngUtilities;
import library.api.Values;

/**
 * A day, e.g. "16.01.2019".
 */
public class TngVisualizerDate extends TngVisualizer
{
	public TngVisualizerDate()
	{
		super(SwingConstants.CENTER);
	}

	@Override
	public String format(Object value)
	{
		if (!(value instanceof Date))
			return super.format(value);
		return TngUtilities.dateToStr((Date)value);
	}

	@Override
	public Object getValue(Values values, String name) throws Exception
	{
		return values.getDateOnlyCanNull(name);
	}
}
