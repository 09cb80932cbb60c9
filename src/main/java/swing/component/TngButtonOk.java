package swing.component;

import java.awt.event.KeyEvent;

import library.Nat;

import swing.Icons;

/**
 * Potvrdenie: text, ikona a horuca klavesa tlacidla dialogu.
 */
public class TngButtonOk extends TngButton
{
  public TngButtonOk()
  {
    super();
    setText(Nat.x("OK"));
    setIcon(Icons.getIcon("button_ok.png"));
    setHitKey(KeyEvent.VK_F12);
  }
}
