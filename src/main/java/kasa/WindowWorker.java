/*
 * Runs a task on a SwingWorker thread and blocks the caller until it ends, while an undecorated
 * modal dialog shows the operation name, a status line and a progress bar. executeInternal makes
 * the dialog visible, which blocks. The task starts from componentShown, and Worker.done disposes
 * the dialog, which releases the caller; the caller then gets any exception the task threw. The
 * dialog itself is the TngProgressable handed to progress tasks, and it posts every GUI change to
 * the event thread with invokeLater.
 */
package kasa;

import devices.ReadersListener;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;

import library.Nat;
import library.TngActivity;

import swing.TngProgressable;
import swing.TngSwing;
import swing.TngWaitCursor;
import swing.component.TngLabel;
import swing.component.TngProgressBar;

public class WindowWorker extends JDialog implements TngProgressable, ReadersListener
{
  private TngLabel jTextOperation = new TngLabel();

  private TngLabel jTextStatus = new TngLabel();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngProgressBar jProgressBar = new TngProgressBar();
  private JPanel jContent = new JPanel();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  /**
   * Number of running operations; it is raised before the dialog opens and lowered in finally even
   * when the task fails.
   */
  public static int actives = 0;
  private Worker worker;

  public static boolean isAnyActive()
  {
    return actives > 0;
  }

  /**
   * Shows the error and returns false instead of throwing; the execute variants pass the exception
   * to the caller.
   */
  public static boolean executeSafe(String operation, Task taskNoProgress)
  {
    try
    {
      WindowWorker.executeInternal(operation, taskNoProgress, null);
      return true;
    }
    catch (Throwable e)
    {
      TngSwing.exceptionShow(e);
      return false;
    }
  }

  public static boolean executeSafe(String operation, TaskProgressable taskProgress)
  {
    try
    {
      WindowWorker.executeInternal(operation, null, taskProgress);
      return true;
    }
    catch (Throwable e)
    {
      TngSwing.exceptionShow(e);
      return false;
    }
  }

  public static void execute(String operation, Task taskNoProgress) throws Exception
  {
    WindowWorker.executeInternal(operation, taskNoProgress, null);
  }

  public static void execute(String operation, TaskProgressable taskProgress) throws Exception
  {
    WindowWorker.executeInternal(operation, null, taskProgress);
  }

  private static void executeInternal(String operation, Task taskNoProgress, TaskProgressable taskProgress) throws Exception
  {
    try
    {
      TngActivity.reset();
      actives++;
      WindowWorker dialog = new WindowWorker();
      dialog.setOperation(operation);
      dialog.worker = new Worker(dialog, taskNoProgress, taskProgress);
      dialog.setVisible(true);

      // Exceptions are rethrown unchanged; other throwables, such as errors, are wrapped in an
      // Exception that names the operation.
      Throwable e = dialog.worker.getException();
      if (e != null)
      {
        if (e instanceof Exception)
          throw (Exception)e;
        else
          throw new Exception(Nat.x("Chyba pri vykonávaní operácie %1", operation), e);
      }
    }
    finally
    {
      actives--;
      TngActivity.reset();
    }
  }

  private WindowWorker() throws Exception
  {
    super(TngSwing.mainWindow);
    jbInit();
  }

