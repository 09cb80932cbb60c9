package swing.table;

import javax.swing.SwingConstants;

import library.TngUtilities;
import library.api.Values;

/**
 * A quantity: right aligned, at most three decimals and no trailing zeros, e.g. 2.500 gives "2.5"
 * and 3.000 gives "3".
 */
public class TngVisualizerMnozstvo extends TngVisualizer
{
	public TngVisualizerMnozstvo()
	{
		super(SwingConstants.RIGHT);
	}

	@Override
	public String format(Object value)
	{
		if (!(value instanceof Number))
			return super.format(value);
		return TngUtilities.trimDecimals(TngVisualizerCena.toBigDecimal(value), 0, 3).toPlainString();
	}

	@Override
	public Object getValue(Values values, String name) throws Exception
	{
		return values.getNumberCanNull(name);
	}
}
