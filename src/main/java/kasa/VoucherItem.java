package kasa;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import design.Design;

import library.Nat;
import library.TngUtilities;

import plugin.Food;

import swing.TngSwing;

/**
 * Polozka dokladu (riadok pckasadokr): tovar, mnozstvo, ceny s DPH a bez DPH, zlavy, sada.
 * <p>
 * cennik je cennikova cena, cena_t jednotkova cena (cennikova alebo cena balenia), cena zlavnena
 * jednotkova cena a suma cena krat mnozstvo. Rezim DPH 'A' uplatnuje sadzbu DPH, rezim 'N' predava
 * bez DPH (ceny bez DPH, DPH 0).
 */
public class VoucherItem
{
	public static final char FLG_DPH_ANO='A';
	public static final char FLG_DPH_NIE='N';

	public VoucherTovar tovar;
	public BigDecimal mnozstvo=BigDecimal.ONE;
	public String censkup;
	public String akcia;

	public BigDecimal cennik, cennikBezDph;
	public BigDecimal cena_t, cena_tBezDph;
	public BigDecimal cena, cenaBezDph;
	public BigDecimal suma=BigDecimal.ZERO, sumaBezDph=BigDecimal.ZERO;
	/** Cena balenia s DPH a bez DPH, ak ju cennik ma. */
	public BigDecimal cenaBal, cenaBalBezDph;

	/** Vysledna zlava v percentach. */
	public BigDecimal zlava;
	public char zlavaTyp=VoucherCena.ZLAVA_TYP_ZAKAZ;
	public BigDecimal zlavaTovar, zlavaAkcia, zlavaSkupina, zlavaZaruka;

	public BigDecimal sadzbaDph=BigDecimal.ZERO;
	public char flgDph=FLG_DPH_ANO;
	/** Zavazna cena (z objednavky), nemeni sa prepocitanim cien. */
	public boolean zavazna;
	/** Cenu zmenil pokladnik, nemeni sa prepocitanim cien. */
	public boolean cenaZmenena;
	/** Zlavu zadal pokladnik, nemeni sa prepocitanim cien (napr. po zmene zakaznika). */
	public boolean zlavaZmenena;

	public String znazov;
	public String vyrcislo;
	public Date zaruka;
	public String poznamka;
	public String predavac;
	/** Druh dotovaneho jedla Food, '\0' bez dotacie. */
	public char dotaciaPx;
	public boolean zmazany;

	/** Cislo sady, 0 mimo sady. Prva polozka sady je master, dalsie maju vazbu. */
	public int sada;
	public boolean vazba;

	public String obpXx;
	public String kosikXx;
	public String ucetXx;
	public int ucet;

	public VoucherItem()
	{
	}

	/**
	 * Polozka s cenou z cennika pre cenovu skupinu k dnesnemu dnu. Tovar bez ceny ma cenu 0.
	 */
	public VoucherItem(VoucherTovar tovar,BigDecimal mnozstvo,String censkup) throws Exception
	{
		this.tovar=tovar;
		this.mnozstvo=mnozstvo;
		this.censkup=censkup;
		VoucherCena c=VoucherCena.findCena(KasaShare.connectionLocal,tovar.kod,censkup,null,null,null);
		if (c!=null) setCena(c,flgDph,null,false,null,null);
		else adjust();
	}

	/**
	 * Nastavi cenu z cennika a zlavy. Vysledna zlava podla typu zlavy cennika: zakaz 0, darcek 100,
	 * tovar zlava tovaru, doklad zlava skupiny, kombinacia vacsia z nich; zlava akcie a predzarucna
	 * zlava sa uplatnia, ak su vacsie.
	 */
	public void setCena(VoucherCena c,char flgDph,BigDecimal zlavaSkupina,boolean darcek,BigDecimal zlavaZaruka,BigDecimal zlavaAkcia)
	{
		this.flgDph=flgDph;
		if (c.censkup!=null) this.censkup=c.censkup;
		this.akcia=c.akcia;
		this.sadzbaDph=c.sadzbaDph;
		this.cennik=c.cenaSdph;
		this.cennikBezDph=c.cenaBdph;
		this.cenaBal=c.canUseCenaBalenie() ? c.cenaBalSdph : null;
		this.cenaBalBezDph=c.canUseCenaBalenie() ? c.cenaBalBdph : null;
		this.zlavaTyp=darcek ? VoucherCena.ZLAVA_TYP_DARCEK : c.zlavaTyp;
		this.zlavaTovar=c.zlava;
		this.zlavaSkupina=zlavaSkupina;
		this.zlavaZaruka=zlavaZaruka;
		this.zlavaAkcia=zlavaAkcia;
		if (!zlavaZmenena) this.zlava=resolveZlava();
		adjust();
	}

