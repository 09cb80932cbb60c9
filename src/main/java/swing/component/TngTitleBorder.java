/*
 * Group outline made of an etched border with its title drawn in bold at the program's base font
 * size.
 */
package swing.component;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

import swing.TngSwing;

/**
 * Oramovanie skupiny s tucnym nadpisom.
 */
public class TngTitleBorder extends TitledBorder
{
  public TngTitleBorder(String title)
  {
    super(BorderFactory.createEtchedBorder(), title);
    setTitleFont(TngSwing.createFontRelative(java.awt.Font.BOLD, 1.0f));
  }
}
