/*
 * setData fills the icon and text and sizes the scroll area to the text, wrapped or not, within
 * textMaxWidth by textMaxHeight. The three limit setters therefore only take effect if called
 * before setData. When the panel sits in a WindowDialog, doBeforeShow may lock all four buttons
 * for half a second (if TngSwing.waitMsg is set), doAfterShow moves focus to the dialog's buttons,
 * and doSave records which action closed the dialog.
 */
package panels;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.Timer;

import kasa.WindowDialog;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngScrollPane;
import swing.component.TngTextArea;

/**
 * Message box with an optional icon and read-only wrapped text. showDetails tells whether the
 * dialog was closed by the custom action.
 */
public class PanelMsg extends TngPanel {

  public PanelMsg() throws Exception {
    jbInit();
  }
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngScrollPane jScrollPaneText = new TngScrollPane();
  private TngTextArea jText = new TngTextArea();
  private TngLabel jIcon = new TngLabel();

  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    this.setSize(new Dimension(401, 62));
    jIcon.setIcon(Icons.getIcon("msg_warning.png"));
    // use the read-only background but keep the text area non-editable only
    jText.setReadOnly(true);
    // The background is captured while read-only is on, then read-only is dropped and that colour
    // is reapplied to the non-editable area.
    Color c = jText.getBackground();
    jText.setReadOnly(false);
    jText.setEditable(false);
    jText.setBackground(c);
    jText.setLineWrap(true);
    jText.setWrapStyleWord(true);
    jScrollPaneText.getViewport().add(jText, null);
    this.add(jScrollPaneText, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
            , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    this.add(jIcon, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));
  }
  /**
   * Reset to false by setData; set only in doSave.
   */
  boolean details;

  public boolean showDetails() {
    return details;
  }

  private void enableWait(final WindowDialog d, boolean wait) {
    if (!wait) {
      return;
    }
    // A one-shot timer (repeats are turned off below) re-enables all four buttons 500 ms after the
    // dialog is shown.
    Timer timer = new Timer(500, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        d.jOk.setEnabled(true);
        d.jCancel.setEnabled(true);
        d.jNext.setEnabled(true);
        d.jCustom.setEnabled(true);
      }
    });
    // The buttons are disabled before the timer starts, so only the timer turns them back on.
    d.jOk.setEnabled(false);
    d.jCancel.setEnabled(false);
    d.jNext.setEnabled(false);
    d.jCustom.setEnabled(false);
    timer.setRepeats(false);
    timer.start();
  }
  /**
   * Default size limits handed to TngSwing when the text area is sized in setData.
   */
  private int textMaxWidth = 800;
  private int textMaxHeight = 400;
  private boolean lineWrap = true;

  public void setTextMaxWidth(int maxWidth) {
    this.textMaxWidth = maxWidth;
  }

  public void setTextMaxHeight(int maxHeigth) {
    this.textMaxHeight = maxHeigth;
  }

  public void setLineWrap(boolean wrap) {
    this.lineWrap = wrap;
  }

  public void setData(String text, ImageIcon icon) {
    details = false;
    jIcon.setIcon(icon);
    jIcon.setVisible(icon != null);
    if (lineWrap) {
      TngSwing.setTextAreaWrapped(text, jText, jScrollPaneText, textMaxWidth, textMaxHeight);
    }
    else {
      TngSwing.setTextAreaUnwrapped(text, jText, jScrollPaneText, textMaxWidth, textMaxHeight);
    }
    // The panel is re-measured after the text area has been sized to the new text.
    setOptimalSize();
  }

  public boolean doBeforeShow() {
    Container parent = getTopLevelAncestor();
    if (parent instanceof WindowDialog) {
      WindowDialog d = (WindowDialog) parent;
      enableWait(d, TngSwing.waitMsg);
    }
    return true;
  }

  public void doAfterShow() {
    Container parent = getTopLevelAncestor();
    if (parent instanceof WindowDialog) {
      ((WindowDialog) parent).setButtonFocus();
    }
  }

  public boolean doSave() throws Exception {
    // details is true only when the dialog was closed through the custom action; any other save
    // action leaves it false.
    details = ((WindowDialog) getTopLevelAncestor()).getSaveAction() == WindowDialog.ACTION_CUSTOM;
    return true;
  }
}
