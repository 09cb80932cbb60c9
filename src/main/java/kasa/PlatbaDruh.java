package kasa;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import library.Nat;
import library.TngConnection;
import library.TngUtilities;

/**
 * Druh platby z ciselnika c_platby (kod, nazov, druh, poddruh, mena, kurz). Druh je jeden znak:
 * hotovost, cudzia mena, platobna karta, stravny listok, Food karta, Talos karta, prijata platba.
 */
public class PlatbaDruh
{
	public static final char DRUH_HOTOVOST='H';
	public static final char DRUH_CUDZIA_MENA='A';
	public static final char DRUH_KARTA='K';
	public static final char DRUH_STRAVNY_LISTOK='S';
	public static final char DRUH_FOOD_KARTA='F';
	public static final char DRUH_TALOS='T';
	public static final char DRUH_PRIJATA='P';

	public static final String TEXT_HOTOVOST=Nat.x("Hotovosť");
	public static final String TEXT_CUDZIA_MENA=Nat.x("Cudzia mena");
	public static final String TEXT_KARTA=Nat.x("Platobná karta");
	public static final String TEXT_STRAVNY_LISTOK=Nat.x("Stravný lístok");
	public static final String TEXT_FOOD_KARTA=Nat.x("Food karta");
	public static final String TEXT_TALOS=Nat.x("Talos karta");
	public static final String TEXT_PRIJATA=Nat.x("Prijatá platba");

	private static final char[] DRUHY_ALL={DRUH_HOTOVOST,DRUH_CUDZIA_MENA,DRUH_KARTA,DRUH_STRAVNY_LISTOK,DRUH_FOOD_KARTA,DRUH_TALOS,DRUH_PRIJATA};
	public static final String[] TEXT_DRUHY_ALL={TEXT_HOTOVOST,TEXT_CUDZIA_MENA,TEXT_KARTA,TEXT_STRAVNY_LISTOK,TEXT_FOOD_KARTA,TEXT_TALOS,TEXT_PRIJATA};

	/** Hotovost v domacej mene, ked doklad nema inu platbu. */
	public static final PlatbaDruh HOTOVOST=new PlatbaDruh("H",TEXT_HOTOVOST,DRUH_HOTOVOST);
	/** Platba Food kartou, ktorou plugin Food nahradza platby dokladu. */
	public static final PlatbaDruh FOOD_KARTA=new PlatbaDruh("F",TEXT_FOOD_KARTA,DRUH_FOOD_KARTA);

	public String kod;
	public String nazov;
	public char druh;
	public String poddruh;
	public String mena;
	public java.math.BigDecimal kurz;

	public PlatbaDruh()
	{
	}

	public PlatbaDruh(String kod,String nazov,char druh)
	{
		this.kod=kod;
		this.nazov=nazov;
		this.druh=druh;
	}

	public boolean isHotovost()
	{
		return druh==DRUH_HOTOVOST;
	}

	public boolean isBankovaKarta()
	{
		return druh==DRUH_KARTA;
	}

	/** Platobna karta vydavatela stravnych kariet (poddruh), nie obycajna bankova karta. */
	public boolean isStravnaKarta()
	{
		return isBankovaKarta()&&poddruh!=null&&!PlatbaPoddruh.BANKOVA_KARTA.equals(poddruh);
	}

	public boolean isTalos()
	{
		return druh==DRUH_TALOS;
	}

	public boolean isPrijata()
	{
		return druh==DRUH_PRIJATA;
	}

	/** '?' pre neznamy nazov. */
	public static char getDruhFromName(String name)
	{
		for (int i=0;i<TEXT_DRUHY_ALL.length;i++)
			if (TEXT_DRUHY_ALL[i].equals(name)) return DRUHY_ALL[i];
		return '?';
	}

	/** Neznamy druh sa zobrazi ako svoj znak. */
	public static String getDruhName(char druh)
	{
		for (int i=0;i<DRUHY_ALL.length;i++)
			if (DRUHY_ALL[i]==druh) return TEXT_DRUHY_ALL[i];
		return String.valueOf(druh);
	}

	/**
	 * Nacita jeden druh platby podla kodu, null ak neexistuje.
	 */
	public static PlatbaDruh load(TngConnection connection,String kod) throws Exception
	{
		if (kod==null) return null;
		List<PlatbaDruh> list=loadList(connection,"xx=?",kod);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Druhy platieb, ktorymi sa vklada a vybera hotovost: domaca hotovost vzdy prva, potom cudzie meny
	 * z ciselnika.
	 */
	public static List<PlatbaDruh> loadForVkladVyber(TngConnection connection) throws Exception
	{
		List<PlatbaDruh> list=new ArrayList<>();
		list.add(HOTOVOST);
		list.addAll(loadList(connection,"druh=?",String.valueOf(DRUH_CUDZIA_MENA)));
		return list;
	}

	/** where ma jeden parameter value. */
	private static List<PlatbaDruh> loadList(TngConnection connection,String where,String value) throws Exception
	{
		List<PlatbaDruh> list=new ArrayList<>();
		PreparedStatement st=null;
		try
		{
			st=connection.prepareStatement("SELECT xx,nazov,druh,poddruh,mena,kurz FROM c_platby WHERE "+where+" ORDER BY xx");
			st.setString(1,value);
			ResultSet rs=connection.executeQuery(st);
			while (rs.next())
			{
				PlatbaDruh p=new PlatbaDruh(rs.getString(1),rs.getString(2),TngUtilities.strFirstChar(rs.getString(3),'?'));
				p.poddruh=rs.getString(4);
				p.mena=rs.getString(5);
				p.kurz=rs.getBigDecimal(6);
				list.add(p);
			}
		}
		finally
		{
			connection.close(st);
		}
		return list;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof PlatbaDruh)) return false;
		PlatbaDruh p=(PlatbaDruh)o;
		return druh==p.druh&&String.valueOf(kod).equals(String.valueOf(p.kod));
	}

	@Override
	public int hashCode()
	{
		return String.valueOf(kod).hashCode()*31+druh;
	}

	@Override
	public String toString()
	{
		return nazov;
	}
}
