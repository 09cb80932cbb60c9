package kasa;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import library.Nat;
import library.TngConnection;
import library.TngException;
import library.TngUtilities;

/**
 * Tovar polozky dokladu, nacitany z tabulky tovary (hlavny ciarovy kod z tovbarcode).
 */
public class VoucherTovar
{
	public static final char KATEGORIA_TOVAR='T';
	public static final char KATEGORIA_OBAL='O';
	public static final char KATEGORIA_SLUZBA='S';

	public static final String TEXT_TOVAR=Nat.x("Tovar");
	public static final String TEXT_OBAL=Nat.x("Obal");
	public static final String TEXT_SLUZBA=Nat.x("Služba");
	public static final String[] TEXT_KATEG_ALL_WITH_EMPTY={"",TEXT_TOVAR,TEXT_OBAL,TEXT_SLUZBA};

	public static final String TEXT_AKTIVNA=Nat.x("Aktívne");
	public static final String TEXT_NEAKTIVNA=Nat.x("Neaktívne");
	public static final String[] TEXT_AKTIVNA_ALL_WITH_EMPTY={"",TEXT_AKTIVNA,TEXT_NEAKTIVNA};

	public String kod;
	public String nazov;
	public String nazovPlu;
	public String mj;
	public String ean;
	public char kategoria=KATEGORIA_TOVAR;
	/** Predava sa len v celych mnozstvach. */
	public boolean lenCele;
	public boolean neaktivna;
	/** Zaruka v mesiacoch, 0 bez zaruky. */
	public int zaruka;
	public BigDecimal recyklacnyPoplatok;
	public String colnySadzobnik;
	/** Pocet kusov v baleni, 0 bez balenia. */
	public int balenie;
	public String mjBal;
	public String mj2;
	public BigDecimal mj2Koef;
	/** Druh jedla pre dotacie Food, '\0' ak nie je jedlo. */
	public char px;

	public void load(TngConnection connection,String kod) throws Exception
	{
		if (!loadIfExists(connection,kod)) throw new TngException(Nat.x("Tovar %1 neexistuje",kod));
	}

	/**
	 * Nacita tovar; ak uz neexistuje (napr. neaktivny tovar sa neimportuje), ostane len jeho kod ako
	 * nazov a vrati false.
	 */
	public boolean loadIfExists(TngConnection connection,String kod) throws Exception
	{
		this.kod=kod;
		this.nazov=kod;
		PreparedStatement st=null;
		try
		{
			st=connection.prepareStatement(
				"SELECT T.xx,T.nazov,T.nazovplu,T.mj,T.mjcele,T.kategoria,T.neaktivna,"+
				"T.zaruka,T.recpoplatok,T.colsadz,T.balenie,T.mjbal,T.mj2,T.mj2koef,T.px,"+
				"(SELECT MAX(B.barcode) FROM tovbarcode B WHERE B.kod=T.xx AND B.hlavny IS NOT NULL) "+
				"FROM tovary T WHERE T.xx=?");
			st.setString(1,kod);
			ResultSet rs=connection.executeQuery(st);
			if (!rs.next()) return false;
			this.kod=rs.getString(1);
			nazov=rs.getString(2);
			nazovPlu=rs.getString(3);
			mj=rs.getString(4);
			lenCele=rs.getString(5)!=null;
			kategoria=TngUtilities.strFirstChar(rs.getString(6),KATEGORIA_TOVAR);
			neaktivna=rs.getString(7)!=null;
			zaruka=rs.getInt(8);
			recyklacnyPoplatok=rs.getBigDecimal(9);
			colnySadzobnik=rs.getString(10);
			balenie=rs.getInt(11);
			mjBal=rs.getString(12);
			mj2=rs.getString(13);
			mj2Koef=KasaUtilities.zeroToNull(rs.getBigDecimal(14));
			px=TngUtilities.strFirstChar(rs.getString(15),'\0');
			ean=rs.getString(16);
			return true;
		}
		finally
		{
			connection.close(st);
		}
	}

	/** Filter podla nazvu kategorie z TEXT_KATEG_ALL_WITH_EMPTY; prazdny nazov nefiltruje. */
	public static String filterKategoria(String alias,String kategoriaName)
	{
		char k;
		if (TEXT_TOVAR.equals(kategoriaName)) k=KATEGORIA_TOVAR;
		else if (TEXT_OBAL.equals(kategoriaName)) k=KATEGORIA_OBAL;
		else if (TEXT_SLUZBA.equals(kategoriaName)) k=KATEGORIA_SLUZBA;
		else return "";
		// Bez kategorie je tovar.
		if (k==KATEGORIA_TOVAR) return "NVL("+alias+"kategoria,'"+k+"')='"+k+"'";
		return alias+"kategoria='"+k+"'";
	}

	/** Filter podla TEXT_AKTIVNA / TEXT_NEAKTIVNA; prazdny nazov nefiltruje. */
	public static String filterNeaktivna(String alias,String aktivnaName)
	{
		if (TEXT_AKTIVNA.equals(aktivnaName)) return alias+"neaktivna IS NULL";
		if (TEXT_NEAKTIVNA.equals(aktivnaName)) return alias+"neaktivna IS NOT NULL";
		return "";
	}

	@Override
	public boolean equals(Object o)
	{
		return (o instanceof VoucherTovar)&&String.valueOf(kod).equals(String.valueOf(((VoucherTovar)o).kod));
	}

	@Override
	public int hashCode()
	{
		return String.valueOf(kod).hashCode();
	}

	@Override
	public String toString()
	{
		return kod+" - "+nazov;
	}
}
