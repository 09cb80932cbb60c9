package swing.component;

import javax.swing.JScrollPane;

/**
 * Posuvna plocha s rychlejsim posunom koliesom mysi.
 */
public class TngScrollPane extends JScrollPane
{
  public TngScrollPane()
  {
    super();
    getVerticalScrollBar().setUnitIncrement(16);
    getHorizontalScrollBar().setUnitIncrement(16);
  }
}
