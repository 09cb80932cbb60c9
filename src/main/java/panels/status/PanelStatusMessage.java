/*
 * Paints an envelope whose look depends on one flag. When active, it is a filled orange rectangle
 * with a white flap; otherwise it is a grey outline with a grey flap. setActive repaints only when
 * the flag changes.
 */
package panels.status;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

//==============================================================================
/**
 * An envelope in the status line, lit while there are unread messages. A click opens them.
 */
public class PanelStatusMessage extends JPanel
{
  private static final Color COLOR_INACTIVE = new Color(210, 210, 210);
  private static final Color COLOR_ACTIVE = new Color(230, 160,  20);

  private boolean active = false;

  //----------------------------------------------------------------------------
  public PanelStatusMessage() throws Exception
  {
    setOpaque(false);
  }

  //----------------------------------------------------------------------------
  @Override public void paintComponent(Graphics g)
  {
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // Width and height minus one keep the right and bottom edges of drawRect inside the panel.
    int w = getWidth() - 1, h = getHeight() - 1;
    g2.setColor(active ? COLOR_ACTIVE : COLOR_INACTIVE);
    if (active)
      g2.fillRect(0, 0, w, h);
    g2.drawRect(0, 0, w, h);
    g2.setColor(active ? Color.white : COLOR_INACTIVE);
    // These two lines meet at the centre and form the flap as a V from the top corners.
    g2.drawLine(0, 0, w / 2, h / 2);
    g2.drawLine(w / 2, h / 2, w, 0);
  }

  //----------------------------------------------------------------------------
  public void setActive(boolean active)
  {
    if (this.active != active)
    {
      this.active = active;
      repaint();
    }
  }
}
