/*
 * Loads a customer account through the API, either by card id or by personal number, and turns it
 * into a card that holds identity, validity dates, price groups, configured limits and the
 * remaining balances in zostatok. Each loader fetches a DataCustomer and passes it to
 * fromCustomerWithCheck. That method runs checkInvalid on the server status, then fromCustomer
 * copies the fields and calls adjust to normalize them, then checkData checks the dates and can
 * ask about recent use. A load failure is shown to the user and becomes null, so callers get
 * either an adjusted card or null. The remaining methods format the card for display and compare
 * amounts with the remaining limits.
 */
package plugin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import kasa.KasaShare;
import kasa.KasaUtilities;

import library.Nat;
import library.TngUtilities;
import library.api.Api;
import library.api.ApiFood;
import library.api.DataCustomer;
import library.api.DataLimits;

import swing.TngSwing;

public class FoodCard
{
    /**
     * Account type code; adjust throws for anything other than "K", "D" or "C".
     */
    public String typ;
    public String osc;
    public String kartaId;
    public String meno;
    public String str;
    public String strNazov;
    public String publicMsg;
    public String censkupTovar; // vsetko okrem jedla; null znamena 'default'
    public String censkupJedlo; // null znamena 'default'
    public String censkupDotacia; // null znamena 'default'; null je to iste ako censkupJedlo

    public Date platiOd;
    public Date platiDo;

    public BigDecimal limitSumaDen;
    public BigDecimal limitSumaMesiac;
    public int limitCountDotaciaDen;
    public int limitCountDotaciaMesiac;

    /**
     * Remaining amounts and counts from the server; adjust replaces null with a new DataLimits,
     * and getInfo, getLimit and the overflow checks dereference it without a null check.
     */
    public DataLimits zostatok;

    public boolean isKredit() {
        return "K".equals(typ);
    }
    public boolean isDebet() {
        return "D".equals(typ);
    }
    public boolean isCash() {
        return "C".equals(typ);
    }
    public String getOscAndMeno() {
        return osc + " - " + meno;
    }
    public String getStredisko() {
        if (TngUtilities.isEmpty(str))
            return "";
        return str + " - " + strNazov;
    }
    /**
     * True only when a positive amount exceeds the remaining daily amount, e.g. remaining 5.00 and
     * suma 7.50 gives compareTo < 0, so true; zero or negative sums and cash accounts never
     * overflow.
     */
    public boolean isSumaOverflowDay(BigDecimal suma) {
        if (isCash())
            return false;
        if (suma.signum() < 1)
            return false;
        if (zostatok.limitAmountDay == null)
            return false; // nemame prislusne data;
        return zostatok.limitAmountDay.compareTo(suma) < 0;
    }
    /**
     * There is no cash shortcut here, yet cash still returns false after adjust, because adjust
     * nulls limitAmountMonth for cash accounts.
     */
    public boolean isSumaOverflowMonth(BigDecimal suma) {
        if (suma.signum() < 1)
            return false;
        if (zostatok.limitAmountMonth == null)
            return false; // nemame prislusne data;
        return zostatok.limitAmountMonth.compareTo(suma) < 0;
    }

    // -----------------------------------------------------------------------------------------------

    /******
     * Vhodne volat vo vlakne EventDispetch Thread
     */
    public static FoodCard loadCardByKartaId(String kartaId) {
        // Any failure, including an unavailable API, is shown and mapped to null; the recent-use
        // check is always on for card lookups.
        try {
            Api api = KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné načítať údaje zákazníka"));
            DataCustomer customer = ApiFood.loadCustomerByCard(api, kartaId, new Date());
            return fromCustomerWithCheck(customer, true);
        }
        catch (Throwable e) {
            TngSwing.exceptionShow(e);
            return null;
        }
    }

    public static FoodCard loadCardByOsc(String osc, boolean verifyLastTime) {
        return loadCardByOsc(osc, null, verifyLastTime);
    }

