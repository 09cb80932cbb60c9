package kasa;

import java.math.BigDecimal;
import java.math.RoundingMode;

import library.Nat;

/**
 * Dodatocna zlava celeho dokladu v jednej sadzbe DPH (poukaz, zlava dokladu, Talos body). Uklada sa
 * ako riadok pckasadokr s kodom zacinajucim '*'; sumaZlava je zaporna, o tolko sa znizi suma
 * dokladu.
 */
public class VoucherExtraZlava
{
	public static final String EXTRA_KOD_TALOS="*TALOS";
	public static final String EXTRA_KOD_POUKAZ="*POUKAZ";
	public static final String EXTRA_KOD_ZLAVA="*ZLAVA";
	private static final String[] EXTRA_KODY={EXTRA_KOD_TALOS,EXTRA_KOD_POUKAZ,EXTRA_KOD_ZLAVA};

	public String extraKod;
	public String nazov;
	public BigDecimal mnozstvo=BigDecimal.ONE;
	public BigDecimal sadzbaDph=BigDecimal.ZERO;
	public BigDecimal sumaZlava=BigDecimal.ZERO;
	public BigDecimal sumaZlavaBd=BigDecimal.ZERO;

	public VoucherExtraZlava()
	{
	}

	public VoucherExtraZlava(String extraKod,String nazov,BigDecimal sadzbaDph,BigDecimal sumaZlava)
	{
		this.extraKod=extraKod;
		this.nazov=nazov;
		this.sadzbaDph=KasaUtilities.nullToZero(sadzbaDph);
		this.sumaZlava=sumaZlava;
		BigDecimal k=BigDecimal.ONE.add(this.sadzbaDph.movePointLeft(2));
		this.sumaZlavaBd=sumaZlava.divide(k,2,RoundingMode.HALF_UP);
	}

	/** Zlava z Talos bodov vo vyske zlava (kladna zlava znizi sumu dokladu). */
	public static VoucherExtraZlava createTalos(BigDecimal sadzbaDph,BigDecimal zlava)
	{
		return new VoucherExtraZlava(EXTRA_KOD_TALOS,Nat.x("Zľava Talos"),sadzbaDph,zlava.negate());
	}

	public boolean isTalosZlava()
	{
		return EXTRA_KOD_TALOS.equals(extraKod);
	}

	public static boolean isExtraKod(String kod)
	{
		for (String k : EXTRA_KODY)
			if (k.equals(kod)) return true;
		return false;
	}

	/** Filter riadkov, ktore nie su dodatocnou zlavou; column je stlpec kodu riadku. */
	public static String getExtraKodyFilterNot(String column)
	{
		StringBuilder h=new StringBuilder();
		for (String k : EXTRA_KODY)
		{
			if (h.length()>0) h.append(',');
			h.append('\'').append(k).append('\'');
		}
		return "NVL("+column+",' ') NOT IN("+h+")";
	}
}
