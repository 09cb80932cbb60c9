package swing.component;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Vyberovy zoznam, ktory sa da citat a nastavovat aj textom polozky.
 */
public class TngComboBox<E> extends JComboBox<E>
{
  public TngComboBox()
  {
    super();
  }

  /** Text zvolenej polozky, prazdny ak nie je zvolena ziadna. */
  public String getText()
  {
    Object item = getSelectedItem();
    return (item == null) ? "" : item.toString();
  }

  /**
   * Zvoli polozku s rovnakym textom. Pri editovatelnom zozname sa neznamy text zapise, inak
   * ostane bez vyberu.
   */
  public void setText(String text)
  {
    if (text == null)
      text = "";
    ComboBoxModel<E> model = getModel();
    for (int i = 0; i < model.getSize(); i++)
    {
      E item = model.getElementAt(i);
      if ((item == null ? "" : item.toString()).equals(text))
      {
        setSelectedIndex(i);
        return;
      }
    }
    if (isEditable())
      setSelectedItem(text);
    else
      setSelectedIndex(-1);
  }
}
