package kasa;

import java.math.BigDecimal;

import devices.FiskalPay;

import library.TngUtilities;

/**
 * Jedna platba dokladu (riadok pckasadokp). Je zaroven platbou, ktoru dostava fiskalny modul.
 * Suma obsahuje aj cashback vyplateny kartou.
 */
public class VoucherPlatba implements FiskalPay
{
	public PlatbaDruh platbaDruh;
	public BigDecimal suma;
	public BigDecimal cashback;
	/** Suma v cudzej mene, ak je platba v cudzej mene. */
	public BigDecimal sumaMena;
	/** Popis platby, tlaci sa na doklade (napr. transakcia karty). */
	public String description;
	/** Autorizacny kod terminalu alebo Talos transakcie. */
	public String autrCode;
	public String terminalOperator;
	public String terminalCustomer;
	/** Talos karta, z ktorej sa plati bodmi. */
	public String talosCard;
	/** Povodna suma Talos platby, ked je platba prevedena na zlavu (suma je vtedy 0). */
	private BigDecimal talosSumaReset;

	public VoucherPlatba()
	{
		this.suma=BigDecimal.ZERO;
	}

	public VoucherPlatba(PlatbaDruh platbaDruh,BigDecimal suma,String description)
	{
		this.platbaDruh=platbaDruh;
		this.suma=suma;
		this.description=description;
	}

	@Override
	public String getName()
	{
		String nazov=platbaDruh==null ? PlatbaDruh.TEXT_HOTOVOST : platbaDruh.nazov;
		return TngUtilities.strExt(nazov," ",description);
	}

	@Override
	public BigDecimal getSuma()
	{
		return suma;
	}

	public BigDecimal getSumaWithoutCashback()
	{
		if (cashback==null) return suma;
		return suma.subtract(cashback);
	}

	public void setDescription(String description)
	{
		this.description=description;
	}

	public void setTerminalAutorization(String operator,String customer,String autrCode)
	{
		this.terminalOperator=operator;
		this.terminalCustomer=customer;
		this.autrCode=autrCode;
	}

	public String getAutrCode()
	{
		return autrCode;
	}

	public String getTalosCard()
	{
		return talosCard;
	}

	/** Talos transakcia je zapisana, jej kod sa zobrazi aj v popise platby. */
	public void setTalosAutrCode(String transxx)
	{
		this.autrCode=transxx;
		setDescription(transxx);
	}

	/** Talos platba s nenulovou sumou, ktora sa ma previest na zlavu dokladu. */
	public boolean isTalosZlava()
	{
		return platbaDruh!=null&&platbaDruh.isTalos()&&suma!=null&&suma.signum()!=0;
	}

	/**
	 * Talos platba je prevedena na zlavu dokladu: jej suma sa vynuluje a povodna sa odlozi pre
	 * unresetTalosPlatbaZlava.
	 */
	public void resetTalosPlatbaZlava()
	{
		if (!isTalosZlava()) return;
		talosSumaReset=suma;
		suma=BigDecimal.ZERO;
	}

	public void unresetTalosPlatbaZlava()
	{
		if (talosSumaReset==null) return;
		suma=talosSumaReset;
		talosSumaReset=null;
	}

	@Override
	public String toString()
	{
		return getName()+" "+TngUtilities.numberToString(suma);
	}
}
