/*
 * Loads a sales order header and its remaining item rows through the API and copies them into a
 * voucher as sale items. load must run first: it resets every field, reads the header from
 * orders_view and loads the firm when a branch code is present. insertToVoucher then reads the
 * order_view rows whose xh equals the loaded xx, builds VoucherItems, may switch the voucher's
 * customer to the order's firm, and appends the items. Items taken from an order carry their row
 * key in obpXx. createListObpxx collects these keys so that a repeated insert skips rows already
 * present, and removeRows uses them to take those items out again.
 */
package plugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kasa.Firma;
import kasa.KasaShare;
import kasa.Voucher;
import kasa.VoucherCena;
import kasa.VoucherItem;
import kasa.VoucherTovar;
import kasa.Zakaznik;

import library.Filter;
import library.Nat;
import library.TngUtilities;
import library.api.Api;
import library.api.ApiSql;
import library.api.RecordProcess;
import library.api.Values;

import swing.TngMsgException;
import swing.TngSwing;

public class Objednavka {
    
    /**
     * Set to true only after load finds the header row, and stays false when no row matches.
     */
    public boolean exists;
    public String xx;
    public Date datum;
    public String cislo;
    public String extcis;
    public String firmaPobocka;
    public String censkup;
    public String referent;
    public String miesto;
    public String text;
    public String popis;
    public String xp;
    
    /**
     * Filled by load only when firmaPobocka is not empty; otherwise it stays as init cleared it,
     * and changeVoucherHeader returns before reading it.
     */
    public Firma firma = new Firma();

    /**
     * Clears every field and the firm, so a load that finds no row leaves an empty, non-existing
     * order instead of the data of an earlier one.
     */
    public void init() {
        exists = false;
        xx = null;
        datum = null;
        cislo = null;
        extcis = null;
        firmaPobocka = null;
        censkup = null;
        referent = null;
        miesto = null;
        text = null;
        popis = null;
        xp = null;
        firma.clear();
    }
    
    public void load(Api api, String xx) throws Exception {
        
        init();
        // The key is kept even when no row is found, because loadRows filters the order rows by
        // it.
        this.xx = xx;
        
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("name", "orders_view");
        parameters.put("folder", "pckasa");
        parameters.put("filter", Filter.equals("xx", xx));
        parameters.put("order", "xx");
        
        Values values = ApiSql.selectOneRow(api, parameters);
        // No matching header: returns with exists false and every other field null.
        if (values == null) return;
        
        datum = values.getDateOnlyNotNull("datum");
        cislo = values.getStrNotNull("cislo");
        extcis = values.getStrCanNull("extcis");
        firmaPobocka = values.getStrCanNull("firmapobocka");
        censkup = values.getStrCanNull("censkup");
        referent = values.getStrCanNull("referent");
        miesto = values.getStrCanNull("miesto");
        // Line breaks in both free texts are normalised from CR LF to LF.
        text = TngUtilities.strCrLf2Lf(values.getStrCanNull("text"));
        popis = TngUtilities.strCrLf2Lf(values.getStrCanNull("popis"));
        xp = values.getStrCanNull("xp");
        
        exists = true;
        
        if (!TngUtilities.isEmpty(firmaPobocka)) {
            firma.load(KasaShare.connectionLocal, firmaPobocka);
        }
    }
    
    /**
     * Requires a prior load, since it reads xx, censkup, firmaPobocka and firma. When no row can
     * be added, it shows a warning and returns that call's result. The voucher is changed only
     * after changeVoucherHeader returns true. Binding prices use the order's price group, and
     * ordinary prices use the voucher's.
     */
    public boolean insertToVoucher(Api api, Voucher voucher, List<String> listObpxx) throws Exception {
        List<VoucherItem> rows = loadRows(api, listObpxx, voucher.censkup, censkup);
        
        if (rows.isEmpty()) {
            return TngSwing.msgWarning(Nat.x("Z objednávky nie je možné pridať žiadnu položku do predaja"));
        }
        
        if (!changeVoucherHeader(voucher)) return false;
        
        for (int i = 0; i < rows.size(); i++) {
            VoucherItem vi = rows.get(i);
            
            // The VAT flag is resolved only for items that have a price list. This runs after the
            // header change, so it is worked out against the voucher with its final customer.
            if (vi.cennik != null) {
                char flgDph = voucher.resolveFlgDphForItem(vi);
                vi.changeFlgdphAndRecalc(flgDph);
            }
            
            voucher.add(vi);
        }
        
        return true;   
    }
    
