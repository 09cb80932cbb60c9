package swing.table;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.SwingConstants;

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
		BigDecimal n = TngVisualizerCena.toBigDecimal(value).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros();
		if (n.scale() < 0)
			n = n.setScale(0);
		return n.toPlainString();
	}

	@Override
	public Object getValue(Values values, String name) throws Exception
	{
		return values.getNumberCanNull(name);
	}
}
