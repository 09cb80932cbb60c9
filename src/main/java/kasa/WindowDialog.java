/*
 * Wraps any content component in a modal dialog whose OK, Cancel, Next and custom buttons are
 * picked by OR-ing FLAG_ bits, for example FLAG_OK | FLAG_CANCEL. runModal moves onto the Swing
 * event thread if needed. runModalUnsafeThread then builds the dialog, may open a touch keyboard
 * that shrinks the free area, sizes and places the dialog, and calls showModal, which blocks until
 * a button handler disposes it. Handlers run the TngPanel init, validate and save or cancel steps
 * and close only when each step returns true. A static count of open dialogs decides when the main
 * window's glass pane is toggled.
 */
package kasa;

import design.Design;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import library.Nat;
import library.TngActivity;

import panels.PanelKeyboard;
import panels.TngPanel;

import swing.Icons;
import swing.TngSwing;
import swing.TngTouchable;
import swing.TngWaitCursor;
import swing.component.TngButton;
import swing.component.TngButtonCancel;
import swing.component.TngButtonNext;
import swing.component.TngButtonOk;

public class WindowDialog extends JDialog
{
  /**
   * Each button flag shows its button. FLAG_KEYBOARD requests the touch keyboard, the resize flags
   * stretch the dialog to the full free width or height, and FLAG_EXCEPTION prints errors as a
   * stack trace instead of showing the error dialog.
   */
  public static final int FLAG_NONE      =   0;
  public static final int FLAG_OK        =   1;
  public static final int FLAG_CANCEL    =   2;
  public static final int FLAG_NEXT      =   4;
  public static final int FLAG_CUSTOM    =   8;
  public static final int FLAG_KEYBOARD  =  16;
  public static final int FLAG_RESIZE_X  =  32;
  public static final int FLAG_RESIZE_Y  =  64;
  public static final int FLAG_EXCEPTION = 128;

  public static final int ACTION_SAVE    =   1;
  public static final int ACTION_CUSTOM  =   2;

  private int flag = FLAG_NONE;
  /**
   * Result of showModal; it is reset to false on each show and set true only by a successful OK or
   * by setSaved.
   */
  private boolean saved = false;

  private boolean keyboardShowing = false;
  private JPanel mainPanel = new JPanel();
  private JPanel bottomPanel = new JPanel();
  private Component jContent = new JButton();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  public TngButtonOk jOk = new TngButtonOk();
  public TngButtonCancel jCancel = new TngButtonCancel();
  public TngButtonNext jNext = new TngButtonNext();
  public TngButton jCustom = new TngButton();
  /**
   * Optional button that is clicked when the user closes the window; while it is null, Cancel or
   * Next handles the close.
   */
  public TngButton jCloseButton = null;
  private GridBagLayout gridBagLayout3 = new GridBagLayout();
  private JSeparator jSeparator1 = new JSeparator();

  public static boolean runModal(Component content, int flag)
  {
    return WindowDialog.runModal(content, flag, 0, 0, null);
  }

  /**
   * A width or height below 1 keeps the packed size, and a null contextFor centers the dialog in
   * the free area instead of placing it next to that component.
   */
  public static boolean runModal(Component content, int flag, int width, int height, Component contextFor)
  {
    if (SwingUtilities.isEventDispatchThread())
      return WindowDialog.runModalUnsafeThread(content, flag, width, height, contextFor);

    try
    {
      // A lambda cannot assign a local variable, so the result comes back from the event thread
      // through this holder; invokeAndWait blocks until the dialog has closed.
      AtomicBoolean ret = new AtomicBoolean();
      SwingUtilities.invokeAndWait(() -> ret.set(WindowDialog.runModalUnsafeThread(content, flag, width, height, contextFor)));
      return ret.get();
    }
    catch (Throwable e)
    { 
      // runModalUnsafeThread already catches its own errors, so this mostly handles failures of
      // the hand-off itself, such as the waiting thread being interrupted.
      if ((flag & FLAG_EXCEPTION) != 0)
        e.printStackTrace();
      else
        TngSwing.exceptionShow(e);
      return false;
    }
  }

