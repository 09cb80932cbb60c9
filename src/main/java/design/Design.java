package design;

import java.awt.Color;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import library.Nat;
import library.TngUtilities;

import panels.PanelVzorka;
import panels.PanelVzorkovnik;

/**
 * Vzhlad programu: rozmery obrazovky, farby a varianty pre male obrazovky.
 */
public class Design
{
  /** Rozmery pracovnej plochy (obrazovka alebo parametre WIDTH, HEIGHT). */
  public static int width = 1024;
  public static int height = 768;

  /** Obrazovka mensia ako 1024 x 768 sa povazuje za malu. */
  private static final int SMALL_WIDTH = 1024;
  private static final int SMALL_HEIGHT = 768;
  /** Pismo na malej obrazovke. */
  private static final float SMALL_FONT_RATIO = 0.85f;

  // farby textu v tabulkach a zoznamoch
  public static final Color COLOR_WARNING = new Color(200, 0, 0);
  public static final Color COLOR_NEAKTIVNA = Color.GRAY;
  public static final Color COLOR_DELETED = new Color(160, 160, 160);
  public static final Color COLOR_ITEM_HIDDEN = Color.GRAY;
  public static final Color COLOR_VYDAJ = new Color(0, 0, 200);
  public static final Color COLOR_DARCEK = new Color(128, 0, 128);
  public static final Color COLOR_VKLAD_VYBER = new Color(0, 128, 0);
  public static final Color COLOR_EXTRA_ZLAVA = new Color(214, 53, 0);

  // stav spracovania na pozadi
  public static final Color COLOR_BACKWORKS_OK = new Color(0, 170, 0);
  public static final Color COLOR_BACKWORKS_ERROR = new Color(220, 0, 0);
  public static final Color COLOR_BACKWORKS_UNKNOWN = Color.GRAY;
  public static final Color COLOR_TALDELOR_OK = new Color(0, 128, 0);
  public static final Color COLOR_TALDELOR_ERROR = new Color(200, 0, 0);
  public static final Color COLOR_TALDELOR_RUNNING = new Color(0, 0, 200);

  public static boolean isScreenSmall()
  {
    return (width < SMALL_WIDTH) || (height < SMALL_HEIGHT);
  }

  /**
   * Na malej obrazovke zmensi pisma vsetkych komponentov. Vola sa po TngSwing.initialize a po
   * nacitani rozmerov z parametrov.
   */
  public static void changeVariantSize()
  {
    if (!isScreenSmall())
      return;
    for (Object key : UIManager.getLookAndFeelDefaults().keySet().toArray())
    {
      Object value = UIManager.get(key);
      if (value instanceof FontUIResource)
      {
        Font f = (Font)value;
        UIManager.put(key, new FontUIResource(f.deriveFont(f.getSize2D() * SMALL_FONT_RATIO)));
      }
    }
  }

  /** Den v tyzdni, datum a cas pre hlavicku, napr. "Štvrtok 17.12.2026 11:30". */
  public static String actualDayAndTime(Date date)
  {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    String day = TngUtilities.daysOfWeek[cal.get(Calendar.DAY_OF_WEEK) - 1];
    return day + " " + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(date);
  }

  /** Text hlavicky, ked nie je prihlaseny ziaden pokladnik. */
  public static String pokladnikNone()
  {
    return Nat.x("Pokladník nie je prihlásený");
  }

  /** Vzorky vzorkovnika podla mriezky panelu. */
  public static PanelVzorka[] createPanelVzorky(JPanel jPanelVzorky)
  {
    return PanelVzorkovnik.createPanelVzorky(jPanelVzorky);
  }
}
