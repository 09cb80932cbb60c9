package swing.component;

import java.awt.Color;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Viacriadkovy text; v rezime len na citanie ma pozadie needitovatelneho pola a neberie fokus.
 */
public class TngTextArea extends JTextArea
{
  public TngTextArea()
  {
    super();
  }

  public void setReadOnly(boolean readOnly)
  {
    setEditable(!readOnly);
    setFocusable(!readOnly);
    Color c = UIManager.getColor(readOnly ? "TextField.inactiveBackground" : "TextArea.background");
    if (c != null)
      setBackground(c);
  }
}