  private void jbInit() throws Exception
  {
    this.getContentPane().setLayout(gridBagLayout1);
    this.setSize(new Dimension(500, 94));
    this.setModal(true);
    this.setUndecorated(true);
    this.addComponentListener(new java.awt.event.ComponentAdapter()
    {
      public void componentShown(ComponentEvent e)
      {
        this_componentShown();
      }
    });

    jTextOperation.setText("?");
    jTextOperation.setHorizontalAlignment(SwingConstants.CENTER);
    jTextOperation.changeFontRelative(Font.BOLD, 1.4f); // tmavo a trocha vacsie pismo

    jTextStatus.setText(" ");
    jTextStatus.setHorizontalAlignment(SwingConstants.CENTER);

    jContent.setLayout(gridBagLayout2);
    jContent.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
    jContent.add(jTextOperation,    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 8), 0, 0));
    jContent.add(jTextStatus,       new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 8), 0, 0));
    jContent.add(jProgressBar,         new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 2, 8), 0, 0));

    getContentPane().add(jContent, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    jProgressBar.setIndeterminate(true);
    jProgressBar.setStringPainted(false); // na zaciatku ziadne %
    TngSwing.windowCenter(this);
  }

  /**
   * Starting the worker here means the task never runs before the dialog is on screen, so the
   * dispose in done always comes after the show.
   */
  private void this_componentShown()
  {
    // tu potrebuje mat okno aj rozmer od progress baru, lebo sa nastavuje az tu
    jProgressBar.setPreferredSize(jProgressBar.getSize());
    // okno musi byt inicializovane aby TngWaitCursor mohol nastavit okno
    TngWaitCursor.setOn(); // zapne wait kurzor
    worker.execute();
  }

  private void setOperation(String operation)
  {
    jTextOperation.setText(operation);
  }

  /**
   * A status equal to the operation text is dropped so the same words do not appear twice;
   * start("Export") during operation "Export" leaves the status line blank.
   */
  private void progressStart(String status)
  {
    if (jTextOperation.getText().equals(status))
      status = null; // nech nerobi stale dookola to iste

    setProgressStatus(status);
    progressIndeterminate();
  }

  private void setProgressStatus(String status)
  {
    jTextStatus.setText((status == null) || (status.length() == 0) ? " " : status); // aspon " " inak vypadne riadok
  }

  private void progressSetPercent(int percent)
  {
    jProgressBar.setValue(percent);
  }

  /**
   * A maximum of 0 with no percent text marks the bar as running with no known end.
   */
  private void progressIndeterminate()
  {
    jProgressBar.setValue(0);
    jProgressBar.setMaximum(0);
    jProgressBar.setIndeterminate(true);
    jProgressBar.setStringPainted(false);
  }

  private void progressDeterminate()
  {
    jProgressBar.setValue(0);
    jProgressBar.setMaximum(100);
    jProgressBar.setIndeterminate(false);
    jProgressBar.setStringPainted(true);
  }

  @Override
  public void codeReaded(Object device, String code, int type)
  {
    // v tomto okne nehlasi ziadny kod
  }

  @FunctionalInterface
  public interface Task
  {
    public void run() throws Exception;
  }

  @FunctionalInterface
  public interface TaskProgressable
  {
    public void run(TngProgressable progress) throws Exception;
  }

  /**
   * The task's exception is stored rather than left inside the SwingWorker, so executeInternal can
   * rethrow it after the modal dialog returns. done runs on the event thread once doInBackground
   * ends, whether or not the task failed.
   */
  private static class Worker extends SwingWorker<Void, Void>
  {
    private Task taskNoProgress;
    private TaskProgressable taskProgress;

    private Throwable exception;

    public Throwable getException()
    {
      return exception;
    }
    private WindowWorker window;

    private Worker(WindowWorker window, Task taskNoProgress, TaskProgressable taskProgress)
    {
      this.window = window;
      this.taskNoProgress = taskNoProgress;
      this.taskProgress = taskProgress;
    }

    @Override
    protected Void doInBackground()
    {
      exception = null;
      try
      {
        // One task is expected. The one without progress is used when it is set; otherwise the
        // dialog is passed as the progress sink.
        if (taskNoProgress != null)
          taskNoProgress.run();
        else
          taskProgress.run(window);
      }
      catch (Throwable e)
      {
        exception = e; // odovzda sa volajucemu po zatvoreni okna
      }
      return null;
    }

    @Override
    protected void done()
    {
      TngWaitCursor.setOff();
      window.dispose();
    }
  }

  // TngProgressable ===========================================================
  private int level = 0;
  private int max = 0;
  private int lastPercent = 0;

  /**
   * level counts nested start calls. Only the outermost start resets the percent and shows its
   * text, and setMax and setProgress act only at level 1, so a sub-operation's own progress does
   * not move the bar.
   */
  @Override
  public void start(String operation)
  {
    if (++level > 1)
      return; // vnoreny call

    lastPercent = 0;
    SwingUtilities.invokeLater(() -> this.progressStart(operation));
  }

  @Override
  public void end()
  {
    if (level > 0)
      level--; // aj ked neprislo na zaciatok
  }

  @Override
  public void setStatus(String status)
  {
    // Status updates do not check the level, so nested operations can still change the status
    // line.
    SwingUtilities.invokeLater(() -> this.setProgressStatus(status));
  }

  @Override
  public void setMax(int max)
  {
    if (level != 1)
      return; // vnoreny call

    lastPercent = 0;
    this.max = max;
    // A negative maximum makes the bar indeterminate; zero or more gives a 0 to 100 percent bar.
    if (max < 0)
      SwingUtilities.invokeLater(() -> this.progressIndeterminate());
    else
      SwingUtilities.invokeLater(() -> this.progressDeterminate());
  }

  @Override
  public boolean setProgress(int value)
  {
    if (level != 1)
      return false; // vnoreny call

    // The percent is value scaled to max and truncated: max 200 and value 50 give (100 / 200) * 50
    // = 25. A value at or above max gives 100, and a value at or below 0 gives 0. The GUI is
    // updated only when the percent changes, and the result is always false.
    int percent = 0;
    if (value >= max)
      percent = 100;
    else if (value > 0)
      percent = (int)((100F / max) * value);

    if (percent != lastPercent) // refresh GUI len ak sa zmenilo %
    {
      lastPercent = percent;
      SwingUtilities.invokeLater(() -> this.progressSetPercent(lastPercent));
    }
    return false; // canceling nie je
  }

  @Override
  public void cancel()
  {
    // nemam
  }

  @Override
  public boolean isCanceled()
  {
    return false; // tot nemam
  }
}
