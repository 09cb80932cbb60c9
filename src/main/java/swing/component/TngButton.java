package swing.component;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Tlacidlo s horucou klavesou (funguje v celom okne) a s Enter pre stlacenie, ked ma fokus.
 */
public class TngButton extends JButton
{
  private static final String ACTION_HIT = "tngHit";
  private KeyStroke hitKey = null;

  public TngButton()
  {
    super();
    getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ACTION_HIT);
    getActionMap().put(ACTION_HIT, new AbstractAction()
    {
      // Skryte alebo zakazane tlacidlo klavesu neprevezme, takze ju dostane ine tlacidlo okna
      // s rovnakou klavesou (napr. Esc pre Zrusit aj Pokracovat).
      @Override
      public boolean isEnabled()
      {
        return TngButton.this.isShowing() && TngButton.this.isEnabled();
      }

      public void actionPerformed(ActionEvent e)
      {
        if (isEnabled())
          doClick();
      }
    });
  }

  public void setHitKey(int keyCode)
  {
    setHitKey(keyCode, 0);
  }

  /** Klavesa (s modifikatormi, napr. InputEvent.CTRL_MASK), ktora v okne stlaci tlacidlo. */
  public void setHitKey(int keyCode, int modifiers)
  {
    if (hitKey != null)
      getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(hitKey);
    hitKey = KeyStroke.getKeyStroke(keyCode, modifiers);
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(hitKey, ACTION_HIT);
  }

  /** Vyska tlacidla podla preferovanej vysky ineho komponentu (v tom istom riadku). */
  public void setHightByComponent(Component component)
  {
    Dimension d = getPreferredSize();
    setPreferredSize(new Dimension(d.width, component.getPreferredSize().height));
  }
}
