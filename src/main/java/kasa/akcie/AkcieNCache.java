package kasa.akcie;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kasa.KasaShare;

import library.TngConnection;
import library.TngUtilities;

/**
 * Akcie N+1 z tovakcieh a tovakcier (pri nakupe mnN kusov tovarov akcie dostane zakaznik mnPlus
 * kusov zdarma), nacitane raz z lokalnej databazy. Pri zmene konfiguracie alebo tovarov sa zahodia
 * (unload) a pri dalsom pouziti nacitaju znova.
 */
public final class AkcieNCache
{
	/** Jedna akcia N+1 a kody jej tovarov. */
	public static class AkciaN
	{
		public String xx;
		public String nazov;
		public Date datumOd, datumDo;
		public BigDecimal mnN, mnPlus;
		public final Set<String> tovary=new HashSet<>();

		/** Akcia plati v den datum (null dnes); bez datumov plati vzdy. */
		public boolean isValid(Date datum)
		{
			Date d=datum==null ? new Date() : datum;
			return (datumOd==null||TngUtilities.dateCompare(d,datumOd)>=0)&&(datumDo==null||TngUtilities.dateCompare(d,datumDo)<=0);
		}

		/** Pocet kuponov za kupene mnozstvo: kazdych mnN kusov jeden kupon. */
		public int countKupony(BigDecimal mn)
		{
			if (mnN==null||mnN.signum()<=0||mn==null||mn.signum()<=0) return 0;
			return mn.divideToIntegralValue(mnN).intValue();
		}
	}

	private static List<AkciaN> akcie;

	private AkcieNCache()
	{
	}

	public static synchronized void unload()
	{
		akcie=null;
	}

	/** Akcie platne v den datum (null dnes). */
	public static synchronized List<AkciaN> getAkcie(Date datum) throws Exception
	{
		if (akcie==null) akcie=load(KasaShare.connectionLocal);
		List<AkciaN> list=new ArrayList<>();
		for (AkciaN a : akcie)
			if (a.isValid(datum)) list.add(a);
		return list;
	}

	private static List<AkciaN> load(TngConnection connection) throws Exception
	{
		Map<String,AkciaN> map=new HashMap<>();
		List<AkciaN> list=new ArrayList<>();
		Statement st=null;
		try
		{
			st=connection.execStatement(st,"SELECT xx,nazov,datum_od,datum_do,mn_n,mn_plus FROM tovakcieh WHERE xx IS NOT NULL ORDER BY xx");
			ResultSet rs=st.getResultSet();
			while (rs.next())
			{
				AkciaN a=new AkciaN();
				a.xx=rs.getString(1);
				a.nazov=rs.getString(2);
				a.datumOd=rs.getDate(3);
				a.datumDo=rs.getDate(4);
				a.mnN=rs.getBigDecimal(5);
				a.mnPlus=rs.getBigDecimal(6);
				map.put(a.xx,a);
				list.add(a);
			}
			st=connection.execStatement(st,"SELECT xh,kod FROM tovakcier");
			rs=st.getResultSet();
			while (rs.next())
			{
				AkciaN a=map.get(rs.getString(1));
				if (a!=null&&rs.getString(2)!=null) a.tovary.add(rs.getString(2));
			}
		}
		finally
		{
			connection.close(st);
		}
		return list;
	}
}
