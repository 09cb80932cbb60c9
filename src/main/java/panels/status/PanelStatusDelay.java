/*
 * Draws a status-line pie for a countdown. setProgress stores a fraction and shows the panel only
 * when it is zero or more, and paintComponent sweeps a filled arc clockwise from twelve o'clock in
 * proportion to it, then outlines the whole circle. setColor changes the fill and always repaints,
 * while setProgress repaints only when the value actually changes.
 */
package panels.status;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

//==============================================================================
/**
 * A pie that fills as a delay runs out, e.g. the time left to the automatic logout. With no
 * progress it is hidden.
 */
public class PanelStatusDelay extends JPanel
{
  private static final Color COLOR_BORDER = new Color(210, 210, 210);
  private Color color = new Color(188,  46,  46);

  /**
   * 0..1 fills the pie, a negative value means no progress.
   */
  private float progress = -1;

  //----------------------------------------------------------------------------
  public PanelStatusDelay() throws Exception
  {
    setOpaque(false);
    setVisible(false);
  }

  //----------------------------------------------------------------------------
  @Override public void paintComponent(Graphics g)
  {
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // The diameter is the shorter side minus one because drawOval spans d+1 pixels, so the outline
    // stays inside the panel; y centres the circle vertically.
    int d = Math.min(getWidth(), getHeight()) - 1;
    int y = (getHeight() - d) / 2;
    g2.setColor(color);
    // A negative extent sweeps clockwise from the top, and progress above 1 is clamped: 0.25 gives
    // round(90) = 90, an extent of -90, a quarter from twelve to three o'clock.
    g2.fillArc(0, y, d, d, 90, -Math.round(360 * Math.min(progress, 1f)));
    g2.setColor(COLOR_BORDER);
    g2.drawOval(0, y, d, d);
  }

  //----------------------------------------------------------------------------
  public void setColor(Color color)
  {
    this.color = color;
    repaint();
  }

  //----------------------------------------------------------------------------
  public void setProgress(float progress)
  {
    if (this.progress != progress)
    {
      this.progress = progress;
      setVisible(progress >= 0);
      repaint();
    }
  }

  //----------------------------------------------------------------------------
  public void setProgressNone()
  {
    setProgress(-1);
  }
}
