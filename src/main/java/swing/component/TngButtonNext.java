package swing.component;

import java.awt.event.KeyEvent;

import library.Nat;

import swing.Icons;

/**
 * Pokracovanie (zatvorenie) bez ulozenia: text, ikona a horuca klavesa tlacidla dialogu.
 */
public class TngButtonNext extends TngButton
{
  public TngButtonNext()
  {
    super();
    setText(Nat.x("Pokračovať"));
    setIcon(Icons.getIcon("shift_right.png"));
    setHitKey(KeyEvent.VK_ESCAPE);
  }
}
