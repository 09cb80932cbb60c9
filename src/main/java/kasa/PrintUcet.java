/*
 * Prints a bill: print loads the configured bill report, builds one header map from the bill head
 * and one row map per bill item, and sends both to the document printer with the requested number
 * of copies. The bill head and its rows are read through the master connection, but the customer
 * and cashier behind the head are looked up on the local connection. canPrint checks the same
 * configured report file, so callers can test it before calling print.
 */
package kasa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import library.ReportFile;
import library.TngConnection;

import plugin.Ucet;
import plugin.UcetHead;

/**
 * Tlač dokladu účet
 */
public class PrintUcet {

    /**
     * Je možné tlačiť účet?
     * @return 
     */
    public static boolean canPrint() {
        return ReportFile.canPrint(KasaShare.config.tlacUcetReportFile);
    }

    /**
     * Tlač účtu
     * @param ucet
     * @param ucetZakaznik
     * @param copies
     * @param master
     * @throws Exception 
     */
    public static void print(int ucet, String ucetZakaznik,int copies,TngConnection master) throws Exception {
        ReportFile rfile = ReportFile.getReportFile("UCET_", KasaShare.config.tlacUcetReportFile);
        HashMap<String,Object> header=createHeader(ucet,ucetZakaznik,master);
        List<HashMap<String,Object>> rows=createRows(ucet,master);
        rfile.print(KasaShare.config.docPrinter, copies, KasaUtilities.createReportParams(), header, rows);
    }
    
    /**
     * Vytvoř header reportu
     * @param ucet
     * @param ucetZakaznik
     * @param master
     * @return
     * @throws Exception 
     */
    private static HashMap<String,Object> createHeader(int ucet, String ucetZakaznik, TngConnection master) throws Exception {
        UcetHead headUcet = new UcetHead();
        // Fills headUcet in place, and its customer and cashier lookups below depend on that, so
        // this call must come first.
        Ucet.loadUcetHead(headUcet,ucet,ucetZakaznik,master); 
        // Customer and cashier are resolved against the local connection even though the head came
        // from master.
        Zakaznik zakaznik=headUcet.getZakaznik(KasaShare.connectionLocal);
        Pokladnik pokladnik = headUcet.getPokladnik(KasaShare.connectionLocal);
        HashMap<String,Object> header = new HashMap<>();
        KasaUtilities.setReportDodavatel(header);
        KasaUtilities.setReportOdberatel(header, zakaznik);
        header.put("Pokladnica", KasaShare.config.kasaKod);
        // The number and date come from the loaded head, not from the ucet argument.
        header.put("Cislo", headUcet.ucet);
        header.put("Datum", headUcet.xd);
        header.put("Vystavil", pokladnik.meno);
        header.put("Poznamka", headUcet.poznamka);
        return header;
    }
    
    /**
     * Vytvorenie riadkov reportu
     * @param ucet
     * @param master
     * @return
     * @throws Exception 
     */
    private static List<HashMap<String,Object>> createRows(int ucet,TngConnection master) throws Exception {
        // Rows are selected by a filter string, so ucet 42 yields "h_ucet=42", priced with the
        // configured price group.
        List<VoucherItem> items=Ucet.loadUcetRows("h_ucet="+ucet,KasaShare.config.censkup,master);  
        // Presized to the item count, and rows keep the order in which items were loaded.
        List<HashMap<String,Object>> rows=new ArrayList<>(items.size());
        for (int i=0;i<items.size();i++) {
            rows.add(KasaUtilities.createReportRow(items.get(i)));
        }
        return rows;
    }

}
