/*
 * Runs a caller-supplied task on a background thread while a modal, undecorated dialog lists the
 * text the task reports, and blocks the caller until the task ends. execute builds the dialog,
 * attaches a Worker and calls setVisible, which blocks because the dialog is modal. The dialog's
 * shown event turns on the wait cursor and starts the worker. Text the task writes through its
 * Consolable is published and then appended on the event thread. When the task ends, done disposes
 * the dialog, setVisible returns, and a failure caught in the background is rethrown to the
 * caller.
 */
package kasa;

import devices.Consolable;
import devices.ReadersListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;

import library.Nat;
import library.TngActivity;
import library.TngUtilities;

import swing.TngSwing;
import swing.TngWaitCursor;
import swing.component.TngLabel;
import swing.component.TngList;
import swing.component.TngScrollPane;

public class WindowWorkerConsole extends JDialog implements ReadersListener
{
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jOperation = new TngLabel();
    private JPanel jContent = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private TngScrollPane jScrollPane1 = new TngScrollPane();
    private TngList jLines = new TngList();
    private DefaultListModel linesModel = new DefaultListModel();
    
    private Worker worker;

    /**
     * The WindowWorker.actives counter is raised for the whole run and lowered in finally, so it
     * is restored even when the task fails or the dialog cannot be built.
     */
    public static void execute(String operation, TaskConsolable task) throws Exception
    {
	try
	{
	    TngActivity.reset();
	    
	    WindowWorker.actives++; 
	    
	    WindowWorkerConsole p = new WindowWorkerConsole();
	    p.setOperation(operation);
	    
	    // The worker must be attached before setVisible, because the shown event calls
	    // worker.execute.
	    p.worker = new Worker(p, task);

	    // Returns only after done has disposed the dialog, so by then the task has finished and
	    // any exception is recorded.
	    p.setVisible(true);
	    
	    Throwable e = p.worker.getException();
	    
	    if (e != null)
	    {
		// Exceptions pass through unchanged; other throwables, such as errors, are wrapped with
		// the operation name in the message.
		if (e instanceof Exception) throw (Exception) e;

		throw new Exception(Nat.x("Chyba pri vykonávaní operácie %1", operation), e);
	    }
	}
	finally
	{
	    WindowWorker.actives--; 

	    TngActivity.reset();
	}
    }
    
    private WindowWorkerConsole() throws Exception
    {
	super(TngSwing.mainWindow);

	jbInit();
    }

    private void jbInit() throws Exception
    {
	this.getContentPane().setLayout(gridBagLayout1);
	this.setSize(new Dimension(462, 301));
	this.setModal(true);
	this.setUndecorated(true);
	this.addComponentListener(new ComponentAdapter()
	{
	    @Override
	    public void componentShown(ComponentEvent e)
	    {
		this_componentShown();
	    }
	});
	jOperation.setText("?");
	jOperation.setHorizontalAlignment(SwingConstants.CENTER);
	jOperation.changeFontRelative(1, 1.4f);
	jScrollPane1.getViewport().add(jLines, null);
	jContent.setLayout(gridBagLayout2);
	jContent.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
	jContent.add(jOperation, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 0, 8), 0, 0));
	jContent.add(jScrollPane1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 8, 8, 8), 0, 0));
	this.getContentPane().add(jContent, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	jLines.setModel(linesModel);

	// Replaces the fixed 462x301 size when a main window exists.
	setPositionAndSize();
    }

    /**
     * Places the dialog 20 pixels right of and below the main window's corner and makes it 40
     * pixels shorter than that window, keeping its width. For a main window at (100, 50) that is
     * 800 high, the dialog lands at (120, 70) and is 760 high. Without a main window the defaults
     * stay.
     */
    private void setPositionAndSize()
    {
	if (TngSwing.mainWindow == null) return;

	Point p = TngSwing.mainWindow.getLocation();

	setLocation(p.x + 20, p.y + 20);

	setSize(getWidth(), TngSwing.mainWindow.getHeight() - 40);
    }

    /**
     * The task is started only once the modal dialog is on screen, so done always has a displayed
     * dialog to dispose.
     */
    private void this_componentShown()
    {
	TngWaitCursor.setOn();

	worker.execute();
    }

    private void setOperation(String operation)
    {
	jOperation.setText(operation);
    }

    /**
     * Called on the event thread from process. A text with newlines becomes several entries, each
     * trimmed and dropped if blank, so "a\n\n b " adds "a" and "b". The last entry is then
     * selected and scrolled into view, which keeps the newest output visible.
     */
    private void addTextToListbox(String text)
    {
	if (text.indexOf('\n') < 0)
	{
	    addLine(text);
	}
	else
	{
	    String[] lines = TngUtilities.strTokenizeOrNull(text, '\n');

	    for (int i = 0 ; i < lines.length ; i++)
	    {
		addLine(lines[i]);
	    }
	}

	int r = linesModel.getSize() - 1;
	
	jLines.setSelectedIndex(r);
	jLines.ensureIndexIsVisible(r);
    }
    
    private void addLine(String line)
    {
	line = line.trim();
	
	if (line.length() > 0)
	{
	    linesModel.addElement(line);
	}
    }

    /**
     * The empty body means a code delivered through this callback has no effect.
     */
    @Override
    public void codeReaded(Object device, String code, int type)
    {
    }
 
    /**
     * The task reports progress by calling addText on the console it receives, and execute
     * rethrows anything it throws.
     */
    @FunctionalInterface
    public interface TaskConsolable
    {
        public void run(Consolable console) throws Exception;
    }

    /**
     * Serves as the Consolable handed to the task, so text moves from the background thread
     * through publish to process on the event thread.
     */
    private static class Worker extends SwingWorker<Void, String> implements Consolable
    {
	private TaskConsolable task;
	
	/**
	 * Written on the background thread, and read by execute only after done has disposed the
	 * dialog.
	 */
	private Throwable exception;
	private WindowWorkerConsole window;
	
        public Throwable getException()
        {
            return exception;
        }

        private Worker(WindowWorkerConsole window, TaskConsolable task)
        {
            this.window = window;
            this.task = task;
        }
	
        @Override
        protected Void doInBackground()
        {
	    // Catching Throwable keeps every failure inside doInBackground, where it is stored for
	    // execute to rethrow.
	    exception = null;
	    
	    try
	    {
		task.run(this);
	    }
            catch (Throwable e)
            {
                exception = e;
            }
            
            return null;
        }

        @Override
        protected void done()
        {
	    // Disposing the dialog ends the blocking setVisible call in execute.
	    TngWaitCursor.setOff();

	    this.window.dispose();
        }
	
	@Override 
	protected void process(List<String> chunks)
	{
	    for (int i = 0 ; i < chunks.size() ; i++)
	    {
		window.addTextToListbox(chunks.get(i));
	    }
	}

	@Override
	public void addText(String text)
	{
	    // Null texts are skipped, and several published texts may reach process in one call.
	    if (text != null) publish(text);
	}

    }
}
