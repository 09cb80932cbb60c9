/*
 * Writes Talos card movements for a voucher and reshapes the voucher to match. changeAndsave
 * records either a single top-up for a Talos credit voucher or one spending movement per Talos
 * payment. It then turns payments flagged as Talos discounts into extra discounts split across VAT
 * rates. The voucher and the anyTransactionCreated flag persist between calls, so rollbackData can
 * undo the in-memory changes of the last changeAndsave once a movement was written. The static
 * helpers test for Talos content, send a storno for a whole document and strip Talos extra
 * discounts.
 */
package plugin;

import devices.FiskalVat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import kasa.Voucher;
import kasa.VoucherExtraZlava;
import kasa.VoucherPlatba;

import library.Nat;
import library.TngConnection;
import library.api.Api;
import library.api.ApiSql;

public class TalosVoucher {

    private Voucher voucher;
    /**
     * True once a talos_transaction script has run in the current changeAndsave; reset at its
     * start.
     */
    private boolean anyTransactionCreated;
    
    public static boolean hasTalos(Voucher voucher) {
        return voucher.isTalosKredit() || hasTalosPlatba(voucher);
    }

    public void changeAndsave(Voucher voucher, Api api) throws Exception {
        this.voucher = voucher;
        anyTransactionCreated = false;
        
        // A credit voucher produces only the top-up movement; payment handling runs only for other
        // vouchers.
        if (voucher.isTalosKredit()) saveKredit(api);
        else if (hasTalosPlatba(voucher)) {
            transactPlatby(api);
            convertPlatbyToZlavy();
        }
    }
    
    /**
     * Undoes in memory what the last changeAndsave changed. It removes Talos extra discounts,
     * recomputing the sum if any were removed, restores the payments' discount state and clears
     * the description of Talos payments. Movements already sent through the API are not touched
     * here. The flag is set before convertPlatbyToZlavy runs, so a throw there still leaves this
     * rollback active.
     */
    public void rollbackData() {
        if (!anyTransactionCreated) return;
        
        // extraZlavy
        boolean calcSuma = false;
        // Removes from the end so that the indices still to be visited stay valid.
        for (int i = voucher.extraZlavy.size()-1; i >= 0; i--) {
            VoucherExtraZlava z = voucher.extraZlavy.get(i);
            if (z.isTalosZlava()) {
                voucher.extraZlavy.remove(i);
                calcSuma = true;
            }
        }
        if (calcSuma) voucher.suma = voucher.calcSuma();
        
        unresetPlatbyZlava();
        
        for (int i = 0; i < voucher.platby.size(); i++) {
            VoucherPlatba p = voucher.platby.get(i);
            if (p.platbaDruh.isTalos()) {
                p.setDescription(null);
            }
        }
        
    }

    private void saveKredit(Api api) throws Exception {
        // The voucher sum goes to exactly one side. For example, 12.50 gives bodyplus 12.50 and
        // bodyminus null, while -3 gives bodyplus null and bodyminus 3. A zero sum is sent as
        // bodyplus 0.
        BigDecimal bodyplus = voucher.suma.signum() >= 0 ? voucher.suma : null;
        BigDecimal bodyminus = voucher.suma.signum() < 0 ? voucher.suma.negate() : null;
        
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("name", "talos_transaction");
        parameters.put("folder", "pckasa");
        parameters.put("transxx", TngConnection.getNewXx());
        parameters.put("card", voucher.zakaznik.kartaKod);
        parameters.put("date", ApiSql.getDateOnlyForScript(voucher.datum));
        parameters.put("dokxx", voucher.xx);
        parameters.put("store", voucher.sklad);
        parameters.put("cashier", voucher.pokladnik.login);
        parameters.put("type", Talos.Pohyb.D.name());
        parameters.put("bodyplus", ApiSql.getNumForScript(bodyplus));
        parameters.put("bodyminus", ApiSql.getNumForScript(bodyminus));
        
        ApiSql.execSql(api, parameters);
        
        anyTransactionCreated  = true;
    
    }

