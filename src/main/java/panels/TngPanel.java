package panels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import kasa.WindowDialog;

import swing.TngValidationError;
import swing.component.TngButton;

/**
 * Base of the panels that kasa.WindowDialog shows. The dialog calls the hooks of every TngPanel it
 * holds (nested ones too): doBeforeShow before it opens (false keeps it closed), doAfterShow once
 * shown, doValidate and doSave on OK (false or an error keeps it open), doCancel on cancel, and
 * dispose after it has closed. The dlg* methods let a panel act through its dialog.
 */
public class TngPanel extends JPanel
{
	private String title;

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * The dialog title; may be null.
	 */
	public String getTitle()
	{
		return title;
	}

	// --- hooks ---------------------------------------------------------------

	public boolean doBeforeShow()
	{
		return true;
	}

	public void doAfterShow()
	{
	}

	/**
	 * Adds the panel's input errors to errors; checked before doSave.
	 */
	public void doValidate(TngValidationError errors)
	{
	}

	/**
	 * Called on the dialog's top panel only, before validation and saving.
	 */
	public boolean doInitSaveTopPanel()
	{
		return true;
	}

	public boolean doSave() throws Exception
	{
		return true;
	}

	public boolean doCancel() throws Exception
	{
		return true;
	}

	/**
	 * Frees what the panel holds (timers and the like) after its dialog has closed.
	 */
	public void dispose()
	{
	}

	// --- size ----------------------------------------------------------------

	/**
	 * Sets the size to the preferred size, which the dialog keeps as the content size. The layout's
	 * size counts, so a placeholder preferred size set in jbInit (e.g. 10x10) does not shrink it.
	 */
	public void setOptimalSize()
	{
		setSize(getLayout() != null ? getLayout().preferredLayoutSize(this) : getPreferredSize());
	}

	/**
	 * Keeps a width set before (else the preferred one) and takes the preferred height.
	 */
	public void setOptimalHeight()
	{
		Dimension p = getPreferredSize();
		int width = getWidth() > 0 ? getWidth() : p.width;
		setSize(new Dimension(width, p.height));
	}

	// --- actions through the dialog ------------------------------------------

	private WindowDialog getWindowDialog()
	{
		Container parent = getTopLevelAncestor();
		return (parent instanceof WindowDialog) ? (WindowDialog)parent : null;
	}

	/**
	 * The same as the dialog's OK button (also when it is hidden): validate, save and close.
	 */
	public void dlgOkAction()
	{
		WindowDialog d = getWindowDialog();
		if (d != null)
			d.buttonOkAction();
	}

	/**
	 * The same as the dialog's Cancel button.
	 */
	public void dlgCancelAction()
	{
		WindowDialog d = getWindowDialog();
		if (d != null)
			d.buttonCancelAction();
	}

	/**
	 * A button of the panel that closing the dialog's window clicks.
	 */
	public void dlgCloseButton(TngButton button)
	{
		WindowDialog d = getWindowDialog();
		if (d != null)
			d.setCloseButton(button);
	}

	/**
	 * Changes the title of the shown dialog (setTitle only sets the title it opens with).
	 */
	public void dlgTitleSet(String title)
	{
		Container parent = getTopLevelAncestor();
		if (parent instanceof Dialog)
			((Dialog)parent).setTitle(title);
		else if (parent instanceof Frame)
			((Frame)parent).setTitle(title);
	}

	// --- all panels of a container ---------------------------------------------

	/**
	 * The TngPanels in container, container itself first, each before the panels it holds.
	 */
	private static List<TngPanel> findAll(Container container)
	{
		List<TngPanel> panels = new ArrayList<>();
		collect(container, panels, false);
		return panels;
	}

	/**
	 * The same panels, but each after the panels it holds.
	 */
	private static List<TngPanel> findAllInnerFirst(Container container)
	{
		List<TngPanel> panels = new ArrayList<>();
		collect(container, panels, true);
		return panels;
	}

	private static void collect(Component c, List<TngPanel> panels, boolean innerFirst)
	{
		if (!innerFirst && (c instanceof TngPanel))
			panels.add((TngPanel)c);
		if (c instanceof Container)
		{
			for (Component child : ((Container)c).getComponents())
				collect(child, panels, innerFirst);
		}
		if (innerFirst && (c instanceof TngPanel))
			panels.add((TngPanel)c);
	}

	/**
	 * doBeforeShow of every panel, in order; the first false stops and keeps the window closed.
	 * The window's panels are disposed once it has closed.
	 */
	public static boolean beforeShowAll(Window window)
	{
		window.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				window.removeWindowListener(this);
				disposeAll(window);
			}
		});
		for (TngPanel p : findAll(window))
		{
			if (!p.doBeforeShow())
				return false;
		}
		return true;
	}

	public static void afterShowAll(Container container)
	{
		for (TngPanel p : findAll(container))
			p.doAfterShow();
	}

	/**
	 * doValidate of every panel; the first error found is shown and its component gets the focus.
	 * False when there was any error.
	 */
	public static boolean validateContainerAndShow(Container container)
	{
		TngValidationError errors = new TngValidationError();
		for (TngPanel p : findAll(container))
			p.doValidate(errors);
		return errors.show();
	}

	/**
	 * doSave of every panel, the nested ones before those holding them (so a panel saves what its
	 * parts have already taken); the first false stops.
	 */
	public static boolean saveAll(Container container) throws Exception
	{
		for (TngPanel p : findAllInnerFirst(container))
		{
			if (!p.doSave())
				return false;
		}
		return true;
	}

	public static boolean cancelAll(Container container) throws Exception
	{
		for (TngPanel p : findAllInnerFirst(container))
		{
			if (!p.doCancel())
				return false;
		}
		return true;
	}

	private static void disposeAll(Container container)
	{
		for (TngPanel p : findAll(container))
		{
			try
			{
				p.dispose();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Enables or disables every component inside container (not container itself).
	 */
	public static void enableContent(Container container, boolean enabled)
	{
		for (Component c : container.getComponents())
		{
			c.setEnabled(enabled);
			if (c instanceof Container)
				enableContent((Container)c, enabled);
		}
	}
}
