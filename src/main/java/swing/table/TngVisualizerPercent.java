package swing.table;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.SwingConstants;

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
		BigDecimal n = TngVisualizerCena.toBigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		if (n.scale() < 0)
			n = n.setScale(0);
		return n.toPlainString() + " %";
	}

	@Override
	public Object getValue(Values values, String name) throws Exception
	{
		return values.getNumberCanNull(name);
	}
}
