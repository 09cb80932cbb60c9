package kasa;

import devices.Fiskal;
import devices.FiskalDocResult;
import devices.FiskalPay;
import devices.FiskalVat;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import library.Filter;
import library.Nat;
import library.TngConnection;
import library.TngException;
import library.TngUtilities;
import library.api.Api;
import library.api.ApiPckasa;

import plugin.Food;
import plugin.FoodCard;
import plugin.Ucet;

import swing.TngMsgException;
import swing.TngProgressable;
import swing.TngSwing;

/**
 * Doklad predaja: hlavicka (pckasadokh), polozky a dodatocne zlavy (pckasadokr), platby
 * (pckasadokp) a rekapitulacia DPH (pckasadokd).
 * <p>
 * Typy dokladu: A predaj, B vydaj na dodaci list alebo fakturu, C vklad, D vyber, E kredit karty,
 * F uhrada faktury, G Food kredit, H uhrada dodacieho listu, I faktura v hotovosti, J nefiskalny
 * Food predaj, K dobitie mobilu, Z vratenie na kartu.
 * <p>
 * Stav (flgstav): F caka na fiskalnu tlac, E na export do centraly, X exportovany. Novy doklad sa
 * ulozi so stavom F (alebo E, ak nejde na fiskalny modul), po tlaci sa ulozia fiskalne udaje a stav E.
 * Suma je bez zaokruhlenia; zaokruhlenie platby v hotovosti je zvlast (zaokr).
 */
public class Voucher
{
	public static final char FLGSTAV_WAIT_FISCAL='F';
	public static final char FLGSTAV_EXPORT='E';
	public static final char FLGSTAV_EXPORTED='X';

	public static final String DODATOCNE_OPERATION_NAME=Nat.x("Dodatočná tlač dokladu");

	public static final String TEXT_WAIT_FISCAL=Nat.x("Nevytlačený");
	public static final String TEXT_EXPORT=Nat.x("Neexportovaný");
	public static final String TEXT_EXPORTED=Nat.x("Exportovaný");
	public static final String TEXT_ZRUSENY=Nat.x("Zrušený");

	private static final char[] TYPY={'A','B','C','D','E','F','G','H','I','J','K','Z'};
	private static final String[] TEXT_TYPY={
		Nat.x("Predaj"),Nat.x("Výdaj"),Nat.x("Vklad"),Nat.x("Výber"),Nat.x("Kredit karty"),Nat.x("Úhrada faktúry"),
		Nat.x("Food kredit"),Nat.x("Úhrada dodacieho listu"),Nat.x("Faktúra v hotovosti"),Nat.x("Food predaj nefiškálny"),
		Nat.x("Dobitie mobilu"),Nat.x("Vrátenie na kartu")};

	public String xx;
	public int cdok;
	public Date datum;
	public char typdokladu;
	public char flgstav;
	/** Kod pokladnice, na ktorej doklad vznikol. */
	public String kasa_2;
	public String sklad;
	public String censkup;
	public Pokladnik pokladnik;
	public BigDecimal suma;
	public BigDecimal zaokruhlenie;
	/** Cislo dokladu z fiskalneho modulu, 0 nevytlaceny, -1 bez tlace. */
	public int dandoklad;
	public int uzavd;
	public Date dfisk;
	public Zakaznik zakaznik;
	public FoodCard foodCard;
	public String kartatrans;
	public String faktura, faktvs, faktss, faktucet, faktpovodna;
	/** Dodaci list uhradzany dokladom typu H. */
	public String flgodpis;
	public String poznamka;
	public boolean zmazany;
	public String fik, bkp, pkp;
	public String xuo;
	/** Rezim DPH novych poloziek. */
	public char flgDph=VoucherItem.FLG_DPH_ANO;

	public final ArrayList<VoucherPlatba> platby=new ArrayList<>();
	public final ArrayList<VoucherExtraZlava> extraZlavy=new ArrayList<>();
	public final ArrayList<FiskalVat> vats=new ArrayList<>();
	private final ArrayList<VoucherItem> items=new ArrayList<>();

	/** Dodatocna tlac: na doklade sa vytlaci informacia o povodnom datume. */
	private boolean printDodatocne;

	public Voucher()
	{
		newVoucher();
	}

	/** Prazdny doklad predaja v cenovej skupine pokladnice. */
	public void newVoucher()
	{
		xx=null;
		cdok=0;
		datum=null;
		typdokladu='A';
		flgstav=FLGSTAV_WAIT_FISCAL;
		kasa_2=null;
		sklad=null;
		censkup=KasaShare.config.censkup;
		pokladnik=null;
		suma=BigDecimal.ZERO;
		zaokruhlenie=null;
		dandoklad=0;
		uzavd=0;
		dfisk=null;
		zakaznik=null;
		foodCard=null;
		kartatrans=null;
		faktura=faktvs=faktss=faktucet=faktpovodna=null;
		flgodpis=null;
		poznamka=null;
		zmazany=false;
		fik=bkp=pkp=null;
		xuo=null;
		flgDph=VoucherItem.FLG_DPH_ANO;
		platby.clear();
		extraZlavy.clear();
		vats.clear();
		items.clear();
		printDodatocne=false;
	}

	//----- polozky -----

	public int count()
	{
		return items.size();
	}

	public VoucherItem get(int i)
	{
		return items.get(i);
	}

	public void add(VoucherItem vi)
	{
		items.add(vi);
	}

	public void add(int i,VoucherItem vi)
	{
		items.add(i,vi);
	}

	public void remove(VoucherItem vi)
	{
		items.remove(vi);
	}

	public int indexOf(VoucherItem vi)
	{
		return items.indexOf(vi);
	}

	/** Najvyssie cislo sady v doklade, 0 bez sad. */
	public int findLastSada()
	{
		int sada=0;
		for (VoucherItem vi : items) sada=Math.max(sada,vi.sada);
		return sada;
	}

	/** Niektora polozka ma rucne zmenenu cenu. */
	public boolean anyCenaChanged()
	{
		for (VoucherItem vi : items)
			if (vi.isAllowed()&&vi.cenaZmenena) return true;
		return false;
	}