    private void transactPlatby(Api api) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        
        for (int i = 0; i < voucher.platby.size(); i++) {
            VoucherPlatba p = voucher.platby.get(i);
            
            if (p.platbaDruh.isTalos()) {
                // Signs are the reverse of a top-up: a payment of 10 spends from the card as
                // bodyminus 10, while a payment of -4 adds back as bodyplus 4. Zero goes to
                // bodyminus.
                BigDecimal bodyplus = p.suma.signum() < 0 ? p.suma.negate() : null;
                BigDecimal bodyminus = p.suma.signum() >= 0 ? p.suma : null;
                
                // The new key identifies the movement and is stored on the payment as its
                // authorisation code.
                String transxx = TngConnection.getNewXx();

                // One map is reused for every payment, so it is cleared first.
                parameters.clear();
                parameters.put("name", "talos_transaction");
                parameters.put("folder", "pckasa");
                parameters.put("transxx", transxx);
                parameters.put("card", p.getTalosCard());
                parameters.put("date", ApiSql.getDateOnlyForScript(voucher.datum));
                parameters.put("dokxx", voucher.xx);
                parameters.put("store", voucher.sklad);
                parameters.put("cashier", voucher.pokladnik.login);
                parameters.put("type", Talos.Pohyb.B.name());
                parameters.put("bodyplus", ApiSql.getNumForScript(bodyplus));
                parameters.put("bodyminus", ApiSql.getNumForScript(bodyminus));

                ApiSql.execSql(api, parameters);
                
                anyTransactionCreated = true;
                p.setTalosAutrCode(transxx);
            }
        }
    }
    
    /**
     * True exactly when stornoPlatbyAndZlavy would send a storno: the voucher has a Talos payment
     * or a Talos extra discount.
     */
    public static boolean needStornoPlatbyAndZlavy(Voucher voucher) {
        return hasTalosPlatba(voucher) || hasTalosExtraZlava(voucher);
    }

    /**
     * Sends one talos_storno call for the whole document, identified by its xx and the cashier's
     * login, rather than one call per payment.
     */
    public static void stornoPlatbyAndZlavy(Api api, Voucher voucher) throws Exception {
        if (!needStornoPlatbyAndZlavy(voucher)) return;
        
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("name", "talos_storno");
        parameters.put("folder", "pckasa");
        parameters.put("dokxx", voucher.xx);
        parameters.put("cashier", voucher.pokladnik.login);
        
        ApiSql.execSql(api, parameters);
    }
    
    /**
     * Runs after transactPlatby, so the movements are already written when one of the checks below
     * throws. A nonzero discount is rejected under Czech conditions and for any document type
     * other than 'A'. Once accepted, it becomes extra discounts, the voucher sum is recomputed,
     * and every payment's discount state is reset.
     */
    private void convertPlatbyToZlavy() throws Exception {
        BigDecimal talosZlava = calcTalosPlatbaZlava(voucher);
        if (talosZlava.signum() == 0) return;
        
        if (Czech.isCzech()) {
            throw new Exception(Nat.x("Talos zľavu nie je možné použiť pre fiškálne podmienky ČR"));
        }
        
        if (voucher.typdokladu != 'A') {
            throw new Exception(Nat.x("Talos zľavu nie je možné použiť v doklade typu %1", Voucher.getDokladTypeName(voucher.typdokladu)));
        }

        addExtraZlavy(talosZlava);
        voucher.suma = voucher.calcSuma();

        resetPlatbyZlava();
        
    }

    private void resetPlatbyZlava() {
        for (int i = 0; i < voucher.platby.size(); i++) {
            VoucherPlatba p = voucher.platby.get(i);
            p.resetTalosPlatbaZlava();
        }
    }

    private void unresetPlatbyZlava() {
        for (int i = 0; i < voucher.platby.size(); i++) {
            VoucherPlatba p = voucher.platby.get(i);
            p.unresetTalosPlatbaZlava();
        }
    }

    private static boolean hasTalosPlatba(Voucher voucher) {
        for (int i = 0; i < voucher.platby.size(); i++) {
            VoucherPlatba p = voucher.platby.get(i);
            if (p.platbaDruh.isTalos()) return true;
        }
        return false;
    }
    
    private static boolean hasTalosExtraZlava(Voucher voucher) {
        for (int i = 0; i < voucher.extraZlavy.size(); i++) {
            VoucherExtraZlava z = voucher.extraZlavy.get(i);
            if (z.isTalosZlava()) return true;
        }
        return false;
    }
    
    /**
     * Adds up the sums of payments flagged as Talos discounts; the result is zero when there are
     * none.
     */
    private static BigDecimal calcTalosPlatbaZlava(Voucher voucher) {
        BigDecimal suma = BigDecimal.ZERO;
        for (int i = 0; i < voucher.platby.size(); i++) {
            VoucherPlatba p = voucher.platby.get(i);
            if (p.isTalosZlava()) suma = suma.add(p.suma);
        }
        return suma;
    }
    
    /**
     * Only VAT groups whose gross sum has the same sign as the discount take part, and each takes
     * at most its own gross sum. For example, with groups [rate 10: 30, rate 20: 50] and a
     * discount of 70, the rate-20 group takes 50 (since 50-70 is negative), leaving 20. The
     * rate-10 group then takes 20 (since 30-20 stays positive), and the loop ends at zero.
     */
    private void addExtraZlavy(BigDecimal talosZlava) {
        // rozdeli zlavu po sadzbach DPH, od poslednej sadzby
        ArrayList<FiskalVat> rekapVats = voucher.createVatsWithoutFlgDph();
        int signum = talosZlava.signum();
        
        for (int v = rekapVats.size()-1; v >= 0 && talosZlava.signum() != 0; v--) {
            FiskalVat vat = rekapVats.get(v);
            if (vat.sdph.signum() == signum) {
                BigDecimal zostatok = vat.sdph.subtract(talosZlava);
                BigDecimal u = zostatok.signum() == signum ? talosZlava : vat.sdph;
                voucher.extraZlavy.add(VoucherExtraZlava.createTalos(vat.sadzba, u));
                talosZlava = talosZlava.subtract(u);
            }
        }
    }
    
    /**
     * Removes every Talos extra discount, walking backwards so that removals do not skip entries.
     */
    public static void removeExtraZlavy(Voucher voucher) {
        for (int i = voucher.extraZlavy.size()-1; i >= 0; i--) {
            VoucherExtraZlava z = voucher.extraZlavy.get(i);
            if (z.isTalosZlava()) {
                voucher.extraZlavy.remove(i);
            }
        }

    }
    

}
