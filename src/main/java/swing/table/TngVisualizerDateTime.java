package swing.table;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.SwingConstants;

import library.api.Values;

/**
 * A date with time, by default "16.01.2019 14:05:09"; a pattern or format may choose another form,
 * e.g. "HH:mm" for the time only.
 */
public class TngVisualizerDateTime extends TngVisualizer
{
	private final DateFormat format;

	public TngVisualizerDateTime()
	{
		this("dd.MM.yyyy HH:mm:ss");
	}

	public TngVisualizerDateTime(String pattern)
	{
		this(new SimpleDateFormat(pattern));
	}

	public TngVisualizerDateTime(DateFormat format)
	{
		super(SwingConstants.CENTER);
		// A copy, so a format shared with other code (DateFormat is not thread safe) is never used
		// here.
		this.format = (DateFormat)format.clone();
	}

	@Override
	public String format(Object value)
	{
		if (!(value instanceof Date))
			return super.format(value);
		return format.format((Date)value);
	}

	@Override
	public Object getValue(Values values, String name) throws Exception
	{
		return values.getDateTimeCanNull(name);
	}
}
