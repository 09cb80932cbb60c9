package kasa;

/**
 * Nastavenie tlace pokladnika na doklade.
 */
public class VoucherPrint
{
	/** Pokladnik na fiskalnom doklade: 0 netlaci, 1 login, 2 meno (anonymny login). */
	public int tlacPokladnik=1;
}
