/*
 * Draws a transparent bar gauge for a value from 0 to 100: a grey outline, a bar filled in
 * proportion to the value (red below 20, green from 20 up) and the value as centred text.
 * setStatus stores the number and its text together and repaints, and paintComponent only reads
 * those two fields. Any value outside 0..100 draws no bar and shows "???".
 */
package panels.status;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

import swing.TngSwing;

//==============================================================================
public class PanelStatusPercent extends JPanel
{
  private static final Font FONT = TngSwing.createFontAbsolute(Font.PLAIN, 11);
  private static final Color COLOR_STATUS_UNKNOWN = new Color(210, 210, 210);
  private static final Color COLOR_STATUS_OK = new Color( 64, 133,  55);
  private static final Color COLOR_STATUS_LOW = new Color(188,  46,  46);
  private static final String MSG_STATUS_UNKNOWN = "???";
  private static final int STATUS_LOW = 20;

  /**
   * -1 lies outside 0..100, so until setStatus receives a value in range no bar is drawn and the
   * text stays at the unknown message.
   */
  private int status = -1;
  private String statusString = MSG_STATUS_UNKNOWN;

  //----------------------------------------------------------------------------
  public PanelStatusPercent() throws Exception
  {
    jbInit();
  }

  //----------------------------------------------------------------------------
  private void jbInit() throws Exception
  {
    setOpaque(false);
  }

  //----------------------------------------------------------------------------
  @Override public void paintComponent(Graphics g)
  {
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    String asString = statusString;
    // w2 is half the text width, used to centre it; h2 is two thirds of the line height and places
    // the baseline up from the bottom edge. Both are measured with the font the Graphics holds at
    // this point.
    int
      w = getWidth()
      ,h = getHeight()
      ,w2 = g2.getFontMetrics().stringWidth(asString) / 2
      ,h2 = 2 * g2.getFontMetrics().getHeight() / 3;

    g2.setColor(COLOR_STATUS_UNKNOWN);
    g2.drawRect(0, 0, w-1, h-1);

    if (status >= 0 && status <= 100)
    {
      // The limit is exclusive: 19 draws in the low colour and 20 in the OK colour.
      g2.setColor(status < STATUS_LOW ? COLOR_STATUS_LOW : COLOR_STATUS_OK);
      // The inner width w-4 (a 2-pixel margin on each side) is split into 100 steps. For example,
      // a width of 104 gives f=1.0, so a status of 50 fills 50 pixels.
      float f = (float)(w-4) / 100;
      g2.fillRect(2, 2, (int)(f * status), h-4);
    }

    g2.setColor(COLOR_STATUS_UNKNOWN);
    g2.setFont(FONT);
    // Worked example: with w=100 and a text width of 30, w2=15, so the text starts at x = 50-15+3
    // = 38.
    g2.drawString(asString, w/2 - w2 + 3, h - h2 + 7);
  }

  //----------------------------------------------------------------------------
  public int getStatus()
  {
    return status;
  }

  //----------------------------------------------------------------------------
  public String getStatusAsString()
  {
    return statusString;
  }

  //----------------------------------------------------------------------------
  public void setStatus(int status)
  {
    // Repaint happens only on a real change. Any value outside 0..100 maps to the unknown text.
    if (this.status != status)
    {
      this.status = status;
      statusString = (status >= 0 && status <= 100) ? status+"%" : MSG_STATUS_UNKNOWN;
      repaint();
    }
  }
}