	/** Novy doklad bez poloziek, zakaznika a poznamky. */
	public boolean isPure()
	{
		return items.isEmpty()&&zakaznik==null&&foodCard==null&&TngUtilities.isEmpty(poznamka);
	}

	/** Doklad jednej sumy bez poloziek (vklad, vyber, uhrada faktury, kredit). */
	public boolean isSingle()
	{
		return "CDEFGZ".indexOf(typdokladu)>=0;
	}

	//----- sumy a DPH -----

	/** Suma platnych poloziek a dodatocnych zliav, bez zaokruhlenia. */
	public BigDecimal calcSuma()
	{
		BigDecimal s=BigDecimal.ZERO;
		for (VoucherItem vi : items)
			if (vi.isAllowed()) s=s.add(vi.suma);
		for (VoucherExtraZlava z : extraZlavy) s=s.add(z.sumaZlava);
		return s;
	}

	/** Suma dokladu na uhradu: suma a zaokruhlenie. */
	public BigDecimal calcSumaWithZaokr()
	{
		BigDecimal s=KasaUtilities.nullToZero(suma);
		if (zaokruhlenie!=null) s=s.add(zaokruhlenie);
		return s;
	}

	public char getDefaultFlgDph()
	{
		return flgDph;
	}

	/** Rezim DPH pre pridavanu polozku: zmenu rezimu povoluje konfiguracia. */
	public char resolveFlgDphForItem(VoucherItem vi)
	{
		if (!KasaShare.config.povolitZmenitFlgDph) return VoucherItem.FLG_DPH_ANO;
		return getDefaultFlgDph();
	}

	/** Rekapitulacia DPH z poloziek a dodatocnych zliav po sadzbach a rezimoch DPH. */
	private ArrayList<FiskalVat> createVats(boolean withFlgDph)
	{
		ArrayList<FiskalVat> list=new ArrayList<>();
		for (VoucherItem vi : items)
			if (vi.isAllowed())
				FiskalVat.addSdph(list,vi.suma,vi.getSadzbaDphUsed(),withFlgDph ? vi.flgDph : getDefaultFlgDph());
		for (VoucherExtraZlava z : extraZlavy)
			FiskalVat.addSdph(list,z.sumaZlava,z.sadzbaDph,getDefaultFlgDph());
		list.sort((a,b)->a.sadzba.compareTo(b.sadzba)!=0 ? a.sadzba.compareTo(b.sadzba) : Character.compare(a.flgDph,b.flgDph));
		return list;
	}

	/** Rekapitulacia po sadzbach DPH bez ohladu na rezim DPH, zoradena podla sadzby. */
	public ArrayList<FiskalVat> createVatsWithoutFlgDph()
	{
		return createVats(false);
	}

	//----- zakaznik -----

	public Firma getOdberatel()
	{
		if (zakaznik==null||!zakaznik.isOdberatel()) return null;
		return zakaznik.odberatel;
	}

	public String getFirma()
	{
		Firma f=getOdberatel();
		return f==null ? null : f.firma;
	}

	public String getPobocka()
	{
		Firma f=getOdberatel();
		return f==null ? null : f.pobocka;
	}

	/** Zakaznik ani firma e-mail neevidujú; adresa sa zadava az pri odoslani. */
	public String getZakaznikMail()
	{
		return null;
	}

	/** Zmena zakaznika: ceny poloziek sa nacitaju znova pre jeho firmu. */
	public void changeZakaznik(Zakaznik zakaznik)
	{
		this.zakaznik=zakaznik;
		reloadCeny();
	}

	/**
	 * Zmena Food karty: nacitaju sa riadky z kosika karty, potom vsetky polozky dostanu cenove
	 * skupiny karty (dotacie) a nacitaju sa ich ceny.
	 */
	public void changeCard(FoodCard card)
	{
		this.foodCard=card;
		Food.changeCard(this);
		for (int i=0;i<items.size();i++)
			Food.changeVoucherItem(this,items.get(i),i);
		reloadCeny();
	}

	/** Ceny poloziek z cennika pre cenovu skupinu polozky a firmu zakaznika; chyba sa zobrazi. */
	private void reloadCeny()
	{
		try
		{
			for (VoucherItem vi : items)
			{
				if (vi.zavazna||vi.cenaZmenena||vi.tovar==null||vi.cennik==null) continue;
				VoucherCena c=VoucherCena.findCena(KasaShare.connectionLocal,vi.tovar.kod,vi.censkup,datum,getFirma(),getPobocka());
				if (c!=null) vi.setCena(c,vi.flgDph,vi.zlavaSkupina,vi.zlavaTyp==VoucherCena.ZLAVA_TYP_DARCEK,vi.zlavaZaruka,vi.zlavaAkcia);
			}
		}
		catch (Throwable e)
		{
			TngSwing.exceptionShow(e);
		}
		suma=calcSuma();
	}

	/** Minuty od polnoci casu dokladu. */
	public int getMinutes()
	{
		Calendar c=Calendar.getInstance();
		c.setTime(datum==null ? new Date() : datum);
		return c.get(Calendar.HOUR_OF_DAY)*60+c.get(Calendar.MINUTE);
	}

	/** Vklad alebo vyber kreditu na zakaznicku kartu (Talos kredit). */
	public boolean isTalosKredit()
	{
		return (typdokladu=='C'||typdokladu=='D')&&zakaznik!=null&&zakaznik.isKarta();
	}

	//----- platby -----

	public int getPlatbyCountWithoutPrijate()
	{
		int n=0;
		for (VoucherPlatba p : platby)
			if (p.platbaDruh==null||!p.platbaDruh.isPrijata()) n++;
		return n;
	}

	/** Vklad a vyber maju jednu platbu na celu sumu dokladu. */
	public void setPlatbaForVkladVyber(PlatbaDruh p)
	{
		platby.clear();
		platby.add(new VoucherPlatba(p,suma,null));
	}

	public PlatbaDruh getPlatbaDruhForVkladVyber()
	{
		if (platby.isEmpty()||platby.get(0).platbaDruh==null) return PlatbaDruh.HOTOVOST;
		return platby.get(0).platbaDruh;
	}

