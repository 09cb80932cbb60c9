/*
 * Countdown message dialog. runModalAsk and runModalInfo build a panel, set its text and seconds,
 * and run it modally while WindowWorker.actives is raised. The counter is restored in finally,
 * even on error. Once shown, a one-second Swing timer decrements seconds, refreshes the label and
 * fires the OK action when it reaches zero, so the dialog confirms itself if left alone; dispose
 * stops the timer.
 */
package panels;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Timer;

import kasa.WindowDialog;
import kasa.WindowWorker;

import library.Nat;
import library.TngUtilities;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngScrollPane;
import swing.component.TngTextArea;

public class PanelMsgDelay extends TngPanel {

  private PanelMsgDelay() throws Exception {
    jbInit();
  }
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngScrollPane jScrollPaneText = new TngScrollPane();
  private TngTextArea jText = new TngTextArea();
  private TngLabel jTime = new TngLabel();

  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    this.setSize(new Dimension(585, 114));
    this.setPreferredSize(new Dimension(10, 10));
    this.setMinimumSize(new Dimension(10, 10));
    jScrollPaneText.getViewport().add(jText, null);
    this.add(jScrollPaneText, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    this.add(jTime, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
    jText.setReadOnly(true);
    jText.setWrapStyleWord(true);
    jText.setLineWrap(true);
    jTime.setText(Nat.nox("time"));
  }
  /**
   * The timer is created without a listener; doBeforeShow attaches the tick handler, so counting
   * starts only when the dialog is about to show.
   */
  private Timer timer = new Timer(1000, null);
  private int seconds;

  private void showTime() {
    jTime.setText(Nat.x("Počet sekúnd do spustenia: %1", seconds));
  }

  // counts down once per second and confirms the dialog when time runs out
  private void timerTick() {
    seconds--;
    showTime();
    if (seconds <= 0) {
      dlgOkAction();
    }
  }

  public void setData(String text, int seconds) {
    // The count is clamped to at least 1, e.g. 0 or -5 becomes 1, so the first tick one second
    // after showing already confirms.
    this.seconds = (seconds < 1) ? 1 : seconds;
    TngSwing.setTextAreaWrapped(text, jText, jScrollPaneText, 800, 400);
    showTime();
    setOptimalSize();
  }

  public boolean doBeforeShow() {
    showTime();
    timer.addActionListener(e -> timerTick());
    timer.start();
    return true;
  }

  public void dispose() {
    if (timer != null) {
      timer.stop();
    }
    // Nulling the field after stopping lets the null check above make a repeated dispose harmless.
    timer = null;
    super.dispose();
  }

  public static boolean runModalAsk(String title, String msg, int seconds) {
    try {
      WindowWorker.actives++;
      PanelMsgDelay p = new PanelMsgDelay();
      p.setTitle(title);
      p.setData(msg, seconds);
      // Returns the dialog result, true after confirmation by the user or by the countdown. An
      // exception is shown and then falls through to false.
      return WindowDialog.runModal(p, 3);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    finally {
      WindowWorker.actives--;
    }
    return false;
  }

  public static void runModalInfo(String msg, int seconds) {
    try {
      WindowWorker.actives++;
      PanelMsgDelay p = new PanelMsgDelay();
      p.setTitle(TngUtilities.applicationTitle);
      p.setData(msg, seconds);
      // The dialog result is ignored; this variant only informs.
      WindowDialog.runModal(p, WindowDialog.FLAG_NEXT);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    finally {
      WindowWorker.actives--;
    }
  }
}
