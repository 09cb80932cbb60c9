package swing.component;

import java.util.regex.Pattern;

import javax.swing.SwingConstants;

/**
 * Pole pre cele cislo s najvacsim poctom cifier, znamienkom ('+' len kladne, '±' aj zaporne) a
 * rozsahom. Pisany text mimo tychto pravidiel sa odmietne.
 */
public class TngTextFieldInteger extends TngTextField
{
  private Pattern pattern = Pattern.compile("-?\\d{0,9}");
  private int minValue = Integer.MIN_VALUE;
  private int maxValue = Integer.MAX_VALUE;

  public TngTextFieldInteger()
  {
    super();
    setHorizontalAlignment(SwingConstants.RIGHT);
  }

  public void setFieldSize(char sign, int digits)
  {
    pattern = Pattern.compile((sign == '+' ? "" : "-?") + "\\d{0," + Math.min(digits, 9) + "}");
  }

  public void setMinValue(int minValue)
  {
    this.minValue = minValue;
  }

  public void setMaxValue(int maxValue)
  {
    this.maxValue = maxValue;
  }

  /**
   * Pri pisani sa odmietne hodnota nad maximom a zaporna hodnota pod minimom (kladna hodnota pod
   * minimom moze byt len zaciatkom cisla).
   */
  @Override
  protected boolean accept(String text)
  {
    if (!super.accept(text) || !pattern.matcher(text).matches())
      return false;
    if (text.startsWith("-") && minValue >= 0)
      return false;
    if (text.isEmpty() || text.equals("-"))
      return true;
    long v = Long.parseLong(text);
    return (v <= maxValue) && ((v >= minValue) || (v >= 0));
  }

  /** Hodnota, prazdne pole je nula. */
  public int getInteger()
  {
    try
    {
      return Integer.parseInt(getText().trim());
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  public void setInteger(int value)
  {
    setText(String.valueOf(value));
  }
}
