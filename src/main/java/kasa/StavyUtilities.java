package kasa;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import library.Filter;
import library.TngConnection;
import library.api.Api;
import library.api.ApiSql;
import library.api.RecordProcess;
import library.api.Values;

/**
 * Nástroje na zisťovanie stavov zásob na skladoch
 */
public final class StavyUtilities {

  private StavyUtilities() {
  }

  /**
   * Metóda vráti info či je možné vyhľadávať zásoby
   * @return true, je možné zisťovať zásoby
   */
  public static boolean canCalcStavy() {
    // stavZasob 1 means the local skdisp table. 2 means the central server and needs the API. Any
    // other value disables stock lookups.
    if (KasaShare.config.stavZasob == 1) {
      return true; //lokalne
    }
    //ma byt zisteny na centrale, musi tu byt odkaz na integrator
    if (KasaShare.config.stavZasob == 2 && KasaShare.isApi()) {
      return true;
    }
    return false;
  }

  /**
   * Je veľkosklad?
   * @return 
   */
  public static boolean isVelkosklad() {
    return KasaShare.config.vosklad != null;
  }

  /**
   * Metoda vráti informaciu či ide o kategoriu ktorá sa ignoruje
   */
  public static boolean isIgnored(String kod, char kategoria) {
    //nieje kod
    if (kod == null || kod.length() == 0) {
      return true;
    }
    //tovar je sluzba, licencia, voucher
    if (kategoria == 'S' || kategoria == 'L' || kategoria == 'V') {
      return true;
    }
    return false;
  }

  //--LOKALNE A CENTRALA- OSTATNE SKLADY-----------------------------------------
  
  /**
   * Nájdenie zásoby na sklade lokálne alebo na centrále
   * @param kod
   * @param kategoria
   * @return
   * @throws Exception 
   */
  public static BigDecimal findStav(String kod,char kategoria) throws Exception {
    // null means the stock was not determined. It is different from ZERO, which means no stock.
    if(!canCalcStavy()) return null;
    if (isIgnored(kod, kategoria)) return null;
    String sklad = KasaShare.config.sklad;
    if (KasaShare.config.stavZasob == 1) {
      return findStavLocal(kod, sklad);
    } else {
      return findStavCentrala(kod, sklad);
    }
  }
  
  /**
   * Nájde stav na lokálnom sklade podľa skdisp
   * @param kod
   * @param sklad  
   * @return
   * @throws Exception 
   */
  private static BigDecimal findStavLocal(String kod, String sklad) throws Exception {
    TngConnection connection = KasaShare.connectionLocal;
    PreparedStatement st = null;
    try {
      st = connection.prepareStatement("SELECT disp FROM skdisp WHERE kod=? AND sklad=?");
      st.setString(1, kod);
      st.setString(2, sklad);
      ResultSet rs = connection.executeQuery(st);
      BigDecimal stav = BigDecimal.ZERO;
      // A code with no skdisp row for this store counts as zero stock.
      if (rs.next()) { //niekedy je v sortimente ale v skladoch sa uz nenachadza
        stav = rs.getBigDecimal(1);
      }
      return stav;
    } finally {
      connection.close(st);
    }
  }
  
  /**
   * Nájdenie zásoby na centrále
   * @param kod
   * @param sklad
   * @return
   * @throws Exception 
   */
  public static BigDecimal findStavCentrala(String kod, String sklad) throws Exception {
    Api api=KasaShare.getApi();
    // An offline API gives null (unknown). A missing row gives ZERO. A row with an empty stock
    // gives null.
    if (api==null || api.isOffline()) return null;
    //nacitanie zo servera
    HashMap<String, String> parameters = new HashMap<>();
    parameters.put("name","item_stock");
    parameters.put("folder","pckasa");
    parameters.put("item", kod);
    parameters.put("store", sklad);
    Values values=ApiSql.selectOneRow(api, parameters);
    BigDecimal stav = BigDecimal.ZERO;
    if (values!=null) {
      stav= values.getNumberCanNull("stock");
    }
    return stav;
  }

  //--LOKALNE A CENTRALA- AK VELKOSKLAD TAK DVA STAVY----------------------------
  
  /**
   * Nájdenie zásob na sklade 
   * Ak je veľkosklad, tak ukazuje i na veľkosklad
   * @param kod
   * @param kategoria
   * @param stavy
   */
  public static void findStavy(String kod,char kategoria,BigDecimal[] stavy) throws Exception {
    // Both entries are reset first, so every early return leaves them unknown.
    stavy[0]=null; //sklad
    stavy[1]=null; //velkosklad
    if(!canCalcStavy()) return;
    if (isIgnored(kod, kategoria)) return;
    // Without a wholesale store only stavy[0] is filled; stavy[1] stays null.
    if (!isVelkosklad()) {
      stavy[0]=findStav(kod, kategoria);
      return;
    }
    String sklad = KasaShare.config.sklad;
    String vosklad = KasaShare.config.vosklad;
    if (KasaShare.config.stavZasob == 1) {
      findStavyLocal(kod,sklad,vosklad,stavy);
    } else {
      findStavyCentrala(kod,sklad,vosklad,stavy);
    }
  }
  
