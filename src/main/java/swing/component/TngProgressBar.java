package swing.component;

import javax.swing.JProgressBar;

/**
 * Ukazovatel priebehu v percentach (0 az 100) s textom.
 */
public class TngProgressBar extends JProgressBar
{
  public TngProgressBar()
  {
    super(0, 100);
    setStringPainted(true);
  }
}
