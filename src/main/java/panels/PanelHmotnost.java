package panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.Scale;

import library.Nat;
import library.TngUtilities;

import swing.TngSwing;
import swing.component.TngLabel;

/**
 * Panel pre zistenie hmotnosti pod vahou.
 * Pocas citania hmotnosti threadom sa hmotnost zobrazuje aj na pokladnicnom displeji.
 */
public class PanelHmotnost extends TngPanel
{

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelWeight = new TngLabel();

  /** Priznak preberania - pre synchronizaciu threadov */
  private volatile boolean doReading = false;

  /** Aktualne preberany scale objekt. */
  private Scale actualScale;
  /** Pozastavena aktualna hmotnost. */
  private BigDecimal actualWeight;
  /** Objekt pre synchronizaciu threadov. */
  private Object lock = new Object();
  /** Thread citajuci data zo vahy. */
  private Thread weightThread;

  /** Vytvorenie panelu. */
  public PanelHmotnost()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception
  {
    setSize(new Dimension(400, 44));
    this.setLayout(gridBagLayout1);
    setTitle(Nat.x("Váženie"));
    jLabelWeight.changeFontRelative(1, 7.0f);
    jLabelWeight.setHorizontalAlignment(SwingConstants.CENTER);
    jLabelWeight.setText(Nat.nox("-------- kg"));
    add(jLabelWeight, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 20, 0, 20), 0, 0));

    setOptimalSize();
  }

  /** Vrati udaj o hmotnosti tovaru. */
  public BigDecimal getHmotnost()
  {
    // v doSave je doReading=false, pravidelny update wightThread sa neuskutocni
    return actualWeight;
  }

  /** Kontrola udajov. Funkcia nastavi posledne udaje zo zariadenia a tie su platne. */
  public boolean doSave() throws Exception
  {
    synchronized (lock)
    {
      // No reading has been stored by the thread yet, so saving fails without a message.
      if (actualScale == null)
        return false;
      if (actualScale.isOverweight())
      {
        TngSwing.msgWarning(Nat.x("Váha je preťažená"));
        return false;
      }
      else if (actualScale.isUnderweight())
      {
        TngSwing.msgWarning(Nat.x("Na váhe nie je minimálne požadovaná hmotnosť"));
        return false;
      }
      else if (actualScale.isUnstable())
      {
        TngSwing.msgWarning(Nat.x("Váha nie je stabilizovaná"));
        return false;
      }
      else if (actualScale.getWeight() == null)
        return false;
      else if (actualScale.getWeight().signum() <= 0)
      {
        if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte použiť nulovú, resp. zápornú hmotnosť?")))
          return false;
      }

      // The weight is taken and the flag cleared under the same lock, so the thread cannot replace
      // actualScale afterwards. getHmotnost then returns exactly the validated weight.
      actualWeight = actualScale.getWeight();
      doReading = false;
      return true;
    }
  }

  /** Uvolni objekt PanelHmotnost. */
  public void dispose()
  {
    // Requires a prior startReading. Clearing the flag first lets the loop end. The join then
    // waits at most for the current read and one sleep before the panel is disposed.
    doReading = false;
    try { weightThread.join(); }
    catch (InterruptedException e) { TngSwing.exceptionShow(e); }
    weightThread = null;
    super.dispose();
  }

  /** Nastartuje thread s nacitavanim vahy. Thread sa ukonci vynulovanim
   *  priznaku doReading.
   */
  public void startReading()
  {
    doReading = true;
    weightThread = new Thread(() -> readWeight());
    weightThread.start();
  }

  private static final Color STATUS_STABLE = new Color(25, 47, 72);
  private static final Color STATUS_UNSTABLE = new Color(181, 45, 45);


  /** Funkcia threadu pre zobrazenie hmotnosti. Ak pri citani nastane chyba,
   *  citanie sa neukonci, ale sa opakuje. Hmotnost sa zobrazi aj na
   *  pokladnicnom displeji.
   */
  private void readWeight()
  {
    while (doReading)
    {
      try
      {
        // The device read happens outside the lock, so doSave is not blocked while the scale
        // answers.
        Scale scale = KasaShare.scaleCasEd.readWeight();
        synchronized (lock)
        {
          // doSave may have stopped reading during the device read. This sample is then dropped,
          // so the saved state stays.
          if (!doReading)
            break;

          actualScale = scale;

          String msg = "";
          Color color = Color.BLACK;
          BigDecimal weight = actualScale.getWeight();

          if (weight == null)
          {
            msg = "---";
          }
          else
          {
            msg = TngUtilities.numberToString(actualScale.getWeight(), 3);
            // A state that is neither stable nor unstable keeps black.
            if (actualScale.isStable())
              color = STATUS_STABLE;
            else if (actualScale.isUnstable())
              color = STATUS_UNSTABLE;
          }
          final String text = msg + " kg";
          final Color fg = color;
          SwingUtilities.invokeLater(() -> {
            jLabelWeight.setText(text);
            jLabelWeight.setForeground(fg);
          });
          FiskalUtilities.displayLines(Nat.x("Váženie"), null, null, msg);
        }
        // Polls twice a second. After an error the retry waits one second.
        doSleep(500);
      }
      catch (Throwable e)
      {
        // An error after reading was stopped ends the loop without a message. While reading, the
        // error is shown and the read is retried.
        if (doReading)
        {
          TngSwing.exceptionShow(new Exception(Nat.x("Chyba pri vážení tovaru"), e));
          doSleep(1000);
        }
        else
          break;
      }
    }
  }

  private void doSleep(long time)
  {
    try { Thread.sleep(time); }
    catch (InterruptedException e) { TngSwing.exceptionShow(e); }
  }
}