  /**
   * Must run on the event thread. Any failure while building or showing the dialog is reported and
   * returns false, the same as a dialog closed without saving.
   */
  public static boolean runModalUnsafeThread(Component content, int flag, int width, int height, Component contextFor)
  {
    try
    {
      WindowDialog dialog = new WindowDialog(TngSwing.mainWindow, content, null, flag);
      boolean keyboard = (flag & WindowDialog.FLAG_KEYBOARD) != 0;
      Dimension freeSize = new Dimension(Design.width, Design.height);
      dialog.setKeyboardShowing(keyboard);

      // The keyboard opens only when it was requested, the application instance exists and the
      // configuration sets touchPanel.
      if (keyboard && (Kasa.getInstance() != null) && KasaShare.config.touchPanel)
        freeSize = dialog.createKeyboard(freeSize);

      dialog.resizeContent(freeSize, width, height);
      if (contextFor == null)
        TngSwing.windowCenter(dialog, freeSize);
      else
        dialog.setLocationRelativeTo(contextFor);

      return dialog.showModal();
    }
    catch (Throwable e)
    {
      if ((flag & WindowDialog.FLAG_EXCEPTION) != 0)
        e.printStackTrace();
      else
        TngSwing.exceptionShow(e);
      return false;
    }
  }

  /**
   * Aligns the keyboard to the bottom of the main window. It goes to the right edge when at least
   * 100 px of width remain beside it, otherwise it spans the full free width from the left edge. A
   * 1024 px window with a 600 px keyboard gives w = 424; with a 950 px keyboard w = 74, so it is
   * stretched. A 768 px free height with a 300 px keyboard leaves 468 px.
   */
  private Dimension createKeyboard(Dimension freeSize)
  {
    PanelKeyboard key = new PanelKeyboard(this);

    int w = TngSwing.mainWindow.getWidth() - key.getWidth();
    if (w < 100) // aspon 100 px potreba naviac klavesnice, inak klavesnica na celu sirku
    {
      key.setSize(freeSize.width, key.getSize().height);
      w = 0;
    }
    key.setLocation(TngSwing.mainWindow.getX() + w, TngSwing.mainWindow.getY() + TngSwing.mainWindow.getHeight() - key.getHeight());
    key.setVisible(true);

    return new Dimension(freeSize.width, freeSize.height - key.getSize().height);
  }

  public void setKeyboardShowing(boolean keyboardShowing)
  {
    this.keyboardShowing = keyboardShowing;
  }

  private WindowDialog(JFrame parent, Component content, String title, int flag) throws Exception
  {
    super(parent, resolveTitle(title, content));
    jContent = content;
    this.flag = flag;
    jbInit();
  }

  public static String resolveTitle(String def, Component content)
  {
    if (def != null)
      return def;

    if (content instanceof TngPanel)
      return ((TngPanel)content).getTitle(); // moze vratit aj null

    return null;
  }

