/*
 * Draws one image scaled to fit inside the component's insets with its aspect ratio kept; each
 * setter stores a value and repaints, and paintComponent derives size and position from the
 * current image, grow flag and alignments.
 */
package swing.component;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Obrazok zmenseny na plochu komponentu so zachovanym pomerom strán. Zvacsovat nad povodnu
 * velkost sa smie len pri grow. Zarovnanie ako pri JLabel (SwingConstants).
 */
public class TngPicture extends JComponent
{
  private Image image = null;
  private boolean grow = true;
  private int horizontalAlignment = SwingConstants.CENTER;
  private int verticalAlignment = SwingConstants.CENTER;

  public void setImage(ImageIcon icon)
  {
    image = (icon == null) ? null : icon.getImage();
    repaint();
  }

  public void setImage(File file)
  {
    setImage(file == null ? null : new ImageIcon(file.getAbsolutePath()));
  }

  public void setGrow(boolean grow)
  {
    this.grow = grow;
    repaint();
  }

  public void setHorizontalAlignment(int alignment)
  {
    horizontalAlignment = alignment;
    repaint();
  }

  public void setVerticalAlignment(int alignment)
  {
    verticalAlignment = alignment;
    repaint();
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if (image == null)
      return;
    int iw = image.getWidth(this);
    int ih = image.getHeight(this);
    // A zero or negative size means the image has no usable size yet, so nothing is drawn.
    if (iw <= 0 || ih <= 0)
      return;
    Insets in = getInsets();
    int aw = getWidth() - in.left - in.right;
    int ah = getHeight() - in.top - in.bottom;
    if (aw <= 0 || ah <= 0)
      return;
    // The smaller ratio keeps both sides inside; a 200x100 image in 100x100 space gives 0.5 and is
    // drawn 100x50.
    double scale = Math.min((double)aw / iw, (double)ah / ih);
    // Without grow a 50x50 image in 100x100 space stays 50x50 instead of doubling.
    if (!grow && scale > 1)
      scale = 1;
    int w = (int)(iw * scale);
    int h = (int)(ih * scale);
    int x = in.left + align(horizontalAlignment, aw - w, SwingConstants.LEFT, SwingConstants.RIGHT);
    int y = in.top + align(verticalAlignment, ah - h, SwingConstants.TOP, SwingConstants.BOTTOM);
    g.drawImage(image, x, y, w, h, this);
  }

  /**
   * Start gives no offset, end all free space, any other value half; 50 free pixels with CENTER
   * give 25.
   */
  private static int align(int alignment, int free, int start, int end)
  {
    if (alignment == start)
      return 0;
    if (alignment == end)
      return free;
    return free / 2;
  }
}
