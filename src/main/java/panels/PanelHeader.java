package panels;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * The dark band at the top of the main window holding the logo, the info row and the menu.
 */
@SuppressWarnings("serial")
public class PanelHeader extends JPanel {

  private static final Color COLOR_TOP = new Color(62, 74, 86);
  private static final Color COLOR_BOTTOM = new Color(30, 38, 46);

  public PanelHeader() {
    setOpaque(true);
  }

  @Override
  protected void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    g2.setPaint(new GradientPaint(0, 0, COLOR_TOP, 0, getHeight(), COLOR_BOTTOM));
    g2.fillRect(0, 0, getWidth(), getHeight());
  }
}
