/*
 * A touch keyboard lays out ROWS in an 11-column grid, with one row per string and a final cell
 * for the space key. Each key button calls type. type sends a press, typed and release event for
 * its character to whatever component currently owns the focus. The window disposes itself when
 * its owning dialog is closed.
 */
package panels;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import kasa.WindowDialog;

import swing.TngTouchable;

/**
 * The on-screen keyboard of a touch panel, shown under a dialog opened with FLAG_KEYBOARD. It never
 * takes the focus: each key is typed into the component focused in the dialog, and the keyboard
 * closes with the dialog.
 */
@SuppressWarnings("serial")
public class PanelKeyboard extends JWindow implements TngTouchable {

  /**
   * Each string is one keyboard row, with '\b' as backspace and '\n' as Enter. Only the first 11
   * characters of a row are read, and shorter rows are padded with empty cells.
   */
  private static final String[] ROWS = {
    "1234567890\b",
    "QWERTZUIOP",
    "ASDFGHJKL\n",
    "YXCVBNM,.-",
  };

  public PanelKeyboard(WindowDialog owner) {
    super(owner);
    setFocusableWindowState(false);
    // With 0 rows the grid grows with its components. The 4 rows fill 44 cells, so the space key
    // lands alone in a fifth row.
    JPanel keys = new JPanel(new GridLayout(0, 11, 2, 2));
    for (String row : ROWS) {
      for (int i = 0; i < 11; i++)
        keys.add(i < row.length() ? createKey(row.charAt(i)) : new JPanel());
    }
    keys.add(createKey(' '));
    add(keys);
    // 64 px per column and 60 per row give 704 x 300 for these rows.
    setSize(11 * 64, (ROWS.length + 1) * 60);
    owner.addWindowListener(new java.awt.event.WindowAdapter() {
      @Override
      public void windowClosed(java.awt.event.WindowEvent e) {
        dispose();
      }
    });
  }

  private JButton createKey(char c) {
    String text = c == '\b' ? "\u2190" : c == '\n' ? "Enter" : c == ' ' ? " " : String.valueOf(c);
    JButton b = new JButton(text);
    // Buttons that cannot take the focus leave it on the dialog's field, which type then reads as
    // the target.
    b.setFocusable(false);
    b.addActionListener(e -> type(c));
    return b;
  }

  private void type(char c) {
    // With no focus owner, a key press does nothing.
    Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    if (focus == null)
      return;
    long now = System.currentTimeMillis();
    // Backspace and Enter get their virtual key codes; other characters take the extended code for
    // that character. The KEY_TYPED event below carries VK_UNDEFINED, as AWT requires for typed
    // events.
    int code = c == '\b' ? KeyEvent.VK_BACK_SPACE : c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
    focus.dispatchEvent(new KeyEvent(focus, KeyEvent.KEY_PRESSED, now, 0, code, c));
    focus.dispatchEvent(new KeyEvent(focus, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, c));
    focus.dispatchEvent(new KeyEvent(focus, KeyEvent.KEY_RELEASED, now, 0, code, c));
    SwingUtilities.invokeLater(focus::repaint);
  }
}
