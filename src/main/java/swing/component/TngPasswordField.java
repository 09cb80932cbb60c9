package swing.component;

import javax.swing.JPasswordField;

/**
 * Pole pre heslo.
 */
public class TngPasswordField extends JPasswordField
{
  public TngPasswordField()
  {
    super();
  }

  /** Zadane heslo ako text. */
  public String getPass()
  {
    return new String(getPassword());
  }

  public boolean isEmpty()
  {
    return getDocument().getLength() == 0;
  }
}