	private BigDecimal resolveZlava()
	{
		switch (zlavaTyp)
		{
			case VoucherCena.ZLAVA_TYP_ZAKAZ: return null;
			case VoucherCena.ZLAVA_TYP_DARCEK: return new BigDecimal(100);
			default: break;
		}
		BigDecimal z=null;
		if (zlavaTyp==VoucherCena.ZLAVA_TYP_TOVAR||zlavaTyp==VoucherCena.ZLAVA_TYP_KOMBINACIA) z=max(z,zlavaTovar);
		if (zlavaTyp==VoucherCena.ZLAVA_TYP_DOKLAD||zlavaTyp==VoucherCena.ZLAVA_TYP_KOMBINACIA) z=max(z,zlavaSkupina);
		z=max(z,zlavaAkcia);
		z=max(z,zlavaZaruka);
		return KasaUtilities.zeroToNull(z);
	}

	private static BigDecimal max(BigDecimal a,BigDecimal b)
	{
		if (a==null) return b;
		if (b==null) return a;
		return a.max(b);
	}

	/** Zmena rezimu DPH a prepocet cien. */
	public void changeFlgdphAndRecalc(char flgDph)
	{
		this.flgDph=flgDph;
		adjust();
	}

	/**
	 * Prepocet odvodenych hodnot: jednotkova cena (cena balenia od mnozstva balenia), zlavnena cena
	 * zaokruhlena na KasaShare.config.zlavnenaCenaDesatiny, suma na 2 desatinne miesta a hodnoty bez
	 * DPH. Polozka bez cennikovej ceny (napr. zlava dokladu) si sumy necha.
	 */
	public void adjust()
	{
		if (mnozstvo==null) mnozstvo=BigDecimal.ZERO;
		sadzbaDph=KasaUtilities.nullToZero(sadzbaDph);
		if (flgDph!=FLG_DPH_NIE) flgDph=FLG_DPH_ANO;
		if ((cenaZmenena||cennik==null)&&cena!=null)
		{
			// Cena zadana pokladnikom sa neprepocitava, len suma z mnozstva.
			suma=KasaUtilities.sumaDecimals(cena.multiply(mnozstvo));
			cenaBezDph=bezDph(cena,4);
			sumaBezDph=bezDph(suma,2);
			return;
		}
		if (cennik==null)
		{
			suma=KasaUtilities.nullToZero(suma);
			if (sumaBezDph==null) sumaBezDph=bezDph(suma,2);
			return;
		}
		if (cennikBezDph==null) cennikBezDph=bezDph(cennik,4);
		boolean balenie=cenaBal!=null&&tovar!=null&&tovar.balenie>0&&mnozstvo.abs().compareTo(new BigDecimal(tovar.balenie))>=0;
		cena_t=balenie ? cenaBal : cennik;
		cena_tBezDph=balenie ? KasaUtilities.nullToZero(cenaBalBezDph) : cennikBezDph;
		BigDecimal koef=BigDecimal.ONE;
		if (zlava!=null) koef=BigDecimal.ONE.subtract(zlava.movePointLeft(2));
		int desatiny=KasaShare.config.zlavnenaCenaDesatiny;
		if (flgDph==FLG_DPH_NIE)
		{
			cenaBezDph=cena_tBezDph.multiply(koef).setScale(desatiny,RoundingMode.HALF_UP);
			cena=cenaBezDph;
			sumaBezDph=KasaUtilities.sumaDecimals(cenaBezDph.multiply(mnozstvo));
			suma=sumaBezDph;
		}
		else
		{
			cena=cena_t.multiply(koef).setScale(desatiny,RoundingMode.HALF_UP);
			cenaBezDph=bezDph(cena,4);
			suma=KasaUtilities.sumaDecimals(cena.multiply(mnozstvo));
			sumaBezDph=bezDph(suma,2);
		}
	}

