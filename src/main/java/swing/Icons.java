package swing;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Ikony programu: obrazky sa nacitavaju z classpath (/icons/NAZOV) a drzia sa v cache.
 * Neznamy nazov vrati spolocnu prazdnu ikonu, ktoru rozpozna isUnknown.
 */
public class Icons
{
  private static final String PATH = "/icons/";

  /** Spolocna ikona pre nenajdeny obrazok (prazdna 16x16). */
  private static final ImageIcon UNKNOWN = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

  private static final Map<String, ImageIcon> cache = new HashMap<>();

  public static synchronized ImageIcon getIcon(String name)
  {
    ImageIcon icon = cache.get(name);
    if (icon != null)
      return icon;

    URL url = Icons.class.getResource(PATH + name);
    if (url == null)
    {
      // neznama ikona sa nezapamata, aby sa chyba nahlasila pri kazdom pouziti
      System.err.println("Icons: unknown icon " + name);
      return UNKNOWN;
    }
    icon = new ImageIcon(url);
    cache.put(name, icon);
    return icon;
  }

  public static boolean isUnknown(ImageIcon icon)
  {
    return (icon == null) || (icon == UNKNOWN);
  }
}
