package swing;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * Kurzor cakania na vsetkych oknach programu. setOn/setOff sa mozu vnarat, kurzor sa vrati az po
 * poslednom setOff. V skrytom rezime (dotykovy panel bez mysi) je kurzor mimo cakania neviditelny.
 */
public class TngWaitCursor
{
  private static int level = 0;
  private static boolean hiddenMode = false;
  private static Cursor hiddenCursor = null;

  public static synchronized void setOn()
  {
    if (++level == 1)
      applyAll();
  }

  public static synchronized void setOff()
  {
    if (level == 0)
      return;
    if (--level == 0)
      applyAll();
  }

  public static synchronized void setHiddenMode(boolean hidden)
  {
    hiddenMode = hidden;
    applyAll();
  }

  /** Novo aktivovane okno dostane aktualny kurzor. */
  public static void windowActivated(Window window)
  {
    window.setCursor(getCursor());
  }

  private static synchronized Cursor getCursor()
  {
    if (level > 0)
      return Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    if (hiddenMode)
    {
      if (hiddenCursor == null)
        hiddenCursor = Toolkit.getDefaultToolkit().createCustomCursor(
          new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), new Point(0, 0), "hidden");
      return hiddenCursor;
    }
    return Cursor.getDefaultCursor();
  }

  private static void applyAll()
  {
    Runnable r = () -> {
      Cursor c = getCursor();
      for (Window w : Window.getWindows())
        if (w.isDisplayable())
          w.setCursor(c);
    };
    if (SwingUtilities.isEventDispatchThread())
      r.run();
    else
      SwingUtilities.invokeLater(r);
  }
}
