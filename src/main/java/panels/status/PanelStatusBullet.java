package panels.status;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

//==============================================================================
/**
 * A round bullet in the status line; the main timer sets its color from the state of the
 * background works.
 */
public class PanelStatusBullet extends JPanel
{
  private Color color = Color.lightGray;

  //----------------------------------------------------------------------------
  public PanelStatusBullet() throws Exception
  {
    setOpaque(false);
  }

  //----------------------------------------------------------------------------
  @Override public void paintComponent(Graphics g)
  {
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    int d = Math.min(getWidth(), getHeight()) - 1;
    g2.setColor(color);
    g2.fillOval(0, (getHeight() - d) / 2, d, d);
  }

  //----------------------------------------------------------------------------
  public void setColor(Color color)
  {
    // The timer sets the color every second; only a change repaints.
    if (!color.equals(this.color))
    {
      this.color = color;
      repaint();
    }
  }
}
