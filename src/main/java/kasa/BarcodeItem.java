package kasa;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * Tovar najdeny podla ciaroveho kodu: kod, nazov a merna jednotka tovaru, mnozstvo z kodu (pocet
 * kusov v baleni z tovbarcode alebo hmotnost vazeneho tovaru) a stav zasob pre vyber.
 */
public class BarcodeItem
{
	public String barcode;
	public String tovar;
	public String nazov;
	public String mj;
	/** Mnozstvo dane ciarovym kodom, null ak kod mnozstvo neurcuje. */
	public BigDecimal mnozstvo;
	/** Stav zasob, plni StavyUtilities.barcodesStavy. */
	public BigDecimal stavZasob;

	public BarcodeItem(String barcode,String tovar,String nazov,String mj,BigDecimal mnozstvo)
	{
		this.barcode=barcode;
		this.tovar=tovar;
		this.nazov=nazov;
		this.mj=mj;
		this.mnozstvo=mnozstvo;
	}

	public String getTovar()
	{
		return tovar;
	}

	public String getNazov()
	{
		return nazov;
	}

	public String getMj()
	{
		return mj;
	}

	@Override
	public String toString()
	{
		return tovar+" - "+nazov;
	}

	/** Najvacsi stav zasob prvy, neznamy stav na koniec. */
	public static class ComparatorStavDesc implements Comparator<BarcodeItem>
	{
		@Override
		public int compare(BarcodeItem a,BarcodeItem b)
		{
			if (a.stavZasob==null) return b.stavZasob==null ? 0 : 1;
			if (b.stavZasob==null) return -1;
			return b.stavZasob.compareTo(a.stavZasob);
		}
	}
}
