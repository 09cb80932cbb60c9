/*
 * List that from construction lets the user select at most one item.
 */
package swing.component;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * Zoznam s vyberom jednej polozky.
 */
public class TngList<E> extends JList<E>
{
  public TngList()
  {
    super();
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }
}
