/*
 * Numbers get at most two decimals from TngUtilities.trimDecimals and a percent sign; null and
 * other values take the base text. Rows from the service are read as numbers.
 */
package swing.table;

import javax.swing.SwingConstants;

import library.TngUtilities;
import library.api.Values;

/**
 * A percentage: right aligned with a percent sign, e.g. 15.00 gives "15 %". Zero stays "0 %".
 */
public class TngVisualizerPercent extends TngVisualizer
{
	public TngVisualizerPercent()
	{
		super(SwingConstants.RIGHT);
	}

	@Override
	public String format(Object value)
	{
		if (!(value instanceof Number))
			return super.format(value);
		// toPlainString avoids exponent form, e.g. "100" rather than "1E+2".
		return TngUtilities.trimDecimals(TngVisualizerCena.toBigDecimal(value), 0, 2).toPlainString() + " %";
	}

	@Override
	public Object getValue(Values values, String name) throws Exception
	{
		return values.getNumberCanNull(name);
	}
}