	/**
	 * Platby pre fiskalny modul: nenulove platby dokladu, bez platieb cela suma v hotovosti. Food
	 * predaj plati kartou Food.
	 */
	public List<FiskalPay> createFiskalPays()
	{
		List<FiskalPay> list=new ArrayList<>();
		for (VoucherPlatba p : platby)
			if (p.suma!=null&&p.suma.signum()!=0) list.add(p);
		if (list.isEmpty()) list.add(new VoucherPlatba(PlatbaDruh.HOTOVOST,calcSumaWithZaokr(),null));
		if (Food.needFoodPlatba(this)) Food.changeFiskalPays(this,list);
		return list;
	}

	//----- typ a stav -----

	public static String getDokladTypeName(char typdokladu)
	{
		for (int i=0;i<TYPY.length;i++)
			if (TYPY[i]==typdokladu) return TEXT_TYPY[i];
		return String.valueOf(typdokladu);
	}

	/** Nazov typu, pri zapornej sume so slovom storno. */
	public String getDokladTypeNameEx()
	{
		String h=getDokladTypeName(typdokladu);
		if (suma!=null&&suma.signum()<0&&!isSingle()) h=Nat.x("Storno %1",h);
		return h;
	}

	public static String getFlgstavName(char flgstav)
	{
		if (flgstav==FLGSTAV_WAIT_FISCAL) return TEXT_WAIT_FISCAL;
		if (flgstav==FLGSTAV_EXPORT) return TEXT_EXPORT;
		if (flgstav==FLGSTAV_EXPORTED) return TEXT_EXPORTED;
		return String.valueOf(flgstav);
	}

	/** Filter podla nazvu typu dokladu; prazdny nazov nefiltruje. */
	public static String filterDokladType(String typName)
	{
		if (TngUtilities.isEmpty(typName)) return null;
		for (int i=0;i<TYPY.length;i++)
			if (TEXT_TYPY[i].equals(typName)) return Filter.equals("H.typdokladu",String.valueOf(TYPY[i]));
		return Filter.equals("H.typdokladu",typName);
	}

	/** Filter podla nazvu stavu (TEXT_WAIT_FISCAL, TEXT_EXPORT, TEXT_EXPORTED, TEXT_ZRUSENY); prazdny nazov nefiltruje. */
	public static String filterFlgstav(String flgstavName)
	{
		if (TngUtilities.isEmpty(flgstavName)) return null;
		if (TEXT_ZRUSENY.equals(flgstavName)) return "H.zmazany IS NOT NULL";
		if (TEXT_WAIT_FISCAL.equals(flgstavName)) return "H.flgstav='"+FLGSTAV_WAIT_FISCAL+"' and H.zmazany IS NULL";
		if (TEXT_EXPORT.equals(flgstavName)) return "H.flgstav='"+FLGSTAV_EXPORT+"'";
		if (TEXT_EXPORTED.equals(flgstavName)) return "H.flgstav='"+FLGSTAV_EXPORTED+"'";
		return Filter.equals("H.flgstav",flgstavName);
	}

	/** Doklady pckasadokh, ktore cakaju na fiskalnu tlac (bez aliasu tabulky). */
	public static String filterWaitFiscal()
	{
		return "flgstav='"+FLGSTAV_WAIT_FISCAL+"' and zmazany IS NULL";
	}

	/** Doklad ide na fiskalny modul. */
	public boolean needFiscal()
	{
		return FiskalUtilities.getFiscalCmd(typdokladu,suma!=null&&suma.signum()<0)>=0;
	}

	//----- ulozenie -----

	/**
	 * Nova hlavicka pred ulozenim: kluc, dalsie cislo dokladu pokladnice, cas, pokladnica, sklad a
	 * pokladnik; doklad pre fiskalny modul caka na tlac.
	 */
	public void setNewHeaderBeforeSave(TngConnection connection) throws Exception
	{
		xx=TngConnection.getNewXx();
		kasa_2=KasaShare.config.kasaKod;
		PreparedStatement st=null;
		try
		{
			st=connection.prepareStatement("SELECT NVL(MAX(cdok),0)+1 FROM pckasadokh WHERE kasa=?");
			st.setString(1,kasa_2);
			ResultSet rs=connection.executeQuery(st);
			rs.next();
			cdok=rs.getInt(1);
		}
		finally
		{
			connection.close(st);
		}
		// Cele sekundy, ako ich vrati stlpec DATE: registracia trzby z neho neskor pocita PKP znova.
		datum=new Date(System.currentTimeMillis()/1000*1000);
		sklad=KasaShare.config.sklad;
		if (censkup==null) censkup=KasaShare.config.censkup;
		pokladnik=KasaShare.getPokladnik();
		flgstav=needFiscal() ? FLGSTAV_WAIT_FISCAL : FLGSTAV_EXPORT;
		dandoklad=0;
		uzavd=0;
		dfisk=null;
		fik=bkp=pkp=null;
	}

	/**
	 * Ulozi cely doklad (hlavicku, riadky, platby a DPH) a potvrdi transakciu. Doklad s polozkami
	 * (predaj, vydaj, uhrada dodacieho listu, faktura) bez platnej polozky sa odmietne, okrem
	 * zruseneho dokladu.
	 */
	public void saveAndCommit(TngConnection connection) throws Exception
	{
		if (xx==null) throw new TngException(Nat.x("Doklad nemá novú hlavičku"));
		if (!isSingle()&&!zmazany&&countAllowed()==0)
			throw new TngMsgException(Nat.x("Doklad neobsahuje žiadnu položku"));
		if (zmazany&&flgstav==FLGSTAV_WAIT_FISCAL) flgstav=FLGSTAV_EXPORT;
		if (!items.isEmpty()||!extraZlavy.isEmpty())
		{
			vats.clear();
			vats.addAll(createVats(true));
		}
		try
		{
			delete(connection);
			saveHeader(connection);
			saveRows(connection);
			savePlatby(connection);
			saveVats(connection);
			connection.commit();
		}
		catch (Throwable e)
		{
			connection.rollback();
			throw e;
		}
		// Predane riadky otvorenych uctov z uctov odidu a riadky kosika sa uzavru; zruseny doklad
		// ich necha.
		if (!zmazany)
		{
			Ucet.deleteUsedRows(this);
			Food.closeKosikRows(this);
		}
	}