    /**
     * Rows arrive in R.xn order. A row is skipped when its key is already in listObpxx or its
     * remaining quantity mnzost is zero. For example, rows with keys a, b, c and listObpxx [b]
     * yield items for a and c only.
     */
    private List<VoucherItem> loadRows(Api api, List<String> listObpxx, String censkupNezavazna, String censkupZavazna) throws Exception {
        List<VoucherItem> rows = new ArrayList<>();
        
        RecordProcess r = (count, row, values) -> {
            String obpxx = values.getStrNotNull("xx");
            if (listObpxx.contains(obpxx)) return;
            
            String kod = values.getStrNotNull("kod");
            BigDecimal mn = values.getNumberNotNull("mnzost");
            if (mn.signum() == 0) return;
            String znazov = values.getStrCanNull("znazov");
            BigDecimal cenaSdph = values.getNumberCanNull("cenasdph");
            BigDecimal cenaBdph = values.getNumberCanNull("cenabdph");
            BigDecimal sadzbaDph = values.getNumberCanNull("sadzbadph");
            String mena = values.getStrCanNull("mena");
            String blok = values.getStrCanNull("blok");
            
            // Any row belonging to a set (blok not null) throws a TngMsgException, so sets cannot
            // be imported.
            if (blok != null) throw new TngMsgException(Nat.x("Sady v objednávke nie sú podporované"));
            // When checkMena returns false, the binding price is dropped and the item keeps the
            // price it gets from its goods record.
            if (cenaSdph != null && !checkMena(mena, kod)) cenaSdph = null;
            
            VoucherTovar tovar = new VoucherTovar();
            tovar.load(KasaShare.connectionLocal, kod);

            VoucherItem vi = new VoucherItem(tovar, mn, censkupNezavazna);
            vi.znazov = znazov;
            // This key is what createListObpxx and removeRows use to recognise items that came
            // from this order.
            vi.obpXx = obpxx;
            
            if (cenaSdph != null) {
                VoucherCena cena = VoucherCena.createZavaznaCena(censkupZavazna, sadzbaDph, cenaSdph, cenaBdph);
                char flgDph = vi.flgDph;
                // The item's own VAT flag is passed back, so only the price changes; the item is
                // then marked binding and given a note.
                vi.setCena(cena, flgDph, null, false, null, null);
                vi.zavazna = true;
                vi.poznamka = Nat.x("Záväzná cena z objednávky");
            }
            
            vi.adjust();
            rows.add(vi);
        };
        
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("name", "order_view");
        parameters.put("folder", "pckasa");
        parameters.put("filter", Filter.equals("R.xh", xx));
        parameters.put("order", "R.xn");
        
        ApiSql.select(api, parameters, r);
        
        return rows;
    }
    
    /**
     * An empty currency is accepted. Otherwise, only CZK when Czech.isCzech() is true, or EUR when
     * it is false, passes without a warning. For any other currency, the warning's result is
     * returned.
     */
    private boolean checkMena(String mena, String kod) {
        if (TngUtilities.isEmpty(mena)) return true;
        String needMena = Czech.isCzech() ? "CZK" : "EUR";
        if (needMena.equals(mena)) return true;
        return TngSwing.msgWarning(Nat.x("Nepodporovaná peňažná mena %1 v záväznej cene pre položku %2, použije sa aktuálna cena položky", mena, kod));
    }
    
    /**
     * Returns true when the order has no firm, when the firm record does not exist (after a
     * warning), or when the voucher's customer is already the same branch. A different customer is
     * set only while the voucher has no items. With items present, the warning's result is
     * returned and the voucher is left unchanged.
     */
    private boolean changeVoucherHeader(Voucher voucher) {
        if (TngUtilities.isEmpty(firmaPobocka)) return true;
        
        if (!firma.existsFirma) {
            TngSwing.msgWarning(Nat.x("Firma %1 neexistuje", firmaPobocka));
            return true;
        }
        
        Firma voucherFirma = voucher.getOdberatel();
        if (voucherFirma != null && voucherFirma.getFirmaPobocka().equals(firma.getFirmaPobocka())) {
            return true;
        }
        
        if (voucher.count() != 0) {
            return TngSwing.msgWarning(Nat.x("V objednávke je iný zákazník ako v predaji"));            
        }
        
        Zakaznik zakaznik = new Zakaznik();
        zakaznik.odberatel = firma;
        voucher.changeZakaznik(zakaznik);
        
        return true;
    }
    
    /**
     * Collects, in voucher order, the order-row keys of items that came from an order;
     * insertToVoucher takes this list to skip those rows.
     */
    public static List<String> createListObpxx(Voucher voucher) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < voucher.count(); i++) {
            VoucherItem vi = voucher.get(i);
            if (vi.obpXx != null) {
                list.add(vi.obpXx);
            }
        }
        return list;
    }
    
    public static void removeRows(Voucher voucher) {
        // Walks backwards so that removing an item does not shift the indices still to be visited.
        for (int i = voucher.count()-1; i >= 0; i--) {
            VoucherItem vi = voucher.get(i);
            if (vi.obpXx != null) {
                voucher.remove(vi);
            }
        }
    }
    
    
}
