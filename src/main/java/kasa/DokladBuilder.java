package kasa;

import devices.Fiskal;

import library.TngUtilities;

/**
 * Text nefiskalneho dokladu pre tlac na fiskalnom module: riadky zarovnane na sirku tlace modulu
 * (alebo info riadku bloceku), dlhsie riadky sa zalomia.
 */
public class DokladBuilder
{
	private static final int DEFAULT_WIDTH=40;

	private final StringBuilder text=new StringBuilder();
	private int width=DEFAULT_WIDTH;

	/** Sirka tlaceneho riadku fiskalneho modulu. */
	public void initializeWidthByFiskal()
	{
		Fiskal fiskal=KasaShare.fiskal;
		if (fiskal!=null&&fiskal.getTextWidth()>0) width=fiskal.getTextWidth();
	}

	/** Sirka info riadku bloceku fiskalneho modulu. */
	public void initializeWidthByFiskalVoucherInfo()
	{
		Fiskal fiskal=KasaShare.fiskal;
		if (fiskal!=null&&fiskal.getInfoWidth()>0) width=fiskal.getInfoWidth();
	}

	public int getWidth()
	{
		return width;
	}

	public void addLeft(String s)
	{
		for (String line : split(s)) addLine(line);
	}

	public void addCenter(String s)
	{
		for (String line : split(s))
		{
			int pad=(width-line.length())/2;
			addLine(TngUtilities.strRepeat(' ',Math.max(pad,0))+line);
		}
	}

	/** Lavy text a pravy text na jednom riadku; lavy sa skrati, aby sa pravy zmestil. */
	public void addLeftRight(String left,String right)
	{
		addLine(TngUtilities.strStretchCutLeft(TngUtilities.nullToEmpty(left)," ",TngUtilities.nullToEmpty(right),width));
	}

	public void addSeparator()
	{
		addLine(TngUtilities.strRepeat('-',width));
	}

	/** Text rozdeleny na riadky a zalomeny na sirku; null nepridava nic. */
	private String[] split(String s)
	{
		if (s==null) return new String[0];
		StringBuilder h=new StringBuilder();
		for (String line : s.split("\n",-1))
		{
			while (line.length()>width)
			{
				h.append(line,0,width).append('\n');
				line=line.substring(width);
			}
			h.append(line).append('\n');
		}
		return h.substring(0,h.length()-1).split("\n",-1);
	}

	private void addLine(String line)
	{
		text.append(line).append('\n');
	}

	@Override
	public String toString()
	{
		return text.toString();
	}
}