	/** Pocet platnych poloziek. */
	public int countAllowed()
	{
		int n=0;
		for (VoucherItem vi : items)
			if (vi.isAllowed()) n++;
		return n;
	}

	private void delete(TngConnection connection) throws Exception
	{
		String[] tables={"pckasadokr","pckasadokp","pckasadokd"};
		for (String t : tables) update(connection,"DELETE FROM "+t+" WHERE xh=?",xx);
		update(connection,"DELETE FROM pckasadokh WHERE xx=?",xx);
	}

	private static void update(TngConnection connection,String sql,Object... values) throws Exception
	{
		PreparedStatement st=null;
		try
		{
			st=connection.prepareStatement(sql);
			for (int i=0;i<values.length;i++) st.setObject(i+1,values[i]);
			connection.executeUpdate(st);
		}
		finally
		{
			connection.close(st);
		}
	}

	private static String flag(boolean b)
	{
		return b ? "A" : null;
	}

	private static String chr(char c)
	{
		return c=='\0' ? null : String.valueOf(c);
	}

	private void saveHeader(TngConnection connection) throws Exception
	{
		String kartakod=null, kartatyp=null, kartaosc=null;
		if (foodCard!=null)
		{
			kartakod=foodCard.kartaId;
			kartatyp=foodCard.typ;
			kartaosc=foodCard.osc;
		}
		else if (zakaznik!=null&&zakaznik.isKarta()) kartakod=zakaznik.kartaKod;
		update(connection,
			"INSERT INTO pckasadokh(xx,cdok,datum,typdokladu,flgstav,kasa,sklad,censkup,suma,zaokr,dandoklad,uzavd,dfisk,"+
			"firma,pobocka,kartakod,kartatyp,kartaosc,kartatrans,faktura,faktvs,faktss,faktucet,faktpovodna,flgodpis,poznamka,zmazany,"+
			"fik,bkp,pkp,xc,xio,xid) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,1,?,?)",
			xx,cdok,TngConnection.getSqlDateOnly(datum),chr(typdokladu),chr(flgstav),kasa_2,sklad,censkup,suma,zaokruhlenie,dandoklad,uzavd,
			TngConnection.getSqlDateOnly(dfisk),getFirma(),getPobocka(),kartakod,kartatyp,kartaosc,kartatrans,
			faktura,faktvs,faktss,faktucet,faktpovodna,flgodpis,poznamka,flag(zmazany),fik,bkp,pkp,
			pokladnik==null ? null : pokladnik.login,TngConnection.getSqlDateTime(datum));
	}

	private static final String SQL_INSERT_ROW=
		"INSERT INTO pckasadokr(xx,xh,xn,kod,znazov,mn,cena,suma,zlava,censkup,akcia,cennik,cena_t,zl_typ,zl_t,zl_ta,zl_ts,zl_tz,"+
		"sadzba_dph,flg_dph,vyr_cislo,zaruka,poznamka,predavac,dotacia,zmazany,obpxx,blok,vazba,zavazna,cenazmen,ucetxx,h_ucet,kosikxx,xc) "+
		"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,1)";

	private void saveRows(TngConnection connection) throws Exception
	{
		int xn=0;
		for (VoucherItem vi : items)
			update(connection,SQL_INSERT_ROW,TngConnection.getNewXx(),xx,++xn,vi.tovar.kod,vi.znazov,vi.mnozstvo,vi.cena,vi.suma,vi.zlava,
				vi.censkup,vi.akcia,vi.cennik,vi.cena_t,chr(vi.zlavaTyp),vi.zlavaTovar,vi.zlavaAkcia,vi.zlavaSkupina,vi.zlavaZaruka,
				vi.sadzbaDph,chr(vi.flgDph),vi.vyrcislo,TngConnection.getSqlDateOnly(vi.zaruka),vi.poznamka,vi.predavac,chr(vi.dotaciaPx),
				flag(vi.zmazany),vi.obpXx,vi.sada==0 ? null : vi.sada,flag(vi.vazba),flag(vi.zavazna),flag(vi.cenaZmenena),vi.ucetXx,
				vi.ucet==0 ? null : vi.ucet,vi.kosikXx);
		for (VoucherExtraZlava z : extraZlavy)
			update(connection,SQL_INSERT_ROW,TngConnection.getNewXx(),xx,++xn,z.extraKod,z.nazov,z.mnozstvo,null,z.sumaZlava,null,
				null,null,null,null,null,null,null,null,null,z.sadzbaDph,chr(getDefaultFlgDph()),null,null,null,null,null,
				null,null,null,null,null,null,null,null,null);
	}

	private void savePlatby(TngConnection connection) throws Exception
	{
		int xn=0;
		for (VoucherPlatba p : platby)
		{
			PlatbaDruh d=p.platbaDruh==null ? PlatbaDruh.HOTOVOST : p.platbaDruh;
			update(connection,
				"INSERT INTO pckasadokp(xx,xh,xn,platba,druh,poddruh,mena,kurz,suma,suma_mena,cashback,autr_kod,karta,poznamka,xc) "+
				"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,1)",
				TngConnection.getNewXx(),xx,++xn,d.kod,chr(d.druh),d.poddruh,d.mena,d.kurz,p.suma,p.sumaMena,p.cashback,p.autrCode,
				p.talosCard,p.description);
		}
	}

	private void saveVats(TngConnection connection) throws Exception
	{
		int xn=0;
		for (FiskalVat v : vats)
			update(connection,
				"INSERT INTO pckasadokd(xx,xh,xn,sadzba_dph,flg_dph,zaklad,dph,suma,xc) VALUES(?,?,?,?,?,?,?,?,1)",
				TngConnection.getNewXx(),xx,++xn,v.sadzba,chr(v.flgDph),v.bdph,v.dph,v.sdph);
	}

