package swing.component;

/**
 * Textove pole, ktore pisany text prevadza na velke pismena (kody).
 */
public class TngTextFieldUpperCase extends TngTextField
{
  public TngTextFieldUpperCase()
  {
    super();
  }

  public TngTextFieldUpperCase(int maxLength)
  {
    super(maxLength);
  }

  @Override
  protected String convert(String text)
  {
    return text.toUpperCase();
  }
}
