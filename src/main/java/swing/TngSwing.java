package swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.JTextComponent;

import kasa.WindowDialog;

import library.Nat;
import library.TngUtilities;

import panels.PanelMsg;

/**
 * Spolocne funkcie grafickeho rozhrania: inicializacia vzhladu, centrovanie okien, pisma a
 * hlasenia pouzivatelovi (PanelMsg v modalnom WindowDialog).
 */
public class TngSwing
{
  /** Hlavne okno programu; rodic vsetkych dialogov. */
  public static JFrame mainWindow = null;

  /** Hlasenie sa prvu pol sekundu neda zavriet (ochrana pred Enter zo skenera). */
  public static boolean waitMsg = true;

  /** Zakladna velkost pisma programu. */
  private static final int FONT_SIZE = 14;

  private static boolean initialized = false;

  /** Hlbka zobrazovania chyby; az chyba pri zobrazovani chyby vo vnorenom hlaseni sa len vypise. */
  private static int exceptionLevel = 0;

  /**
   * Nastavi vzhlad (Metal bez tucnych pisem) a zakladne pismo vsetkych komponentov.
   */
  public static void initialize() throws Exception
  {
    UIManager.put("swing.boldMetal", Boolean.FALSE);
    UIManager.setLookAndFeel(new MetalLookAndFeel());
    FontUIResource font = new FontUIResource(Font.DIALOG, Font.PLAIN, FONT_SIZE);
    for (Object key : UIManager.getLookAndFeelDefaults().keySet().toArray())
      if (UIManager.get(key) instanceof FontUIResource)
        UIManager.put(key, font);
    initialized = true;
  }

  /**
   * Navrhovy rezim: program nebol inicializovany (panel je otvoreny v navrhari, bez konfiguracie).
   */
  public static boolean isDesignMode()
  {
    return !initialized;
  }

  // pisma =======================================================================================

  private static Font baseFont()
  {
    Font f = UIManager.getFont("Label.font");
    return (f != null) ? f : new Font(Font.DIALOG, Font.PLAIN, FONT_SIZE);
  }

  public static Font createFontAbsolute(int style, int size)
  {
    return baseFont().deriveFont(style, (float)size);
  }

  /** Pismo s velkostou nasobenou voci zakladnemu pismu. */
  public static Font createFontRelative(int style, float ratio)
  {
    Font f = baseFont();
    return f.deriveFont(style, f.getSize2D() * ratio);
  }

  // okna ========================================================================================

  public static void windowCenter(Window window)
  {
    windowCenter(window, new Dimension(design.Design.width, design.Design.height));
  }

  /**
   * Vycentruje okno vo volnej ploche, ktora zacina v lavom hornom rohu hlavneho okna (alebo
   * obrazovky). Vacsie okno sa prisunie k lavemu hornemu rohu.
   */
  public static void windowCenter(Window window, Dimension freeSize)
  {
    Point origin = new Point(0, 0);
    if ((mainWindow != null) && (mainWindow != window) && mainWindow.isShowing())
      origin = mainWindow.getLocation();
    int x = origin.x + Math.max(0, (freeSize.width - window.getWidth()) / 2);
    int y = origin.y + Math.max(0, (freeSize.height - window.getHeight()) / 2);
    window.setLocation(x, y);
  }

  /** Nastavi vysku komponentu na jeho preferovanu vysku, sirka ostane. */
  public static void setOptimalHeight(Component component)
  {
    component.setSize(component.getWidth(), component.getPreferredSize().height);
  }

  // texty =======================================================================================

  private static int textWidth(String text, FontMetrics fm)
  {
    int w = 0;
    for (String line : text.split("\n", -1))
      w = Math.max(w, fm.stringWidth(line.replace("\t", "    ")));
    return w;
  }

  /**
   * Zalomeny text: sirka podla najdlhsieho riadku najviac maxWidth, vyska podla zalomenia najviac
   * maxHeight (potom sa posuva).
   */
  public static void setTextAreaWrapped(String text, JTextArea area, JScrollPane scroll, int maxWidth, int maxHeight)
  {
    if (text == null)
      text = "";
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setText(text);
    area.setCaretPosition(0);
    Insets ai = area.getInsets();
    int w = Math.min(textWidth(text, area.getFontMetrics(area.getFont())) + ai.left + ai.right + 2, maxWidth);
    area.setSize(w, Short.MAX_VALUE);
    int h = area.getPreferredSize().height;
    int sw = 0;
    if (h > maxHeight)
    {
      h = maxHeight;
      sw = scroll.getVerticalScrollBar().getPreferredSize().width;
    }
    Insets si = scroll.getInsets();
    scroll.setPreferredSize(new Dimension(w + sw + si.left + si.right, h + si.top + si.bottom));
  }

  /**
   * Nezalomeny text: co sa nezmesti do maxWidth x maxHeight, sa posuva.
   */
  public static void setTextAreaUnwrapped(String text, JTextArea area, JScrollPane scroll, int maxWidth, int maxHeight)
  {
    if (text == null)
      text = "";
    area.setLineWrap(false);
    area.setText(text);
    area.setCaretPosition(0);
    Dimension pref = area.getPreferredSize();
    int w = pref.width + 2;
    int h = pref.height;
    int sw = 0;
    int sh = 0;
    if (w > maxWidth)
    {
      w = maxWidth;
      sh = scroll.getHorizontalScrollBar().getPreferredSize().height;
    }
    if (h > maxHeight)
    {
      h = maxHeight;
      sw = scroll.getVerticalScrollBar().getPreferredSize().width;
    }
    Insets si = scroll.getInsets();
    scroll.setPreferredSize(new Dimension(w + sw + si.left + si.right, h + sh + si.top + si.bottom));
  }

