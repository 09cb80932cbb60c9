/*
 * Splits a voucher's allowed items into a full-price total and a subsidized total, and counts
 * subsidized portions per subsidy letter A to F. The totals plus rounding must equal the voucher
 * sum, or an exception is thrown.
 */
package plugin;

import java.math.BigDecimal;

import kasa.Voucher;
import kasa.VoucherItem;

import library.Nat;

public class FoodStatistic
{
    public BigDecimal amountFull=BigDecimal.ZERO;
    public BigDecimal amountSubvence=BigDecimal.ZERO;
    public int countSubvenceA;
    public int countSubvenceB;
    public int countSubvenceC;
    public int countSubvenceD;
    public int countSubvenceE;
    public int countSubvenceF;

    // --------------------------------------------------------------------------

    public static FoodStatistic calcStatistic(Voucher voucher) throws Exception {
        FoodStatistic s=new FoodStatistic();
        for (int i=0;i<voucher.count();i++) {
            VoucherItem vi = voucher.get(i);
            // Disallowed items count toward neither the amounts nor the letter counts.
            if (!vi.isAllowed())
                continue;
            char px=vi.dotaciaPx;
            // A PX of 0 marks an item without subsidy.
            if (px == 0) {
                s.amountFull = s.amountFull.add(vi.suma);
                continue;
            }
            s.amountSubvence = s.amountSubvence.add(vi.suma);

            // The count comes from Food.getCountPx, so one item can add more than one portion.
            final int count = Food.getCountPx(vi);
            if (px == 'A') {
                s.countSubvenceA += count;
            }
            else if (px == 'B') {
                s.countSubvenceB += count;
            }
            else if (px == 'C') {
                s.countSubvenceC += count;
            }
            else if (px == 'D') {
                s.countSubvenceD += count;
            }
            else if (px == 'E') {
                s.countSubvenceE += count;
            }
            else if (px == 'F') {
                s.countSubvenceF += count;
            }
            else {
                // A letter outside A to F aborts the whole calculation.
                throw new Exception(Nat.x("Dotovaná položka %1 má PX %2", vi.toString(), px));
            }
        }
        // Rounding is added to the full-price total before the check, e.g. 4.98 full plus 2.00
        // subsidized plus 0.02 rounding matches a sum of 7.00; compareTo ignores scale, so 7.0
        // equals 7.00.
        if (voucher.zaokruhlenie != null)
            s.amountFull=s.amountFull.add(voucher.zaokruhlenie);

        if (s.amountFull.add(s.amountSubvence).compareTo(voucher.suma) != 0)
            throw new Exception(Nat.x("Suma položiek nesedí so sumou dokladu"));
        return s;
    }
}
