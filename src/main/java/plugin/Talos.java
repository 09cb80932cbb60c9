/*
 * Defines the status, document type and movement codes for Talos card records, each with a
 * localised description, plus a lookup of a card's current balance. The enums hold nothing beyond
 * their description; TalosVoucher writes movements of types Pohyb.B and Pohyb.D.
 */
package plugin;

import java.math.BigDecimal;
import java.util.HashMap;

import kasa.KasaUtilities;

import library.Nat;
import library.api.Api;
import library.api.ApiSql;
import library.api.Values;

import swing.TngSwing;

public final class Talos {
    
    private Talos() {}
    
    public static enum Stav {
        A(Nat.x("Objednaný")),
        B(Nat.x("Odoslaný do predajne")),
        C(Nat.x("Prijatý v predajni")),
        D(Nat.x("Odovzdaný zákazníkovi")),
        E(Nat.x("Stornovaný")),
        ;
        private final String desc;
        
        private Stav(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }
    
    public static enum Doktyp {
        PCK(Nat.x("PC Kasa doklad"))
        ;
        private final String desc;
        
        private Doktyp(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }
    
    public static enum Pohyb {
        A(Nat.x("Automatické pripísanie")),
        B(Nat.x("Čerpanie")),
        C(Nat.x("Počiatočný stav")),
        D(Nat.x("Dobitie")),
        ;
        
        private final String desc;
        
        private Pohyb(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }
    
    /**
     * Runs the talos_balance query for the card. Returns zero when no row or no balance value
     * comes back. Returns null only when an exception is caught, after showing it, so null means
     * failure while zero means an empty balance.
     */
    public static BigDecimal getZostatok(String card) {
        try {
            // Any exception from here on, including one raised while getting the API, ends in the
            // catch below.
            Api api = KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné zistiť zostatok Talos karty %1", card));
            
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("name", "talos_balance");
            parameters.put("folder", "pckasa");
            parameters.put("card", card);
            
            Values values = ApiSql.selectOneRow(api, parameters);
            
            BigDecimal zostatok = null;
            if (values != null) {
                zostatok = values.getNumberCanNull("balance");
            }
            return zostatok == null ? BigDecimal.ZERO : zostatok;
        }
        catch (Throwable e) {
            TngSwing.exceptionShow(e);
            return null;
        }
    }
    
}
