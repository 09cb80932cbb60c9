/*
 * Numbers are turned into a BigDecimal and passed to TngUtilities.price; null and any other value
 * take the base text. Rows from the service are read as numbers.
 */
package swing.table;

import java.math.BigDecimal;

import javax.swing.SwingConstants;

import library.TngUtilities;
import library.api.Values;

/**
 * A price: right aligned with two decimals, e.g. 12.5 gives "12.50".
 */
public class TngVisualizerCena extends TngVisualizer
{
	public TngVisualizerCena()
	{
		super(SwingConstants.RIGHT);
	}

	@Override
	public String format(Object value)
	{
		if (!(value instanceof Number))
			return super.format(value);
		return TngUtilities.price(toBigDecimal(value));
	}

	@Override
	public Object getValue(Values values, String name) throws Exception
	{
		return values.getNumberCanNull(name);
	}

	static BigDecimal toBigDecimal(Object value)
	{
		if (value instanceof BigDecimal)
			return (BigDecimal)value;
		// Other Number types go through their text, e.g. Integer 12 gives BigDecimal 12.
		return new BigDecimal(value.toString());
	}
}