	/**
	 * Po tlaci ulozi udaje fiskalneho modulu (cislo dokladu, uzavierka, obchodny den, EET) a doklad
	 * pripravi na export.
	 */
	public void saveFiscalDataAndCommit(TngConnection connection,FiskalDocResult docPrinted,boolean dodatocne) throws Exception
	{
		dandoklad=docPrinted.docNumber;
		uzavd=docPrinted.reportNumber;
		dfisk=docPrinted.reportDate;
		fik=docPrinted.fik;
		bkp=docPrinted.bkp;
		pkp=docPrinted.pkp;
		flgstav=FLGSTAV_EXPORT;
		// Dodatocne vytlaceny doklad uz nie je nevytlaceny; dalsia tlac je kopia.
		if (dodatocne) printDodatocne=false;
		try
		{
			update(connection,
				"UPDATE pckasadokh SET dandoklad=?,uzavd=?,dfisk=?,fik=?,bkp=?,pkp=?,flgstav=?,xud=SYSDATE WHERE xx=?",
				dandoklad,uzavd,TngConnection.getSqlDateOnly(dfisk),fik,bkp,pkp,chr(flgstav),xx);
			connection.commit();
		}
		catch (Throwable e)
		{
			connection.rollback();
			throw e;
		}
	}

	/**
	 * Ulozeny doklad sa hned posle do centraly, ak je pripojena. Neuspech nevadi, doklad posle
	 * neskor export na pozadi (stav E).
	 */
	public void exportAfterSave()
	{
		if (xx==null||flgstav!=FLGSTAV_EXPORT) return;
		Api api=KasaShare.getApi();
		// Ak sa doklad neposle hned, posle ho export na pozadi hned po pripojeni centraly.
		if (api==null||api.isOffline()) { taldelor.TaldelorExportDoc.wakeup(); return; }
		TngConnection connection=KasaShare.connectionLocal;
		try
		{
			ApiPckasa.exportDoklad(api,connection,xx);
			update(connection,"UPDATE pckasadokh SET flgstav='X' WHERE xx=? AND flgstav='E'",xx);
			connection.commit();
			flgstav=FLGSTAV_EXPORTED;
		}
		catch (Throwable e)
		{
			try { connection.rollback(); } catch (Throwable e2) { TngUtilities.errorLog(TngUtilities.exceptionText(e2)); }
			TngUtilities.errorLog(Nat.x("Doklad %1 nebol exportovaný: %2",xx,TngUtilities.exceptionText(e)));
			taldelor.TaldelorExportDoc.wakeup();
		}
	}

	//----- nacitanie -----

	public void load(TngConnection connection,String xx) throws Exception
	{
		loadHeader(connection,xx);
		loadRows(connection);
		loadPlatby(connection);
		loadVats(connection);
	}

	public void loadHeader(TngConnection connection,String xx) throws Exception
	{
		newVoucher();
		PreparedStatement st=null;
		String firma, pobocka, kartakod, kartatyp, kartaosc, login;
		try
		{
			st=connection.prepareStatement(
				"SELECT xx,cdok,datum,typdokladu,flgstav,kasa,sklad,censkup,suma,zaokr,dandoklad,uzavd,dfisk,firma,pobocka,"+
				"kartakod,kartatyp,kartaosc,kartatrans,faktura,faktvs,faktss,faktucet,faktpovodna,flgodpis,poznamka,zmazany,"+
				"fik,bkp,pkp,xio,xid,xuo FROM pckasadokh WHERE xx=?");
			st.setString(1,xx);
			ResultSet rs=connection.executeQuery(st);
			if (!rs.next()) throw new TngException(Nat.x("Doklad %1 neexistuje",xx));
			this.xx=rs.getString(1);
			cdok=rs.getInt(2);
			datum=rs.getTimestamp(32);
			if (datum==null) datum=rs.getDate(3);
			typdokladu=TngUtilities.strFirstChar(rs.getString(4),'?');
			flgstav=TngUtilities.strFirstChar(rs.getString(5),'?');
			kasa_2=rs.getString(6);
			sklad=rs.getString(7);
			censkup=rs.getString(8);
			suma=KasaUtilities.nullToZero(rs.getBigDecimal(9));
			zaokruhlenie=KasaUtilities.zeroToNull(rs.getBigDecimal(10));
			dandoklad=rs.getInt(11);
			uzavd=rs.getInt(12);
			dfisk=rs.getDate(13);
			firma=rs.getString(14);
			pobocka=rs.getString(15);
			kartakod=rs.getString(16);
			kartatyp=rs.getString(17);
			kartaosc=rs.getString(18);
			kartatrans=rs.getString(19);
			faktura=rs.getString(20);
			faktvs=rs.getString(21);
			faktss=rs.getString(22);
			faktucet=rs.getString(23);
			faktpovodna=rs.getString(24);
			flgodpis=rs.getString(25);
			poznamka=rs.getString(26);
			zmazany=rs.getString(27)!=null;
			fik=rs.getString(28);
			bkp=rs.getString(29);
			pkp=rs.getString(30);
			login=rs.getString(31);
			xuo=rs.getString(33);
		}
		finally
		{
			connection.close(st);
		}
		pokladnik=loadPokladnik(connection,login);
		if (kartaosc!=null)
		{
			// Food karta sa z ulozenych udajov len oznaci, zostatky sa citaju az z centraly.
			foodCard=new FoodCard();
			foodCard.kartaId=kartakod;
			foodCard.typ=kartatyp;
			foodCard.osc=kartaosc;
		}
		else if (kartakod!=null||firma!=null)
		{
			zakaznik=new Zakaznik();
			if (kartakod!=null) zakaznik.load(connection,kartakod);
			else zakaznik.odberatel.load(connection,pobocka==null ? firma : firma+"."+pobocka);
		}
	}

	/** Pokladnik dokladu podla loginu; pokladnik, ktory v zozname nie je (napr. anonymny), je null. */
	private static Pokladnik loadPokladnik(TngConnection connection,String login)
	{
		if (login==null) return null;
		Pokladnik p=KasaShare.getPokladnik();
		if (p!=null&&login.equals(p.login)) return p;
		try
		{
			return Pokladnik.loadByLogin(connection,login);
		}
		catch (Throwable e)
		{
			return null;
		}
	}