  // hlasenia ====================================================================================

  /**
   * Zobrazi PanelMsg v modalnom dialogu a vrati panel (po zatvoreni) a vysledok dialogu.
   * Bez displeja sa hlasenie len vypise a vysledok je false.
   */
  private static boolean show(PanelMsg[] panel, String title, String text, String icon, int flag)
  {
    if (GraphicsEnvironment.isHeadless())
    {
      System.err.println(title + ": " + text);
      return false;
    }
    try
    {
      PanelMsg p = new PanelMsg();
      p.setTitle(title);
      p.setData(text, (icon == null) ? null : Icons.getIcon(icon));
      if (panel != null)
        panel[0] = p;
      return WindowDialog.runModal(p, flag);
    }
    catch (Throwable e)
    {
      exceptionShow(e);
      return false;
    }
  }

  public static void msgInfo(String text)
  {
    msgInfo(TngUtilities.applicationTitle, text);
  }

  public static void msgInfo(String title, String text)
  {
    show(null, title, text, "msg_info.png", WindowDialog.FLAG_NEXT);
  }

  /** Vzdy vrati false, aby sa dalo napisat return TngSwing.msgWarning(...). */
  public static boolean msgWarning(String text)
  {
    show(null, Nat.x("Upozornenie"), text, "msg_warning.png", WindowDialog.FLAG_NEXT);
    return false;
  }

  public static boolean msgError(String text)
  {
    show(null, Nat.x("Chyba"), text, "msg_error.png", WindowDialog.FLAG_NEXT);
    return false;
  }

  /** Otazka: true len pre OK. */
  public static boolean msgAsk(String text)
  {
    return show(null, Nat.x("Otázka"), text, "msg_question.png", WindowDialog.FLAG_OK | WindowDialog.FLAG_CANCEL);
  }

  /** Neplatny udaj: vrati false, komponent s chybou dostane fokus. */
  public static boolean msgNovalid(String text)
  {
    return msgNovalid(text, null);
  }

  public static boolean msgNovalid(String text, Component component)
  {
    show(null, Nat.x("Neplatný údaj"), text, "msg_warning.png", WindowDialog.FLAG_NEXT);
    if (component != null)
    {
      if (component instanceof JTextComponent)
        ((JTextComponent)component).selectAll();
      component.requestFocusInWindow();
    }
    return false;
  }

  public static void textShow(String title, String text)
  {
    textShow(title, text, 600, 600, false);
  }

  public static void textShow(String title, String text, int maxWidth, int maxHeight, boolean wrap)
  {
    if (GraphicsEnvironment.isHeadless())
    {
      System.err.println(title + ":\n" + text);
      return;
    }
    try
    {
      PanelMsg p = new PanelMsg();
      p.setTitle(title);
      p.setTextMaxWidth(maxWidth);
      p.setTextMaxHeight(maxHeight);
      p.setLineWrap(wrap);
      p.setData(text, null);
      WindowDialog.runModal(p, WindowDialog.FLAG_NEXT);
    }
    catch (Throwable e)
    {
      exceptionShow(e);
    }
  }

  /** Chyba pri starte programu, ked este nemusi existovat hlavne okno. */
  public static void msgErrorSys(Throwable e)
  {
    e.printStackTrace();
    showException(Nat.x("Systémová chyba"), e);
  }

  /**
   * TngMsgException je len upozornenie. Ina chyba sa zapise do logu a zobrazi s tlacidlom
   * Podrobnosti, ktore ukaze vypis zasobnika.
   */
  public static void exceptionShow(Throwable e)
  {
    showException(Nat.x("Chyba"), e);
  }

  private static void showException(String title, Throwable e)
  {
    while ((e instanceof InvocationTargetException) && (e.getCause() != null))
      e = e.getCause();

    if (exceptionLevel > 1 || GraphicsEnvironment.isHeadless())
    {
      e.printStackTrace();
      return;
    }
    exceptionLevel++;
    try
    {
      if (e instanceof TngMsgException)
      {
        show(null, Nat.x("Upozornenie"), e.getMessage(), "msg_warning.png", WindowDialog.FLAG_NEXT);
        return;
      }
      TngUtilities.exceptionLog(e);

      String text = (e.getMessage() != null) ? e.getMessage() : e.toString();
      Throwable cause = e.getCause();
      if ((cause != null) && (cause.getMessage() != null) && !text.contains(cause.getMessage()))
        text += "\n" + cause.getMessage();

      PanelMsg[] panel = new PanelMsg[1];
      show(panel, title, text, "msg_error.png", WindowDialog.FLAG_NEXT | WindowDialog.FLAG_CUSTOM);
      if ((panel[0] != null) && panel[0].showDetails())
      {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        textShow(Nat.x("Podrobnosti"), sw.toString(), 800, 500, false);
      }
    }
    catch (Throwable ex)
    {
      e.printStackTrace();
      ex.printStackTrace();
    }
    finally
    {
      exceptionLevel--;
    }
  }
}
