package swing;

/**
 * Chyba s textom pre pouzivatela: TngSwing.exceptionShow ju zobrazi len ako upozornenie,
 * bez podrobnosti a bez zapisu do logu.
 */
public class TngMsgException extends Exception
{
  public TngMsgException(String message)
  {
    super(message);
  }
}