	private void loadRows(TngConnection connection) throws Exception
	{
		PreparedStatement st=null;
		try
		{
			st=connection.prepareStatement(
				"SELECT kod,znazov,mn,cena,suma,zlava,censkup,akcia,cennik,cena_t,zl_typ,zl_t,zl_ta,zl_ts,zl_tz,sadzba_dph,flg_dph,"+
				"vyr_cislo,zaruka,poznamka,predavac,dotacia,zmazany,obpxx,blok,vazba,zavazna,cenazmen,ucetxx,h_ucet,kosikxx "+
				"FROM pckasadokr WHERE xh=? ORDER BY xn");
			st.setString(1,xx);
			ResultSet rs=connection.executeQuery(st);
			while (rs.next())
			{
				String kod=rs.getString(1);
				if (VoucherExtraZlava.isExtraKod(kod))
				{
					VoucherExtraZlava z=new VoucherExtraZlava(kod,rs.getString(2),rs.getBigDecimal(16),rs.getBigDecimal(5));
					z.mnozstvo=rs.getBigDecimal(3);
					extraZlavy.add(z);
					continue;
				}
				VoucherItem vi=new VoucherItem();
				vi.tovar=new VoucherTovar();
				// Doklad sa nacita aj s tovarom, ktory uz v ciselniku nie je.
				vi.tovar.loadIfExists(connection,kod);
				vi.znazov=rs.getString(2);
				vi.mnozstvo=rs.getBigDecimal(3);
				vi.cena=rs.getBigDecimal(4);
				vi.suma=rs.getBigDecimal(5);
				vi.zlava=rs.getBigDecimal(6);
				vi.censkup=rs.getString(7);
				vi.akcia=rs.getString(8);
				vi.cennik=rs.getBigDecimal(9);
				vi.cena_t=rs.getBigDecimal(10);
				vi.zlavaTyp=TngUtilities.strFirstChar(rs.getString(11),VoucherCena.ZLAVA_TYP_ZAKAZ);
				vi.zlavaTovar=rs.getBigDecimal(12);
				vi.zlavaAkcia=rs.getBigDecimal(13);
				vi.zlavaSkupina=rs.getBigDecimal(14);
				vi.zlavaZaruka=rs.getBigDecimal(15);
				vi.sadzbaDph=rs.getBigDecimal(16);
				vi.flgDph=TngUtilities.strFirstChar(rs.getString(17),VoucherItem.FLG_DPH_ANO);
				vi.vyrcislo=rs.getString(18);
				vi.zaruka=rs.getDate(19);
				vi.poznamka=rs.getString(20);
				vi.predavac=rs.getString(21);
				vi.dotaciaPx=TngUtilities.strFirstChar(rs.getString(22),'\0');
				vi.zmazany=rs.getString(23)!=null;
				vi.obpXx=rs.getString(24);
				vi.sada=rs.getInt(25);
				vi.vazba=rs.getString(26)!=null;
				vi.zavazna=rs.getString(27)!=null;
				vi.cenaZmenena=rs.getString(28)!=null;
				vi.ucetXx=rs.getString(29);
				vi.ucet=rs.getInt(30);
				vi.kosikXx=rs.getString(31);
				vi.adjustLoaded();
				items.add(vi);
			}
		}
		finally
		{
			connection.close(st);
		}
	}

	private void loadPlatby(TngConnection connection) throws Exception
	{
		PreparedStatement st=null;
		try
		{
			st=connection.prepareStatement(
				"SELECT P.platba,C.nazov,P.druh,P.poddruh,P.mena,P.kurz,P.suma,P.suma_mena,P.cashback,P.autr_kod,P.karta,P.poznamka "+
				"FROM pckasadokp P LEFT JOIN c_platby C ON C.xx=P.platba WHERE P.xh=? ORDER BY P.xn");
			st.setString(1,xx);
			ResultSet rs=connection.executeQuery(st);
			while (rs.next())
			{
				char druh=TngUtilities.strFirstChar(rs.getString(3),PlatbaDruh.DRUH_HOTOVOST);
				String kod=rs.getString(1);
				PlatbaDruh d;
				if (druh==PlatbaDruh.DRUH_HOTOVOST&&PlatbaDruh.HOTOVOST.kod.equals(kod)) d=PlatbaDruh.HOTOVOST;
				else if (druh==PlatbaDruh.DRUH_FOOD_KARTA&&PlatbaDruh.FOOD_KARTA.kod.equals(kod)) d=PlatbaDruh.FOOD_KARTA;
				else
				{
					String nazov=rs.getString(2);
					d=new PlatbaDruh(kod,nazov==null ? PlatbaDruh.getDruhName(druh) : nazov,druh);
					d.poddruh=rs.getString(4);
					d.mena=rs.getString(5);
					d.kurz=rs.getBigDecimal(6);
				}
				VoucherPlatba p=new VoucherPlatba(d,rs.getBigDecimal(7),rs.getString(12));
				p.sumaMena=rs.getBigDecimal(8);
				p.cashback=rs.getBigDecimal(9);
				p.autrCode=rs.getString(10);
				p.talosCard=rs.getString(11);
				platby.add(p);
			}
		}
		finally
		{
			connection.close(st);
		}
	}

	/** Nacita rekapitulaciu DPH ulozeneho dokladu. */
	public void loadVats(TngConnection connection) throws Exception
	{
		vats.clear();
		PreparedStatement st=null;
		try
		{
			st=connection.prepareStatement("SELECT sadzba_dph,flg_dph,zaklad,dph,suma FROM pckasadokd WHERE xh=? ORDER BY xn");
			st.setString(1,xx);
			ResultSet rs=connection.executeQuery(st);
			while (rs.next())
				vats.add(new FiskalVat(rs.getBigDecimal(1),TngUtilities.strFirstChar(rs.getString(2),VoucherItem.FLG_DPH_ANO),
					rs.getBigDecimal(3),rs.getBigDecimal(4),rs.getBigDecimal(5)));
		}
		finally
		{
			connection.close(st);
		}
	}