    public static FoodCard reloadCard(FoodCard card) {
        // Keeps the card id of the existing card, because the lookup by personal number does not
        // supply one, and skips the recent-use prompt.
        return loadCardByOsc(card.osc, card.kartaId, false);
    }

    /******
     * Vhodne volat vo vlakne EventDispetch Thread
     */
    private static FoodCard loadCardByOsc(String osc, String kartaId, boolean verifyLastTime) {
        try {
            Api api = KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné načítať údaje zákazníka"));
            DataCustomer customer = ApiFood.loadCustomerByPid(api, osc, new Date());
            // Overwrites the card field of the lookup result with the given id, which is null when
            // called through the public loadCardByOsc.
            customer.card = kartaId;
            return fromCustomerWithCheck(customer, verifyLastTime);
        }
        catch (Throwable e) {
            TngSwing.exceptionShow(e);
            return null;
        }
    }

    private static FoodCard fromCustomerWithCheck(DataCustomer customer, boolean verifyLastTime) throws Exception {
        // The status check runs on the raw customer before fromCustomer, whose adjust throws on an
        // unknown account type.
        if (!checkInvalid(customer)) // Ak to nieje OK, tak uz bol komunikat znazorneny
            return null;
        FoodCard card = fromCustomer(customer);
        if (!card.checkData(verifyLastTime))
            return null;
        return card;
    }

    private static FoodCard fromCustomer(DataCustomer customer) throws Exception {
        FoodCard card = new FoodCard();
        card.kartaId = customer.card;
        card.osc = customer.pid;
        card.meno = customer.name;
        card.platiOd = customer.validFrom;
        card.platiDo = customer.validTo;
        card.str = customer.department;
        card.strNazov = customer.departmentName;
        card.publicMsg = customer.publicMsg;

        card.typ = customer.accountType;
        card.censkupJedlo = customer.censkupFull;
        card.censkupDotacia = customer.censkupSubvence;
        card.censkupTovar = customer.censkupSale;
        card.limitSumaDen = customer.limitAmountDay;
        card.limitSumaMesiac = customer.limitAmountMonth;
        card.limitCountDotaciaDen = customer.limitCountSubvenceDay;
        card.limitCountDotaciaMesiac = customer.limitCountSubvenceMonth;

        card.zostatok = customer.limits;

        // adjust must run before checkData: warning texts use the normalized meno, and zostatok
        // may still be null until adjust creates it.
        card.adjust();
        return card;
    }

    /**
     * Price-group fallbacks: goods falls back to the configured default, food falls back to goods,
     * and the subsidy group is nulled when it equals food. Example: censkupTovar empty with
     * default "X", censkupJedlo null and censkupDotacia "X" resolves goods and food to "X" and
     * leaves censkupDotacia null.
     */
    public void adjust() throws Exception {
        if (!isKredit() && !isDebet() && !isCash())
            throw new Exception(Nat.x("Osobné číslo %1 má neznámy typ účtu %2", osc, typ));

        osc = TngUtilities.nullToEmpty(osc);
        // Missing names become "?", so display strings built from them never contain "null".
        meno = TngUtilities.emptyToNull(meno);
        if (meno == null) {
            meno = "?";
        }
        str = TngUtilities.nullToEmpty(str);
        strNazov = TngUtilities.emptyToNull(strNazov);
        if (strNazov == null) {
            strNazov = "?";
        }
        publicMsg = TngUtilities.emptyToNull(publicMsg);
        censkupTovar = TngUtilities.emptyToNull(censkupTovar);
        censkupJedlo = TngUtilities.emptyToNull(censkupJedlo);
        censkupDotacia = TngUtilities.emptyToNull(censkupDotacia);

        if (censkupTovar == null) {
            censkupTovar = KasaShare.config.censkup;
        }
        if (censkupJedlo == null) {
            censkupJedlo = censkupTovar;
        }
        if (censkupJedlo.equals(censkupDotacia)) { // Ak je rovnaka ak default, tak to je default
            censkupDotacia = null;
        }
        // Non-cash accounts get zero instead of null limits; for cash both the configured and the
        // remaining amount limits are cleared, which getLimit and the overflow checks treat as no
        // limit.
        limitSumaDen = KasaUtilities.nullToZero(limitSumaDen);
        limitSumaMesiac = KasaUtilities.nullToZero(limitSumaMesiac);

        if (isCash()) {
            limitSumaDen = null;
            limitSumaMesiac = null;
            if (zostatok != null) {
                zostatok.limitAmountDay = null;
                zostatok.limitAmountMonth = null;
            }
        }
        if (zostatok == null) {
            zostatok = new DataLimits();
        }
    }

