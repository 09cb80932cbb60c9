package swing.component;

import javax.swing.JLabel;

import swing.TngSwing;

/**
 * Popis s pismom odvodenym od zakladneho pisma programu.
 */
public class TngLabel extends JLabel
{
  public TngLabel()
  {
    super();
  }

  public TngLabel(String text, int horizontalAlignment)
  {
    super(text, horizontalAlignment);
  }

  /** Pismo danej velkosti v bodoch. */
  public void changeFontAbsolute(int style, int size)
  {
    setFont(TngSwing.createFontAbsolute(style, size));
  }

  /** Pismo velkosti nasobku zakladneho pisma, napr. 1.4f. */
  public void changeFontRelative(int style, float ratio)
  {
    setFont(TngSwing.createFontRelative(style, ratio));
  }
}
