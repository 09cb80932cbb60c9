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

  /**
   * Zvoli polozku zoznamu rovnu (equals) danej a vrati true. Ak taka v zozname nie je, zvoli polozku
   * na indexe defaultIndex (-1 ziadnu) a vrati false.
   */
  public boolean setSelectedItem(Object item, int defaultIndex)
  {
    ComboBoxModel<E> model = getModel();
    for (int i = 0; i < model.getSize(); i++)
    {
      E e = model.getElementAt(i);
      if ((e == null) ? (item == null) : e.equals(item))
      {
        setSelectedIndex(i);
        return true;
      }
    }
    setSelectedIndex(defaultIndex);
    return false;
  }

  /**
   * Text zvolenej polozky, prazdny ak nie je zvolena ziadna. Pri editovatelnom zozname pisany text,
   * aj ked este nebol potvrdeny (Enter, strata fokusu).
   */
  public String getText()
  {
    Object item = isEditable() ? getEditor().getItem() : getSelectedItem();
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
