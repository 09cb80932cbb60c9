package swing.component;

import java.awt.event.KeyEvent;

import library.Nat;

import swing.Icons;

/**
 * Zrusenie: text, ikona a horuca klavesa tlacidla dialogu.
 */
public class TngButtonCancel extends TngButton
{
  public TngButtonCancel()
  {
    super();
    setText(Nat.x("Zrušiť"));
    setIcon(Icons.getIcon("button_cancel.png"));
    setHitKey(KeyEvent.VK_ESCAPE);
  }
}