  /**
   * Nájde stavy na lokálnom sklade a veľkosklade podľa skdisp
   * @param kod
   * @param sklad  
   * @param vosklad
   * @param stavy
   * @throws Exception 
   */
  private static void findStavyLocal(String kod,String sklad,String vosklad,BigDecimal[] stavy) throws Exception {
    // Both start at zero so a store without a row reads as zero. Any row that is not sklad goes to
    // stavy[1]. When sklad equals vosklad, every row goes to stavy[0] and stavy[1] stays zero.
    stavy[0]=BigDecimal.ZERO;
    stavy[1]=BigDecimal.ZERO;
    TngConnection connection = KasaShare.connectionLocal;
    PreparedStatement st = null;
    try {
      st = connection.prepareStatement("SELECT sklad,disp FROM skdisp WHERE kod=? AND (sklad=? OR sklad=?)");
      st.setString(1, kod);
      st.setString(2, sklad);
      st.setString(3, vosklad);
      ResultSet rs = connection.executeQuery(st);
      while (rs.next()) { 
        String s= rs.getString(1);
        BigDecimal n=rs.getBigDecimal(2);
        if (sklad.equals(s)) {
          stavy[0]=n;
        } else {
          stavy[1]=n;
        } 
      }
    } finally {
      connection.close(st);
    }
  }
  
  /**
   * Nájdenie zásob na centrále
   * @param kod
   * @param sklad
   * @param vosklad
   * @param stavy
   * @throws Exception 
   */
  private static void findStavyCentrala(String kod,String sklad,String vosklad,final BigDecimal[] stavy) throws Exception {
    Api api=KasaShare.getApi();
    // When offline both entries keep the nulls set by findStavy.
    if (api==null || api.isOffline()) return;
    stavy[0]=BigDecimal.ZERO;
    stavy[1]=BigDecimal.ZERO;
    //nacitanie zo servera
    HashMap<String, String> parameters = new HashMap<>();
    parameters.put("name","item_stocks");
    parameters.put("folder","pckasa");
    parameters.put("item", kod);
    parameters.put("store1", sklad);
    parameters.put("store2", vosklad);
    // The callback writes into the captured array; each returned row overwrites the entry of its
    // store.
    RecordProcess r=(count, row, values) -> {
      String s= values.getStrCanNull("store");
      BigDecimal n=values.getNumberCanNull("stock");
      if (sklad.equals(s)) {
        stavy[0]=n;
      } else {
        stavy[1]=n;
      }
    };
    ApiSql.select(api, parameters, r);
  }

  //--MASS SEARCH----------------------------------------------------------------
  
  /**
   * Naplnenie zásob na barcodoch lokálne alebo z centrály
   * @param barcodes
   * @return 
   */
  public static boolean barcodesStavy(ArrayList<BarcodeItem> barcodes) throws Exception {
    // Returns false when stock cannot be determined; the barcodes are then left unchanged.
    // Categories are not filtered here.
    if(!canCalcStavy()) return false;
    String sklad = KasaShare.config.sklad;
    if (KasaShare.config.stavZasob == 1) {
      return barcodesStavyLocal(sklad,barcodes);
    } else {
      return barcodesStavyCentrala(sklad,barcodes);
    }
  }
  
  /**
   * Naplnenie zásoby na barcodoch
   * @param sklad
   * @param barcodes
   * @throws Exception 
   */
  private static boolean barcodesStavyLocal(String sklad,ArrayList<BarcodeItem> barcodes) throws Exception {
    TngConnection connection=KasaShare.connectionLocal;
    Statement st=null;
    try { 
      ArrayList<String> tovary = new ArrayList<>(barcodes.size());
      for (int i=0;i<barcodes.size();i++) {
        BarcodeItem b=barcodes.get(i);
        // Every barcode is set to zero first, so items missing from the result show zero.
        b.stavZasob=BigDecimal.ZERO;
        tovary.add(b.getTovar());
      }
      //nacitanie stavov
      String sql = "SELECT kod,disp FROM skdisp WHERE "+Filter.and(Filter.equals("sklad", sklad), Filter.in("kod", tovary));
      st = connection.execStatement(st,sql);
      ResultSet rs=st.getResultSet();
      while (rs.next()) {
        String tovar= rs.getString(1);
        BigDecimal stav= rs.getBigDecimal(2);
        barcodesSetStav(barcodes,tovar,stav);
      }
      return true;
    } finally {
      connection.close(st);
    } 
  }
  
  /**
   * Naplnenie zásoby na barcodoch z centrály
   * @param sklad
   * @param barcodes
   * @return
   * @throws Exception 
   */
  private static boolean barcodesStavyCentrala(String sklad,ArrayList<BarcodeItem> barcodes) throws Exception {
    Api api=KasaShare.getApi();
    // Offline returns false before any barcode is reset.
    if (api==null || api.isOffline()) return false;
    ArrayList<String> tovary = new ArrayList<>(barcodes.size());
    for (int i=0;i<barcodes.size();i++) {
      BarcodeItem b=barcodes.get(i);
      b.stavZasob=BigDecimal.ZERO;
      tovary.add(b.getTovar());
    }
    HashMap<String, String> parameters = new HashMap<>();
    parameters.put("name", "items_stock");
    parameters.put("folder", "pckasa");
    // The item codes are passed to the server as one SQL value list.
    parameters.put("items", Filter.sqlStrValues(tovary));
    parameters.put("store", sklad);
    RecordProcess r = (count, row, values) -> {
      String tovar = values.getStrCanNull("item");
      BigDecimal stav = values.getNumberCanNull("stock");
      barcodesSetStav(barcodes, tovar, stav);
    };
    ApiSql.select(api, parameters, r);
    return true;
  }
  
  /**
   * Zásoba tovaru na všetkých jeho barcodoch v liste
   * @param barcodes
   * @param tovar
   * @param stav
   */
  private static void barcodesSetStav(ArrayList<BarcodeItem> barcodes,String tovar,BigDecimal stav) {
    for (int i = 0; i < barcodes.size(); i++) {
      BarcodeItem b = barcodes.get(i);
      if (tovar.equals(b.getTovar())) {
        b.stavZasob = stav;
      }
    }
  }
  
}
