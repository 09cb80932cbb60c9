package plugin;

import java.util.Date;

import kasa.KasaShare;
import kasa.Pokladnik;
import kasa.Voucher;
import kasa.Zakaznik;

import library.TngConnection;
import library.TngUtilities;

import swing.TngSwing;

/**
 * Hlavička účtu
 */
public class UcetHead  {

  // zaktyp
  static final public String ZAKTYP_ZAK_KARTA = "A";
  /**
   * Stored in h_zaktyp. These are the only types the getters recognise.
   */
  static final public String ZAKTYP_FIRMA = "B";
  static final public String ZAKTYP_FOOD_KARTA = "C";

  public boolean exists; // Existuje účet
  public int ucet;
  public String zakaznik;
  public String zaktyp; // A-zákaznícka karta, B-firma, C-food card,NULL-žiaden zákazník
  public String zakmeno;
  public String poznamka;
  public String pokladnik;
  public Date xd;

  @Override
  public String toString() {
    return TngUtilities.strExt(zakaznik, " ", zakmeno);
  }

  /**
   * ucet and xd are not reset here. Callers that need them set them themselves.
   */
  public void init() {
    exists = false;
    zaktyp = null;
    zakaznik = null;
    zakmeno = null;
    poznamka = null;
    pokladnik = null;
  }

  /**
    Kompatibilita
    Keď je aktuálnym dokladom prázdny zákazník
    Kompatibilta sa netýka poznámok
   */
  public boolean isZakaznikCompatible(UcetHead head) {
    if (head.zaktyp == null)
      return true;

    // Ak doklad má zákazníka, tak by sme mali mať rovnakého zákazníka
    if (!head.zaktyp.equals(zaktyp))
      return false;
    if (!head.zakaznik.equals(zakaznik))
      return false;
    return true;
  }

  /**
    Rovnosť zákazníkov
    Nezáleží na mene zákazníka.
   */
  public boolean isZakaznikEquals(UcetHead head) {
    // Nulls become the text "null", so two heads without a customer compare as equal.
    String a = head.zaktyp + "\t" + head.zakaznik;
    String b = this.zaktyp + "\t" + this.zakaznik;
    return a.equals(b);
  }

  public void fromVoucher(Voucher v) {
    init();
    poznamka = v.poznamka;
    pokladnik = KasaShare.getPokladnik().login; // Vždy od lokálnej pokladnice

    // A food card takes precedence over a customer. A customer that is neither a card nor a buyer
    // leaves the head without a type.
    if (v.foodCard != null) {
      zaktyp = ZAKTYP_FOOD_KARTA;
      zakaznik = v.foodCard.osc;
      zakmeno = v.foodCard.meno;
    }
    else if (v.zakaznik != null) {
      if (v.zakaznik.isKarta()) {
        zaktyp = ZAKTYP_ZAK_KARTA;
        zakaznik = v.zakaznik.kartaKod;
        zakmeno = v.zakaznik.kartaMeno;
      }
      else if (v.zakaznik.isOdberatel()) {
        zaktyp = ZAKTYP_FIRMA;
        zakaznik = v.zakaznik.odberatel.getFirmaPobocka();
        // The name is cut to 120 characters.
        zakmeno = TngUtilities.strLeft(v.zakaznik.odberatel.adresa.getNazovOneLine(), 120);
      }
    }
  }

  /**
    @param connection - nie je null
    @return - zákazník, ak je zaktyp zákaznícka karta alebo odberateľ
    podľa tohto je rozhodnuté,kde sa hľadá zákazník
    Vždy null, ak Food karta, t.j. bez výnimky
   */
  public Zakaznik getZakaznik(TngConnection connection) throws Exception {
    if (ZAKTYP_ZAK_KARTA.equals(zaktyp)) {
      Zakaznik z = new Zakaznik();
      z.load(connection, zakaznik);
      return z;
    }
    else if (ZAKTYP_FIRMA.equals(zaktyp)) {
      Zakaznik z = new Zakaznik();
      z.odberatel.load(connection, zakaznik);
      return z;
    }
    else {
      return null;
    }
  }

  /**
    @return Food karta
    Null, ak je voľný účet alebo iný typ zákazníka
    inak je načítaná podľa OSC
   */
  public FoodCard getFoodCard() {
    if (!ZAKTYP_FOOD_KARTA.equals(zaktyp))
      return null;

    return FoodCard.loadCardByOsc(zakaznik, false);
  }

  public Pokladnik getPokladnik(TngConnection connection) throws Exception {
    return Pokladnik.loadByLogin(connection, pokladnik);
  }

  /**
    Založí nový doklad a nastaví doň zákazníka alebo food kartu a poznámku
    @param v - nie je null
   */
  public boolean toVoucher(Voucher v) {

    try {

      // Zákazník
      Zakaznik cZakaznik = getZakaznik(KasaShare.connectionLocal); // Nie null ak Zák karta alebo firma
      FoodCard cCard = getFoodCard(); // Nie null, ak Food card

      v.newVoucher();

      if (cCard != null) {
        v.changeCard(cCard);
      }
      else if (cZakaznik != null) {
        v.changeZakaznik(cZakaznik);
      }
      v.poznamka = this.poznamka;

      return true;
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
      return false;
    }
  }

} // ucetHead
