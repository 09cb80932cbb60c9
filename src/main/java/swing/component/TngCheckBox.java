/*
 * Check box of the program that adds nothing beyond JCheckBox itself.
 */
package swing.component;

import javax.swing.JCheckBox;

/**
 * Zaskrtavacie pole programu.
 */
public class TngCheckBox extends JCheckBox
{
  public TngCheckBox()
  {
    super();
  }
}
