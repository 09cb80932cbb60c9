/*
 * Looks up the price row that applies to an item in the tovceny table and holds its price, rate
 * and discount values. createFilterCenaActual builds the WHERE clause from the price group, item,
 * date and the eligible price types (via addFilterTyp). findCena and createJoin then rank the
 * matching rows the same way: firm-branch rows ('F') before firm rows ('E') before all other
 * types, then the lowest price after the percentage discount, then the latest start date. Values
 * read by findCena or built by createZavaznaCena go through adjust before they are returned.
 */
package kasa;

import java.math.BigDecimal;

import library.TngConnection;

public class VoucherCena
{
	public static final char ZLAVA_TYP_ZAKAZ='A';
	public static final char ZLAVA_TYP_TOVAR='B';
	public static final char ZLAVA_TYP_KOMBINACIA='C';
	public static final char ZLAVA_TYP_DOKLAD='D';
	public static final char ZLAVA_TYP_DARCEK='X';

	/**
	 * addFilterTyp compares these letters with >= against typmax, and the SQL ranking compares
	 * against 'E', so their alphabetical order matters.
	 */
	public static final char TYPCENY_ZAKLAD='A';
	public static final char TYPCENY_AKCIA='B';
	public static final char TYPCENY_SKUP='C';
	public static final char TYPCENY_LOKAL='D';
	public static final char TYPCENY_FIRMA='E';
	public static final char TYPCENY_FIRMAPOB='F';

	public String censkup, akcia;
	/**
	 * findCena fills these from sadzba_dph, cm_sdph, cm_bdph, cmbal_sdph and cmbal_bdph, in that
	 * order.
	 */
	public BigDecimal sadzbaDph, cenaSdph, cenaBdph, cenaBalSdph, cenaBalBdph;
	public BigDecimal zlava;
	public char zlavaTyp;
	
	/**
	 * True only for TOVAR or KOMBINACIA discount types with both package prices set. Because
	 * adjust turns zero package prices into null, a zero package price also gives false.
	 */
	public boolean canUseCenaBalenie()
	{
		if(this.zlavaTyp!=ZLAVA_TYP_TOVAR&&this.zlavaTyp!=ZLAVA_TYP_KOMBINACIA) return false;
		return this.cenaBalSdph!=null&&this.cenaBalBdph!=null;
	}
	
	/**
	 * Passes TYPCENY_FIRMAPOB as the type limit, so every price type is considered. A null date
	 * compares against trunc(sysdate); otherwise the given date is embedded as a quoted literal
	 * between datum_od and datum_do.
	 */
	private static String createFilterCenaActual(String tovar, String censkup, java.util.Date datum, String firma, String pobocka)
	{
		StringBuilder filter=new StringBuilder();
		addFilter(filter, library.Filter.equals("censkup", censkup));
		if(tovar!=null) addFilter(filter, library.Filter.equals("kod", tovar));
		if(datum==null) addFilter(filter, "trunc(sysdate) between datum_od and datum_do");
		else addFilter(filter, "'"+library.TngUtilities.dateToStr(datum)+"' between datum_od and datum_do");
		
		addFilterTyp(filter, TYPCENY_FIRMAPOB, firma, pobocka);
		
		return filter.toString();
	}
	
	/**
	 * Adds one parenthesized OR group. Types A and B always take part; C and D need a non-central
	 * store (predajnaKod other than "0") with a store type or store code set; E needs a firm; F
	 * needs both firm and branch. Empty strings count as missing.
	 */
	private static final void addFilterTyp(StringBuilder filter, char typmax, String firma, String pobocka)
	{
		firma=library.TngUtilities.emptyToNull(firma);
		pobocka=library.TngUtilities.emptyToNull(pobocka);
		String KasaKod=library.TngUtilities.emptyToNull(KasaShare.config.predajnaKod);
		String KasaTyp=library.TngUtilities.emptyToNull(KasaShare.config.predajnaTyp);
		boolean centrala="0".equals(KasaKod);
		
		if(filter.length()>0) filter.append(" and ");
		
		//zaklad,akcia
		filter.append('(');
		filter.append("typceny='").append(TYPCENY_ZAKLAD).append('\'');
		if(typmax>=TYPCENY_AKCIA) filter.append(" or typceny='").append(TYPCENY_AKCIA).append('\'');
		
		//podla kategorii predajni
		if(typmax>=TYPCENY_SKUP&&!centrala&&KasaTyp!=null) filter.append(" or (typceny='").append(TYPCENY_SKUP).append("' and "+library.Filter.equals("adrtyp", KasaTyp)+")");
		if(typmax>=TYPCENY_LOKAL&&!centrala&&KasaKod!=null) filter.append(" or (typceny='").append(TYPCENY_LOKAL).append("' and "+library.Filter.equals("adresa", KasaKod)+")");
		
		//podla partnera a firmy/pobocky
		if(typmax>=TYPCENY_FIRMA&&firma!=null) filter.append(" or (typceny='").append(TYPCENY_FIRMA).append("' and "+library.Filter.equals("firma", firma)+")");
		if(typmax>=TYPCENY_FIRMAPOB&&firma!=null&&pobocka!=null) filter.append(" or (typceny='").append(TYPCENY_FIRMAPOB).append("' and "+library.Filter.equals("firma", firma)+" and "+library.Filter.equals("pobocka", pobocka)+")");
		
		filter.append(')');
	}
	
	private static final void addFilter(StringBuilder filter, String append)
	{
		if(filter.length()>0) filter.append(" and ");
		filter.append(append);
	}
			
