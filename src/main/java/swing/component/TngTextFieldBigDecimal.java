package swing.component;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import javax.swing.SwingConstants;

/**
 * Pole pre desatinne cislo. Velkost ako v databaze: presnost (pocet vsetkych cifier) a pocet
 * desatinnych miest; znamienko '+' povoli len kladne cisla, '±' aj zaporne. Oddelovac je bodka
 * alebo ciarka. Pisany text, ktory nie je cislom tejto velkosti, sa odmietne.
 */
public class TngTextFieldBigDecimal extends TngTextField
{
  private Pattern pattern;
  private int minDecimals = 0;

  public TngTextFieldBigDecimal()
  {
    super();
    setHorizontalAlignment(SwingConstants.RIGHT);
    setFieldSize('±', 15, 4);
  }

  /** Cislo so znamienkom, napr. setFieldSize(12, 3) pre mnozstvo. */
  public void setFieldSize(int precision, int scale)
  {
    setFieldSize('±', precision, scale);
  }

  public void setFieldSize(char sign, int precision, int scale)
  {
    String regex = (sign == '+' ? "" : "-?") + "\\d{0," + Math.max(precision - scale, 0) + "}";
    if (scale > 0)
      regex += "([.,]\\d{0," + scale + "})?";
    pattern = Pattern.compile(regex);
  }

  /** Najmenej desatinnych miest pri zobrazeni hodnoty (napr. 2 pre sumy: 5.00). */
  public void setMinDecimals(int minDecimals)
  {
    this.minDecimals = minDecimals;
  }

  @Override
  protected boolean accept(String text)
  {
    return super.accept(text) && pattern.matcher(text).matches();
  }

  /** Hodnota alebo null, ak pole nie je vyplnene cislom. */
  public BigDecimal getBigDecimalOrNull()
  {
    String t = getText().trim().replace(',', '.');
    if (t.isEmpty())
      return null;
    try
    {
      return new BigDecimal(t);
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  /** Hodnota, prazdne pole je nula. */
  public BigDecimal getBigDecimal()
  {
    BigDecimal v = getBigDecimalOrNull();
    return (v == null) ? BigDecimal.ZERO : v;
  }

  /** Zobrazi hodnotu bez zbytocnych nul, aspon s minDecimals desatinnymi miestami; null vyprazdni. */
  public void setBigDecimal(BigDecimal value)
  {
    if (value == null)
    {
      setText("");
      return;
    }
    BigDecimal v = value.stripTrailingZeros();
    if (v.scale() < minDecimals)
      v = v.setScale(minDecimals);
    else if (v.scale() < 0)
      v = v.setScale(0);
    setText(v.toPlainString());
  }
}
