package devices;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * One VAT rate of a document: rate in percent, VAT flag, amount without VAT (bdph), the VAT
 * (dph) and the amount with VAT (sdph).
 */
public class FiskalVat {
	public BigDecimal sadzba;
	public char flgDph;
	public BigDecimal bdph;
	public BigDecimal dph;
	public BigDecimal sdph;

	public FiskalVat(BigDecimal sadzba, char flgDph, BigDecimal bdph, BigDecimal dph, BigDecimal sdph) {
		this.sadzba = sadzba;
		this.flgDph = flgDph;
		this.bdph = bdph;
		this.dph = dph;
		this.sdph = sdph;
	}

	/**
	 * Rounds the parts to cents and makes the amount with VAT their sum, e.g. 100.004 + 20.001
	 * gives 100.00 + 20.00 = 120.00.
	 */
	public void adjust() {
		bdph = round(bdph);
		dph = round(dph);
		sdph = bdph.add(dph);
	}

	/**
	 * Sum of all rates; the total has no rate and flag ' '.
	 */
	public static FiskalVat calcTotal(List<FiskalVat> vats) {
		FiskalVat total = new FiskalVat(null, ' ', BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
		if (vats == null) return total;
		for (FiskalVat v : vats) {
			total.bdph = total.bdph.add(zero(v.bdph));
			total.dph = total.dph.add(zero(v.dph));
			total.sdph = total.sdph.add(zero(v.sdph));
		}
		return total;
	}

	/**
	 * Adds an amount with VAT, rounded to cents, to the rate with the same percentage and flag
	 * (a new one when missing) and splits that rate again: 121.00 at 21% gives 100.00 + 21.00.
	 */
	public static void addSdph(List<FiskalVat> vats, BigDecimal sdph, BigDecimal sadzba, char flgDph) {
		FiskalVat vat = null;
		for (FiskalVat v : vats) {
			if (v.flgDph == flgDph && v.sadzba != null && sadzba != null && v.sadzba.compareTo(sadzba) == 0) {
				vat = v;
				break;
			}
		}
		if (vat == null) {
			vat = new FiskalVat(sadzba, flgDph, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
			vats.add(vat);
		}
		vat.sdph = round(zero(vat.sdph).add(round(zero(sdph))));
		BigDecimal rate = zero(sadzba);
		vat.dph = round(vat.sdph.multiply(rate).divide(rate.add(new BigDecimal(100)), 10, RoundingMode.HALF_UP));
		vat.bdph = vat.sdph.subtract(vat.dph);
	}

	private static BigDecimal zero(BigDecimal value) {
		return value == null ? BigDecimal.ZERO : value;
	}

	private static BigDecimal round(BigDecimal value) {
		return zero(value).setScale(2, RoundingMode.HALF_UP);
	}
}
