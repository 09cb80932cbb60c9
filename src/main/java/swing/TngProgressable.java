package swing;

/**
 * Priebeh dlhej operacie. Volania start/end sa mozu vnarat; setProgress vracia true,
 * ak si pouzivatel prial operaciu zrusit.
 */
public interface TngProgressable
{
  public void start(String operation);

  public void end();

  public void setStatus(String status);

  /** Zaporne max znamena neurcity priebeh. */
  public void setMax(int max);

  public boolean setProgress(int value);

  public void cancel();

  public boolean isCanceled();
}