  private void jbInit() throws Exception
  {
    mainPanel.setLayout(gridBagLayout3);
    bottomPanel.setLayout(gridBagLayout1);
    // The window manager's close does nothing by itself; this_windowClosing routes it to a button
    // so the normal cancel logic runs.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setGlassPane(new Glass());
    setIconImage(Icons.getIcon("empty_image.png").getImage());
    setSize(new Dimension(612, 300));
    addComponentListener(new java.awt.event.ComponentAdapter()
    {
      public void componentShown(ComponentEvent e)
      {
        this_componentShown();
      }
    });
    jOk.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        buttonOkPressed();
      }
    });
    jCancel.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        buttonCancelPressed();
      }
    });
    jNext.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        buttonCancelPressed();
      }
    });
    jCustom.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        buttonCustomPressed();
      }
    });

    jCustom.setIcon(Icons.getIcon("button_custom.png"));
    jCustom.setText(Nat.x("Podrobnosti"));
    jCustom.setHitKey(KeyEvent.VK_F3);
    jCustom.setFocusable(true);

    bottomPanel.add(jOk,     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    bottomPanel.add(jCustom, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    bottomPanel.add(jCancel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    bottomPanel.add(jNext,   new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    
    mainPanel.add(jContent,   new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 6, 12), 0, 0));
    mainPanel.add(bottomPanel,   new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 12, 3, 10), 0, 0));
    mainPanel.add(jSeparator1, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 3, 12), 0, 0));
    add(mainPanel);
    addWindowListener(new java.awt.event.WindowAdapter()
    {
      public void windowActivated(WindowEvent e)
      {
        this_windowActivated();
      }
      public void windowDeactivated(WindowEvent e)
      {
        this_windowDeactivated(e);
      }
      public void windowClosing(WindowEvent e)
      {
        this_windowClosing();
      }
    });
    // Buttons are resolved before packing, so hidden buttons and the equal OK and Cancel sizes are
    // counted in the packed size.
    resolveButtons();
    resolveSize();
  }

  private void resolveSize()
  {
    // If the content already has a size, that size becomes its preferred size, so pack keeps it
    // instead of using the layout's own preference.
    Dimension s = jContent.getSize();
    if ( s != null && s.width > 0 && s.height > 0)
      jContent.setPreferredSize(s);
    this.pack();
  }

  private void resolveButtons()
  {
    jOk.setVisible((flag & FLAG_OK) != 0);
    jCancel.setVisible((flag & FLAG_CANCEL) != 0);
    jNext.setVisible((flag & FLAG_NEXT) != 0);
    jCustom.setVisible((flag & FLAG_CUSTOM) != 0);
    bottomPanel.setVisible(jOk.isVisible() || jCancel.isVisible() || jNext.isVisible() || jCustom.isVisible());
    jSeparator1.setVisible(jOk.isVisible() || jCancel.isVisible() || jNext.isVisible() || jCustom.isVisible());

    // nastavim rovnake rozmery tlacidiel ok a cancel
    int w = Math.max(jOk.getPreferredSize().width,  jCancel.getPreferredSize().width);
    int h = Math.max(jOk.getPreferredSize().height, jCancel.getPreferredSize().height);
    Dimension dim = new Dimension(w, h);
    jOk.setPreferredSize(dim);
    jCancel.setPreferredSize(dim);
  }

  /**
   * Values below 1 fall back to the current packed size, then each side is capped by the free
   * area, and the resize flags override with the full free size. Request 900 by 0 with free 800 by
   * 600 and a packed height of 350 gives 800 by 350; adding FLAG_RESIZE_Y gives 800 by 600.
   */
  public void resizeContent(Dimension freeSize, int width, int height)
  {
    if (width < 1)
      width = getSize().width;
    if (height < 1)
      height = getSize().height;
    if (width > freeSize.width)
      width = freeSize.width;
    if (height > freeSize.height)
      height = freeSize.height;
    if ((flag & WindowDialog.FLAG_RESIZE_X) != 0)
      width = freeSize.width;
    if ((flag & WindowDialog.FLAG_RESIZE_Y) != 0)
      height = freeSize.height;
    this.setSize(width, height);
  }

  private static int actives = 0;

  public static boolean isAnyActive()
  {
    return actives > 0;
  }

  /**
   * setVisible on a modal dialog blocks until a handler disposes it, so saved is read only after
   * the user has finished. Only the outermost dialog toggles the application's glass pane. The
   * finally block keeps the counter and the activity reset balanced even if showing fails. When
   * beforeShowAll returns false, nothing is shown and the result is false.
   */
  private boolean showModal()
  {
    try
    {
      TngActivity.reset();
      actives++;
      saved = false;
      Kasa app = Kasa.getInstance();

      if ((actives == 1) && (app != null))
        app.setGlassPaneVisible(true);

      this.setModal(true);
      if (TngPanel.beforeShowAll(this)) // ak vrati false, neotvara
        this.setVisible(true);

      if ((actives == 1) && (app != null))
        app.setGlassPaneVisible(false);
    }
    finally
    {
      actives--;
      TngActivity.reset();
    }
    return saved;
  }

  public void setSaved()
  {
    saved = true;
  }

  public boolean isSaved()
  {
    return saved;
  }

  private int saveAction = ACTION_SAVE;

  protected boolean doValidate()
  {
    return TngPanel.validateContainerAndShow(this);
  }

  /**
   * saveAction is set before saveAll, so panels being saved can ask getSaveAction which button
   * started the save.
   */
  protected boolean doSave() throws Exception // vracia priznak uspesnosti
  {
    saveAction = ACTION_SAVE;
    return TngPanel.saveAll(WindowDialog.this);
  }

  protected boolean doCancel() throws Exception
  {
    return TngPanel.cancelAll(WindowDialog.this);
  }

  protected boolean doCustom() throws Exception // vracia priznak uspesnosti
  {
    saveAction = ACTION_CUSTOM;
    return TngPanel.saveAll(WindowDialog.this);
  }

  public int getSaveAction()
  {
    return saveAction;
  }

  public void setSaveAction(int action)
  {
    saveAction = action;
  }

  public void buttonOkAction()
  {
    jOk.doClick();
  }

  public void buttonCancelAction()
  {
    jCancel.doClick();
  }

  public void buttonNextAction()
  {
    jNext.doClick();
  }

  public void buttonCustomAction()
  {
    jCustom.doClick();
  }

  /**
   * Runs doInitSaveTopPanel, then validation, then save; any step returning false keeps the dialog
   * open for correction. saved is set before dispose so that showModal returns true. An exception
   * is shown to the user and also leaves the dialog open.
   */
  protected void buttonOkPressed()
  {
    try
    {
      if (jContent instanceof TngPanel) // v top panele (a modal windows) musi byt metoda doInitSaveTopPanel
      {
        TngPanel topPanel = (TngPanel)jContent;
        if (!topPanel.doInitSaveTopPanel())
          return;
      }
      if (!doValidate())
        return;

      if (!doSave())
        return;

      saved = true;
      dispose();
    }
    catch (Throwable e)
    {
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * The dialog closes only when cancelAll returns true.
   */
  protected void buttonCancelPressed()
  {
    try
    {
      if (!doCancel())
        return;

      dispose();
    }
    catch (Throwable e)
    {
      TngSwing.exceptionShow(e);
    }
  }

  protected void buttonCustomPressed()
  {
    try
    {
      if (!doCustom())
        return;

      dispose();
    }
    catch (Throwable e)
    {
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * Focus goes to the first visible button in the order OK, Next, Cancel, custom; if none is
   * visible, focus does not change.
   */
  public void setButtonFocus()
  {
    Container focus = null;
    if (jOk.isVisible())
      focus = jOk;
    else if (jNext.isVisible())
      focus = jNext;
    else if (jCancel.isVisible())
      focus = jCancel;
    else if (jCustom.isVisible())
      focus = jCustom;

    if (focus != null)
      focus.requestFocusInWindow();
  }

  private void setGlassPaneVisible(boolean visible)
  {
    if (Kasa.getInstance() == null)
      return;

    Component glass = this.getGlassPane();
    glass.setVisible(visible);
  }

  private void this_componentShown()
  {
    TngPanel.afterShowAll(this);
  }

  /**
   * While active, the dialog hides its own glass pane. Losing activation to another window of the
   * application shows the pane again, except when that window is a TngTouchable or focus leaves
   * the application (a null opposite window).
   */
  private void this_windowActivated()
  {
    TngWaitCursor.windowActivated(this);
    setGlassPaneVisible(false);
  }

  private void this_windowDeactivated(WindowEvent e)
  {
    if ((e.getOppositeWindow() != null) && (!(e.getOppositeWindow() instanceof TngTouchable)) )
      setGlassPaneVisible(true);
  }

  public void setCloseButton(TngButton button)
  {
    jCloseButton = button;
  }

  private void this_windowClosing()
  {
    // A visible close button is clicked; otherwise Cancel or Next is used. With none of them
    // visible the close request is ignored.
    if ((jCloseButton != null) && jCloseButton.isVisible())
      jCloseButton.doClick();
    else if (jCancel.isVisible())
      buttonCancelAction();
    else if (jNext.isVisible())
      buttonNextAction();
  }
}