    /**
     * Returns true when the server reports no problem; each known code shows its own warning, any
     * other code shows a generic one, and the result of the warning call is returned.
     */
    private static boolean checkInvalid(DataCustomer customer) throws Exception {
        if (customer.invalid == null) {
            return true;
        }
        String invalid = customer.invalid;
        if ("CARD UNKNOWN".equals(invalid))
            return TngSwing.msgWarning(Nat.x("Neznáma karta %1", customer.card));
        if ("CARD UNATTACHED".equals(invalid))
            return TngSwing.msgWarning(Nat.x("Nepridelená karta %1", customer.card));
        if ("CARD LOCKED".equals(invalid))
            return TngSwing.msgWarning(Nat.x("Zablokovaná karta %1", customer.card));
        if ("PID UNKNOWN".equals(invalid))
            return TngSwing.msgWarning(Nat.x("Neznáme osobné číslo %1", customer.pid));
        return TngSwing.msgWarning(Nat.x("Neočakávaná chyba %1", invalid));
    }

    private boolean checkData(boolean verifyLastTime) throws Exception {
        // One timestamp serves all date checks and is passed to checkLastTime, so the checks agree
        // with each other.
        long now = System.currentTimeMillis();
        // A missing start date rejects the account, while a missing end date means no expiry.
        if (platiOd == null)
            return TngSwing.msgWarning(Nat.x("Účet %1 nemá zadaný dátum začiatku platnosti", getOscAndMeno()));
        if (platiOd.getTime() > now)
            return TngSwing.msgWarning(Nat.x("Účet %1 je platný až od %2", getOscAndMeno(), TngUtilities.dateToStr(platiOd)));
        if (platiDo != null && platiDo.getTime() < now)
            return TngSwing.msgWarning(Nat.x("Účet %1 je platný len do %2", getOscAndMeno(), TngUtilities.dateToStr(platiDo)));
        if (verifyLastTime) {
            if (!checkLastTime(now))
                return false;
            // The public message appears only when verifying, and only after the recent-use
            // question was passed.
            if (publicMsg != null) {
                TngSwing.msgInfo(publicMsg);
            }
        }
        return true;
    }

    private boolean checkLastTime(long now) {
        // Cash accounts skip the check unless Food.isKosikNone() is true.
        if (isCash() && !Food.isKosikNone())
            return true;
        if (zostatok == null || zostatok.lastTransactionMonth == null)
            return true; // nemame prislusne data;
        // Example: a last transaction 10 minutes ago gives diff 600000 ms, below the 1800000 ms
        // period, so the user is asked; a timestamp in the future gives a negative diff and also
        // asks.
        long diff = now - zostatok.lastTransactionMonth.getTime();
        final long PERIOD = 1000L * 60L * 30L; // 30 minut
        if (diff >= PERIOD)
            return true; // posledna transakcia je vzdialena aspon "PERIOD" milisekund

        if (!TngSwing.msgAsk(Nat.x("Účet %1 bol nedávno použitý.\nŽeláte si použiť tento účet znova?", getOscAndMeno())))
            return false;
        return true;
    }