	//----- storno a zrusenie -----

	/**
	 * Zmeni nacitany doklad na jeho storno: vsetky mnozstva, sumy, platby a DPH s opacnym znamienkom,
	 * odkaz na povodny doklad; nova hlavicka sa priradi pri ulozeni.
	 */
	public void storno()
	{
		faktpovodna=xx;
		xx=null;
		cdok=0;
		dandoklad=0;
		uzavd=0;
		dfisk=null;
		flgstav=FLGSTAV_WAIT_FISCAL;
		zmazany=false;
		kartatrans=null;
		fik=bkp=pkp=null;
		xuo=null;
		for (VoucherItem vi : items)
		{
			vi.mnozstvo=vi.mnozstvo.negate();
			vi.suma=vi.suma.negate();
			vi.sumaBezDph=vi.sumaBezDph==null ? null : vi.sumaBezDph.negate();
			vi.ucetXx=null;
			vi.kosikXx=null;
		}
		for (VoucherExtraZlava z : extraZlavy)
		{
			z.mnozstvo=z.mnozstvo==null ? null : z.mnozstvo.negate();
			z.sumaZlava=z.sumaZlava.negate();
			z.sumaZlavaBd=z.sumaZlavaBd.negate();
		}
		for (VoucherPlatba p : platby)
		{
			p.suma=p.suma.negate();
			if (p.cashback!=null) p.cashback=p.cashback.negate();
			if (p.sumaMena!=null) p.sumaMena=p.sumaMena.negate();
			p.autrCode=null;
			p.description=null;
		}
		for (FiskalVat v : vats)
		{
			v.bdph=v.bdph.negate();
			v.dph=v.dph.negate();
			v.sdph=v.sdph.negate();
		}
		suma=suma.negate();
		if (zaokruhlenie!=null) zaokruhlenie=zaokruhlenie.negate();
	}

	/**
	 * Zrusi nevytlaceny doklad (pokladnik potrebuje pravo storna). Vytlaceny doklad sa nerusi, ale
	 * stornuje.
	 */
	public boolean zrusDoklad()
	{
		if (zmazany)
			return TngSwing.msgWarning(Nat.x("Doklad je už zrušený"));
		if (flgstav!=FLGSTAV_WAIT_FISCAL)
			return TngSwing.msgWarning(Nat.x("Doklad bol vytlačený. Nie je možné ho zrušiť, je potrebné vystaviť storno doklad."));
		if (!KasaShare.getAccess(Pokladnik.PRAVO_STORNO)) return false;
		return zrusDokladForce();
	}

	/**
	 * Zrusi doklad bez kontrol (aj vytlaceny, napr. po stornovanej platbe kartou); zruseny doklad sa
	 * exportuje. Chybu zobrazi a vrati false.
	 */
	public boolean zrusDokladForce()
	{
		try
		{
			TngConnection connection=KasaShare.connectionLocal;
			try
			{
				update(connection,"UPDATE pckasadokh SET zmazany='A',flgstav=?,xud=SYSDATE WHERE xx=?",String.valueOf(FLGSTAV_EXPORT),xx);
				connection.commit();
			}
			catch (Throwable e)
			{
				connection.rollback();
				throw e;
			}
			zmazany=true;
			flgstav=FLGSTAV_EXPORT;
			return true;
		}
		catch (Throwable e)
		{
			TngSwing.exceptionShow(e);
			return false;
		}
	}

	/**
	 * Overenie dokladu, ktory caka na tlac: ak ho fiskalny modul uz ma, ulozia sa jeho fiskalne
	 * udaje. Bez modulu alebo bez prikazu isPrinted nie je doklad vyrieseny.
	 */
	public static boolean autoRecovery(TngConnection connection,String xx) throws Exception
	{
		Fiskal fiskal=KasaShare.fiskal;
		if (fiskal==null||!fiskal.isOpened()||!fiskal.hasCommand(Fiskal.CMD_IS_PRINTED)) return false;
		Voucher v=new Voucher();
		v.loadHeader(connection,xx);
		FiskalDocResult res=new FiskalDocResult();
		res.canExists=true;
		res.id=xx;
		try
		{
			fiskal.join("Auto Recovery");
			if (!fiskal.isPrinted(xx,v.datum,res)) return false;
		}
		finally
		{
			fiskal.unjoin("Auto Recovery");
		}
		res.printed=true;
		v.saveFiscalDataAndCommit(connection,res,true);
		return true;
	}

	//----- tlac -----

	/** Dalsia tlac uz ulozeneho dokladu: na doklade sa uvedie cislo a datum dokladu. */
	public void setBeforePrintDodatocne()
	{
		printDodatocne=true;
	}