	/**
	 * Polozka nacitana z ulozeneho dokladu: ceny a suma ostavaju ulozene, dopocitaju sa len hodnoty
	 * bez DPH.
	 */
	void adjustLoaded()
	{
		if (mnozstvo==null) mnozstvo=BigDecimal.ZERO;
		sadzbaDph=KasaUtilities.nullToZero(sadzbaDph);
		suma=KasaUtilities.nullToZero(suma);
		cennikBezDph=bezDph(cennik,4);
		cena_tBezDph=bezDph(cena_t,4);
		cenaBezDph=bezDph(cena,4);
		sumaBezDph=bezDph(suma,2);
	}

	private BigDecimal bezDph(BigDecimal s,int scale)
	{
		if (s==null) return null;
		if (flgDph==FLG_DPH_NIE||sadzbaDph==null||sadzbaDph.signum()==0) return s.setScale(Math.max(scale,s.scale()),RoundingMode.HALF_UP);
		BigDecimal k=BigDecimal.ONE.add(sadzbaDph.movePointLeft(2));
		return s.divide(k,scale,RoundingMode.HALF_UP);
	}

	/** Sadzba DPH, ktora sa uplatni: pri predaji bez DPH 0. */
	public BigDecimal getSadzbaDphUsed()
	{
		return flgDph==FLG_DPH_NIE ? BigDecimal.ZERO : KasaUtilities.nullToZero(sadzbaDph);
	}

	/** Polozka sa rata do dokladu (nie je zrusena). */
	public boolean isAllowed()
	{
		return !zmazany;
	}

	public boolean isSadaMaster()
	{
		return sada!=0&&!vazba;
	}

	/** Polozka sady dostane nove cislo sady, polozka mimo sady ostava mimo. */
	public void actualizeSada(int sada)
	{
		if (this.sada!=0) this.sada=sada;
	}

	/**
	 * Kontrola mnozstva pred zmenou: nenulove, cele pre tovar predavany len v celych mnozstvach, a
	 * pravidla Food pre jedla.
	 */
	public boolean validateMn(BigDecimal mn)
	{
		if (mn==null||mn.signum()==0)
			return TngSwing.msgNovalid(Nat.x("Zadajte množstvo"));
		if (tovar!=null&&tovar.lenCele&&!KasaUtilities.isInteger(mn))
			return TngSwing.msgNovalid(Nat.x("Položka %1 sa predáva len v celých množstvách",tovar.toString()));
		if (tovar!=null&&Food.isEnabled()&&!Food.validateMn(this,mn))
			return false;
		return true;
	}

	/** Nazov na doklad: zmeneny nazov polozky, inak nazov tovaru (pre PLU kratky nazov). */
	public String getNazov(boolean plu)
	{
		if (znazov!=null) return znazov;
		if (tovar==null) return null;
		if (plu&&tovar.nazovPlu!=null) return tovar.nazovPlu;
		return tovar.nazov;
	}

	/**
	 * Farba riadku v zoznamoch poloziek: zrusena, zlava dokladu, darcek, vratka; inak null.
	 */
	public static Color getRowColor(Object zmazany,Object kod,Object blok,Object zlTyp,Object mn)
	{
		if (zmazany!=null) return Design.COLOR_DELETED;
		if (kod!=null&&VoucherExtraZlava.isExtraKod(kod.toString())) return Design.COLOR_EXTRA_ZLAVA;
		if (zlTyp!=null&&TngUtilities.strFirstChar(zlTyp.toString(),'?')==VoucherCena.ZLAVA_TYP_DARCEK) return Design.COLOR_DARCEK;
		if (mn instanceof BigDecimal&&((BigDecimal)mn).signum()<0) return Design.COLOR_VYDAJ;
		return null;
	}

	@Override
	public String toString()
	{
		String kod=tovar==null ? "" : tovar.kod;
		return kod+" - "+TngUtilities.nullToEmpty(getNazov(false));
	}
}