    public String getInfo() {
        // Builds three sections separated by dashed lines; add shows "---" for empty values.
        String line="--------------------------------------------------\n";
        StringBuilder h=new StringBuilder();
        add(h,Nat.x("Typ účtu"),getTypNazov());
        add(h,Nat.x("Meno"),getOscAndMeno());
        add(h,Nat.x("Organizácia"),getStredisko());
        add(h,Nat.x("Platí od"),TngUtilities.dateToStr(platiOd));
        add(h,Nat.x("Platí do"),TngUtilities.dateToStr(platiDo));
        h.append(line);

        add(h,Nat.x("Čerpanie za mesiac"),TngUtilities.price(zostatok.amountMonth));
        add(h,Nat.x("Zostavajúci limit dotovaných jedál %1",'A'),Integer.toString(zostatok.limitA));
        add(h,Nat.x("Zostavajúci limit dotovaných jedál %1",'B'),Integer.toString(zostatok.limitB));
        add(h,Nat.x("Zostavajúci limit dotovaných jedál %1",'C'),Integer.toString(zostatok.limitC));
        add(h,Nat.x("Zostavajúci limit dotovaných jedál %1",'D'),Integer.toString(zostatok.limitD));
        add(h,Nat.x("Zostavajúci limit dotovaných jedál %1",'E'),Integer.toString(zostatok.limitE));
        add(h,Nat.x("Zostavajúci limit dotovaných jedál %1",'F'),Integer.toString(zostatok.limitF));

        add(h,Nat.x("Posledný pohyb v mesiaci"),TngUtilities.dateTimeToStr(zostatok.lastTransactionMonth,new SimpleDateFormat("dd.MM.yyyy HH:mm")));
        h.append(line);

        add(h,Nat.x("Cenová skupina pre tovary"),censkupTovar);
        add(h,Nat.x("Cenová skupina pre jedlo"),censkupJedlo);
        add(h,Nat.x("Cenová skupina pre dotácie"),censkupDotacia);
        add(h,Nat.x("Denný limit účtu"),TngUtilities.price(limitSumaDen));
        add(h,Nat.x("Mesačný limit účtu"),TngUtilities.price(limitSumaMesiac));
        add(h,Nat.x("Denný limit dotovaných jedál"),Integer.toString(limitCountDotaciaDen));
        add(h,Nat.x("Mesačný limit dotovaných jedál"),Integer.toString(limitCountDotaciaMesiac));
        return h.toString();
    }

    /**
     * Appends one "name: value" line, replacing an empty value with "---".
     */
    private void add(StringBuilder h, String nazov, String hodnota) {
        if (TngUtilities.isEmpty(hodnota))
            hodnota="---";
        h.append(nazov);
        h.append(": ");
        h.append(hodnota);
        h.append('\n');
    }

    public String getTypNazov() {
        if (isKredit())
            return Nat.x("KREDIT");
        if (isDebet())
            return Nat.x("DEBET");
        if (isCash())
            return Nat.x("CASH");
        return typ;
    }

    public String getLimit() {
        // Shows the smaller remaining amount, e.g. day 12.00 and month 8.50 gives 8.50; shows "?"
        // when either amount is unknown.
        if (isCash())
            return "---";
        if (zostatok.limitAmountDay == null)
            return "?";
        if (zostatok.limitAmountMonth == null)
            return "?";
        BigDecimal limit = zostatok.limitAmountDay.min(zostatok.limitAmountMonth);
        return TngUtilities.price(limit);
    }

    public String getNewCerpanieOrZostatokInfo(BigDecimal suma) {
        // Debit accounts subtract the sum from the remaining monthly amount (50.00 - 7.20 =
        // 42.80); credit accounts add it to the monthly spending (120.00 + 7.20 = 127.20); cash
        // returns null.
        String label = null;
        BigDecimal cerpanie = null;
        if (isDebet()) {
            label = Nat.x("Nový zostatok");
            cerpanie = zostatok.limitAmountMonth;
            suma = suma.negate();
        }
        else if (isKredit()) {
            label = Nat.x("Čerpanie");
            cerpanie = zostatok.amountMonth;
        }
        else {
            return null;
        }
        if (cerpanie == null) {
            return label + ": ?";
        }
        cerpanie = cerpanie.add(suma);
        return label + ": " + TngUtilities.price(cerpanie);
    }

}
