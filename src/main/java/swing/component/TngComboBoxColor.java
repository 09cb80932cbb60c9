/*
 * Offers a choice of color: the list starts with null for no color and nine fixed colors, a
 * renderer shows each entry as RGB text beside a swatch, and setColor or editUserColor append a
 * color not yet listed and then select it.
 */
package swing.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JList;

import library.Nat;

/**
 * Vyber farby: bez farby (null), zakladne farby a farba zvolena pouzivatelom (editUserColor).
 */
public class TngComboBoxColor extends TngComboBox<Color>
{
  /**
   * Index 0 holds null, which the renderer shows as no color, setColor(null) selects and the
   * constructor selects first.
   */
  private static final Color[] COLORS = {
    null,
    new Color(255, 255, 255), new Color(192, 192, 192), new Color(255, 128, 128), new Color(255, 200, 120),
    new Color(255, 255, 128), new Color(128, 255, 128), new Color(128, 255, 255), new Color(128, 160, 255),
    new Color(255, 128, 255)
  };

  /**
   * The same instance is passed to setModel, so setColor can look up and append colors on it
   * directly.
   */
  private final DefaultComboBoxModel<Color> model = new DefaultComboBoxModel<>();

  public TngComboBoxColor()
  {
    super();
    for (Color c : COLORS)
      model.addElement(c);
    setModel(model);
    setRenderer(new DefaultListCellRenderer()
    {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        // The super call applies selection colors; text and icon are then replaced for the value.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        final Color c = (Color)value;
        if (c == null)
        {
          setText(Nat.x("Bez farby"));
          setIcon(null);
        }
        else
        {
          // For example a color of 255, 128, 128 shows as "RGB 255, 128, 128" beside its swatch.
          setText("RGB " + c.getRed() + ", " + c.getGreen() + ", " + c.getBlue());
          setIcon(new Icon()
          {
            public void paintIcon(Component cmp, Graphics g, int x, int y)
            {
              g.setColor(c);
              g.fillRect(x, y, 40, 14);
              g.setColor(Color.DARK_GRAY);
              g.drawRect(x, y, 40, 14);
            }
            // drawRect with width 40 covers 41 pixels, one more than the fill, so the icon reports
            // 41 by 15.
            public int getIconWidth()
            {
              return 41;
            }
            public int getIconHeight()
            {
              return 15;
            }
          });
        }
        return this;
      }
    });
    setSelectedIndex(0);
  }

  public Color getColor()
  {
    return (Color)getSelectedItem();
  }

  /** Zvoli farbu; farba mimo zoznamu sa do neho prida. */
  public void setColor(Color color)
  {
    // The lookup uses Color equals, so an equal color already listed is reused and not added
    // twice.
    if (color != null && model.getIndexOf(color) < 0)
      model.addElement(color);
    if (color == null)
      setSelectedIndex(0);
    else
      setSelectedItem(color);
  }

  /** Otvori vyber lubovolnej farby; zrusenie necha povodnu farbu. */
  public void editUserColor()
  {
    // showDialog returns null on cancel, so the current color stays selected.
    Color c = JColorChooser.showDialog(this, Nat.x("Farba"), getColor());
    if (c != null)
      setColor(c);
  }
}