	/**
	 * Builds join text that picks one xx per kod with KEEP DENSE_RANK FIRST, using the same
	 * ordering as findCena, and then joins the full TOVCENY row as C. The caller's query must
	 * alias its table as T with an xx column.
	 */
	public static String createJoin(String censkup, java.util.Date datum, String firma, String pobocka)
	{
		String filter=createFilterCenaActual(null, censkup, datum, firma, pobocka);
		
		String sql="LEFT JOIN ("
			+"SELECT kod,MAX(xx) KEEP (DENSE_RANK FIRST ORDER BY CASE WHEN typceny>='"+VoucherCena.TYPCENY_FIRMA+"' THEN typceny ELSE '"+VoucherCena.TYPCENY_ZAKLAD+"' END desc, cm_bdph*(1-NVL(Zl_t,0)/100) ASC, datum_od DESC) cenaxx"
			+" FROM tovceny WHERE "+filter
			+" GROUP BY kod"
			+") X ON T.xx=X.kod";
		
		//left join - pre existenciu ceny
		sql+="\nLEFT OUTER JOIN TOVCENY C ON C.xx=X.cenaxx";
		return sql;
	}
	
	/**
	 * Returns null when the item or price group is null, or when no row matches; otherwise it
	 * returns the first row of the ranking. For example, cm_bdph 10 with zl_t 20 ranks as 8 and
	 * beats 9 with no discount. The statement is closed in finally.
	 */
	public static VoucherCena findCena(TngConnection connection, String tovar, String censkup, java.util.Date datum, String firma, String pobocka) throws Exception
	{
		if(tovar==null||censkup==null) return null;
		
		java.sql.Statement st=null;
		try
		{
			String filter=createFilterCenaActual(tovar, censkup, datum, firma, pobocka);
			st=connection.execStatement(st, "SELECT censkup,akcia,sadzba_dph,cm_sdph,cm_bdph,cmbal_sdph,cmbal_bdph,zl_t,zl_typ FROM tovceny WHERE "+filter
				+" ORDER BY CASE WHEN typceny>='"+VoucherCena.TYPCENY_FIRMA+"' THEN typceny ELSE '"+VoucherCena.TYPCENY_ZAKLAD+"' END desc, cm_bdph*(1-NVL(Zl_t,0)/100) ASC, datum_od DESC"
			);
			java.sql.ResultSet rs=st.getResultSet();
			
			if(!rs.next()) return null;
			VoucherCena cena=new VoucherCena();
				
			cena.censkup=rs.getString(1);
			cena.akcia=rs.getString(2);
			cena.sadzbaDph=rs.getBigDecimal(3);
			cena.cenaSdph=rs.getBigDecimal(4);
			cena.cenaBdph=rs.getBigDecimal(5);
			cena.cenaBalSdph=rs.getBigDecimal(6);
			cena.cenaBalBdph=rs.getBigDecimal(7);
			cena.zlava=rs.getBigDecimal(8);
			// ZLAVA_TYP_ZAKAZ is passed as the fallback first character.
			cena.zlavaTyp=library.TngUtilities.strFirstChar(rs.getString(9), ZLAVA_TYP_ZAKAZ);
			
			cena.adjust();
			return cena;
		}
		finally
		{
			connection.close(st);
		}
	}
	
	/**
	 * Any discount type outside the five constants, including the default char 0, becomes ZAKAZ.
	 * Base prices and rate become zero when null; package prices and discount become null when
	 * zero. The rate is trimmed with bounds 0,2 and every price with 2,5.
	 */
	public void adjust()
	{
		if(this.zlavaTyp!=ZLAVA_TYP_ZAKAZ&&this.zlavaTyp!=ZLAVA_TYP_TOVAR&&this.zlavaTyp!=ZLAVA_TYP_KOMBINACIA&&this.zlavaTyp!=ZLAVA_TYP_DOKLAD&&this.zlavaTyp!=ZLAVA_TYP_DARCEK) this.zlavaTyp=ZLAVA_TYP_ZAKAZ;
		
		this.sadzbaDph=KasaUtilities.nullToZero(this.sadzbaDph);
		this.cenaSdph=KasaUtilities.nullToZero(this.cenaSdph);
		this.cenaBdph=KasaUtilities.nullToZero(this.cenaBdph);
		this.cenaBalSdph=KasaUtilities.zeroToNull(this.cenaBalSdph);
		this.cenaBalBdph=KasaUtilities.zeroToNull(this.cenaBalBdph);
		this.zlava=KasaUtilities.zeroToNull(this.zlava);
		
		this.sadzbaDph=library.TngUtilities.trimDecimals(this.sadzbaDph, 0, 2);
		this.cenaSdph=library.TngUtilities.trimDecimals(this.cenaSdph, 2, 5);
		this.cenaBdph=library.TngUtilities.trimDecimals(this.cenaBdph, 2, 5);
		this.cenaBalSdph=library.TngUtilities.trimDecimals(this.cenaBalSdph, 2, 5);
		this.cenaBalBdph=library.TngUtilities.trimDecimals(this.cenaBalBdph, 2, 5);
	}
	
	/**
	 * Builds a price with discount type ZAKAZ and no package price or discount, then lets adjust
	 * zero-fill any null inputs and trim them.
	 */
	public static VoucherCena createZavaznaCena(String censkup, BigDecimal sadzbaDph, BigDecimal cenaSdph, BigDecimal cenaBdph)
	{
		VoucherCena cena=new VoucherCena();
		cena.zlavaTyp=VoucherCena.ZLAVA_TYP_ZAKAZ;
		cena.censkup=censkup;
		cena.sadzbaDph=sadzbaDph;
		cena.cenaSdph=cenaSdph;
		cena.cenaBdph=cenaBdph;
		cena.adjust();
		return cena;
	}
}
