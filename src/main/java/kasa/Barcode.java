package kasa;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import library.Filter;
import library.TngConnection;

/**
 * Ciarove kody tovarov (tabulka tovbarcode): normalizacia naskenovaneho kodu na GTIN a vyhladanie
 * tovarov. Vazeny tovar ma EAN-13 s prefixom 2: prvych 7 znakov je kod v tovbarcode, dalsich 5
 * hmotnost v gramoch.
 */
public final class Barcode
{
	private static final char GS=(char)29;

	private Barcode()
	{
	}

	/**
	 * Naplni barcodes tovarmi s tymto kodom (len aktivne tovary). Ak sa kod nenajde a je to kod
	 * vazeneho tovaru, hlada sa podla jeho prvych 7 znakov a mnozstvo je hmotnost z kodu.
	 */
	public static void findTovary(TngConnection connection,String barcode,ArrayList<BarcodeItem> barcodes) throws Exception
	{
		String code=getGtinSafe(barcode);
		if (code==null||code.length()==0) return;
		find(connection,code,code,null,barcodes);
		if (!barcodes.isEmpty()) return;
		if (isVazeny(code))
		{
			BigDecimal hmotnost=new BigDecimal(code.substring(7,12)).movePointLeft(3);
			find(connection,code.substring(0,7),code,hmotnost,barcodes);
		}
	}

	private static void find(TngConnection connection,String key,String code,BigDecimal mnozstvo,ArrayList<BarcodeItem> barcodes) throws Exception
	{
		PreparedStatement st=null;
		try
		{
			st=connection.prepareStatement(
				"SELECT B.kod,T.nazov,T.mj,B.mn FROM tovbarcode B JOIN tovary T ON T.xx=B.kod "+
				"WHERE B.barcode=? AND T.neaktivna IS NULL ORDER BY B.kod");
			st.setString(1,key);
			ResultSet rs=connection.executeQuery(st);
			while (rs.next())
			{
				BigDecimal mn=mnozstvo!=null ? mnozstvo : KasaUtilities.zeroToNull(rs.getBigDecimal(4));
				barcodes.add(new BarcodeItem(code,rs.getString(1),rs.getString(2),rs.getString(3),mn));
			}
		}
		finally
		{
			connection.close(st);
		}
	}

	private static boolean isVazeny(String code)
	{
		return code.length()==13&&code.charAt(0)=='2'&&isDigits(code);
	}

	private static boolean isDigits(String code)
	{
		for (int i=0;i<code.length();i++)
			if (!Character.isDigit(code.charAt(i))) return false;
		return code.length()>0;
	}

	/**
	 * GTIN z naskenovaneho kodu: bez medzier a identifikatora symboliky (]E0, ]C1 ...), z GS1 kodu s
	 * AI 01 sa vezme GTIN-14 a z neho EAN-13 bez uvodnej nuly. Kod, ktory sa neda rozlozit, sa vrati
	 * bez zmeny (okrem orezania); nikdy nevyhodi vynimku.
	 */
	public static String getGtinSafe(String code)
	{
		if (code==null) return null;
		String h=code.trim();
		if (h.length()>3&&h.charAt(0)==']') h=h.substring(3);
		if (h.length()>0&&h.charAt(0)==GS) h=h.substring(1);
		if (h.startsWith("(01)")) h="01"+h.substring(4);
		if (h.length()>=16&&h.startsWith("01")&&isDigits(h.substring(2,16)))
		{
			h=h.substring(2,16);
			if (h.charAt(0)=='0') h=h.substring(1);
		}
		return h;
	}

	/** Kod na zobrazenie: neviditelne znaky (GS, ...) v tvare &lt;29&gt;. */
	public static String getBarcodeShow(String barcode)
	{
		if (barcode==null) return "";
		StringBuilder h=new StringBuilder();
		for (int i=0;i<barcode.length();i++)
		{
			char c=barcode.charAt(i);
			if (c<' ') h.append('<').append((int)c).append('>');
			else h.append(c);
		}
		return h.toString();
	}

	/**
	 * Filter tovarov, ktorych niektory ciarovy kod zacina na ean; tovarColumn je stlpec kodu tovaru.
	 * Prazdny ean nefiltruje.
	 */
	public static String filterEanStarts(String ean,String tovarColumn)
	{
		if (ean==null||ean.length()==0) return null;
		return "EXISTS(SELECT null FROM tovbarcode B WHERE B.kod="+tovarColumn+" AND "+Filter.startsWith("B.barcode",ean)+")";
	}
}