	/**
	 * Vytlaci doklad na fiskalnom module (volajuci drzi join): predaj ako blocek s polozkami,
	 * zlavami a platbami, vklad a vyber ako pohyb hotovosti, uhradu faktury ako fakturu.
	 * Nelicencovana pokladnica tlaci namiesto nazvov poloziek kod tovaru.
	 */
	public void printFiskal(Fiskal fiskal,TngProgressable progress,FiskalDocResult docPrinted) throws Exception
	{
		int cmd=FiskalUtilities.getFiscalCmd(typdokladu,suma.signum()<0);
		String cashier=FiskalUtilities.getFiskalCashier();
		String kasaKod=KasaShare.config.kasaKod;
		docPrinted.id=xx;
		docPrinted.vats=vats;
		if (cmd==Fiskal.CMD_CASH_IN||cmd==Fiskal.CMD_CASH_OUT)
		{
			String info=TngUtilities.strExt(getDokladTypeName(typdokladu),"\n",poznamka);
			if (suma.signum()>=0) fiskal.cashIn(kasaKod,cashier,info,suma,xx,cdok,datum,docPrinted);
			else fiskal.cashOut(kasaKod,cashier,info,suma.negate(),xx,cdok,datum,docPrinted);
			return;
		}
		if (cmd==Fiskal.CMD_INVOICE)
		{
			fiskal.invoice(kasaKod,cashier,faktura,poznamka,calcSumaWithZaokr(),xx,cdok,datum,createFiskalPays(),docPrinted);
			return;
		}
		if (cmd!=Fiskal.CMD_VOUCHER)
			throw new TngMsgException(Nat.x("Doklad typu %1 sa netlačí na fiškálnom module",getDokladTypeName(typdokladu)));

		boolean licencia=KasaShare.licence.check()==null;
		progress.start(Nat.x("Tlač dokladu"));
		try
		{
			progress.setMax(items.size());
			String customer=zakaznik==null ? "" : String.valueOf(zakaznik);
			fiskal.voucherStart(kasaKod,cashier,customer,xx,cdok,datum);
			for (int i=0;i<items.size();i++)
			{
				progress.setProgress(i);
				VoucherItem vi=items.get(i);
				if (!vi.isAllowed()) continue;
				String nazov=licencia ? vi.getNazov(false) : Nat.x("Tovar %1",vi.tovar.kod);
				BigDecimal povodne=(vi.zlava==null||vi.cena_t==null) ? null : KasaUtilities.sumaDecimals(vi.cena_t.multiply(vi.mnozstvo));
				fiskal.voucherItem(nazov,vi.tovar.mj,vi.mnozstvo,vi.cena,vi.suma,povodne,vi.getSadzbaDphUsed(),vi.flgDph,false);
			}
			for (VoucherExtraZlava z : extraZlavy)
				fiskal.voucherDiscount(z.nazov,null,z.sumaZlava,getDefaultFlgDph());
			if (printDodatocne)
				fiskal.voucherInfo(Nat.x("Dodatočná tlač dokladu č. %1 zo dňa %2",cdok,TngUtilities.dateTimeToStr(datum)));
			if (faktpovodna!=null) fiskal.voucherInfo(Nat.x("Storno dokladu"));
			if (foodCard!=null) fiskal.voucherInfo(Food.getVoucherCardInfo(this));
			if (!TngUtilities.isEmpty(poznamka)) fiskal.voucherInfo(poznamka);
			fiskal.voucherEnd(createFiskalPays(),docPrinted);
		}
		finally
		{
			progress.end();
		}
	}

	/**
	 * Nefiskalny doklad (bez fiskalneho modulu): hlavicka, polozky, zlavy, suma, zaokruhlenie a
	 * platby.
	 */
	public void createNonfiscalDoklad(DokladBuilder doklad)
	{
		doklad.addCenter(getDokladTypeNameEx());
		doklad.addLeftRight(Nat.x("Doklad č. %1",cdok),TngUtilities.dateTimeToStr(datum));
		if (pokladnik!=null) doklad.addLeft(Nat.x("Pokladník: %1",pokladnik.getNameOrLogin()));
		if (zakaznik!=null) doklad.addLeft(String.valueOf(zakaznik));
		doklad.addSeparator();
		for (VoucherItem vi : items)
		{
			if (!vi.isAllowed()) continue;
			doklad.addLeft(vi.getNazov(false));
			doklad.addLeftRight("  "+TngUtilities.numberToString(vi.mnozstvo)+" "+TngUtilities.nullToEmpty(vi.tovar.mj)+" x "+
				TngUtilities.numberToString(vi.cena,2),TngUtilities.numberToString(vi.suma,2));
		}
		for (VoucherExtraZlava z : extraZlavy)
			doklad.addLeftRight(z.nazov,TngUtilities.numberToString(z.sumaZlava,2));
		doklad.addSeparator();
		doklad.addLeftRight(Nat.x("SPOLU"),TngUtilities.numberToString(suma,2));
		if (zaokruhlenie!=null)
		{
			doklad.addLeftRight(Nat.x("Zaokrúhlenie"),TngUtilities.numberToString(zaokruhlenie,2));
			doklad.addLeftRight(Nat.x("Na úhradu"),TngUtilities.numberToString(calcSumaWithZaokr(),2));
		}
		for (VoucherPlatba p : platby)
			doklad.addLeftRight(p.getName(),TngUtilities.numberToString(p.suma,2));
		if (!TngUtilities.isEmpty(poznamka)) doklad.addLeft(poznamka);
	}

	/** Kupony akcii N+1, na ktore ma doklad narok. */
	private List<String> createKupony() throws Exception
	{
		List<String> kupony=new ArrayList<>();
		if (zmazany||suma==null||suma.signum()<=0) return kupony;
		for (kasa.akcie.AkcieNCache.AkciaN a : kasa.akcie.AkcieNCache.getAkcie(datum))
		{
			BigDecimal mn=BigDecimal.ZERO;
			for (VoucherItem vi : items)
				if (vi.isAllowed()&&vi.tovar!=null&&a.tovary.contains(vi.tovar.kod)) mn=mn.add(vi.mnozstvo);
			int pocet=a.countKupony(mn);
			for (int i=0;i<pocet;i++)
			{
				DokladBuilder d=new DokladBuilder();
				d.initializeWidthByFiskal();
				d.addCenter(Nat.x("KUPÓN"));
				d.addCenter(a.nazov);
				d.addLeft(Nat.x("Pri ďalšom nákupe %1 ks zdarma",TngUtilities.numberToString(a.mnPlus)));
				d.addLeft(Nat.x("Platí do %1",a.datumDo==null ? "-" : TngUtilities.dateToStr(a.datumDo)));
				d.addLeft(Nat.x("Doklad č. %1",cdok));
				kupony.add(d.toString());
			}
		}
		return kupony;
	}

	public boolean existsKuponForPrint()
	{
		try
		{
			return !createKupony().isEmpty();
		}
		catch (Throwable e)
		{
			TngSwing.exceptionShow(e);
			return false;
		}
	}

	/** Vytlaci kupony akcii N+1 ako nefiskalne doklady. */
	public void printKupony()
	{
		List<String> kupony;
		try
		{
			kupony=createKupony();
		}
		catch (Throwable e)
		{
			TngSwing.exceptionShow(e);
			return;
		}
		if (kupony.isEmpty())
		{
			TngSwing.msgInfo(Nat.x("Doklad nemá žiadne kupóny"));
			return;
		}
		for (String k : kupony)
			if (!FiskalUtilities.printNonfiskal(k,1)) return;
	}
}
