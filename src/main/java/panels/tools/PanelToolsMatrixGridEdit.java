/*
 * Lays out cols × rows ToolsButton3Lines in a GridLayout and lets a button be dragged onto
 * another. One shared mouse listener works out, on release, which button was pressed and which one
 * lies under the pointer, and hands both indices to swap. setActionListener adds a listener to
 * every button for plain clicks, and count and getButton give access by index.
 */
package panels.tools;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import panels.TngPanel;
import panels.buttons.ToolsButton3Lines;

/**
 * Grid of buttons for editing: a click goes to the action listener, and a button dragged onto
 * another one swaps the two through swap.
 */
public class PanelToolsMatrixGridEdit extends TngPanel
{
  private ToolsButton3Lines[] buttons;

  public PanelToolsMatrixGridEdit(int cols, int rows, int hgap, int vgap)
  {
    setLayout(new GridLayout(rows, cols, hgap, vgap));
    setOpaque(false);
    // Indexes run row by row: in a 4 × 2 grid the second row starts at index 4.
    buttons = new ToolsButton3Lines[cols * rows];
    MouseAdapter drag = new MouseAdapter()
    {
      @Override
      public void mouseReleased(MouseEvent e)
      {
        int source = indexOf(e.getComponent());
        // The release point is in the pressed button's coordinates; converting it to the panel
        // lets getDeepestComponentAt find what lies under the pointer, even a child inside another
        // button.
        java.awt.Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), PanelToolsMatrixGridEdit.this);
        int targetIndex = indexOf(SwingUtilities.getDeepestComponentAt(PanelToolsMatrixGridEdit.this, p.x, p.y));
        // A release outside any button gives -1, and a release on the pressed button itself is a
        // plain click, so neither case swaps.
        if (source >= 0 && targetIndex >= 0 && source != targetIndex)
          swap(source, targetIndex);
      }
    };
    for (int i = 0; i < buttons.length; i++)
    {
      buttons[i] = new ToolsButton3Lines();
      buttons[i].addMouseListener(drag);
      add(buttons[i]);
    }
  }

  private int indexOf(Component c)
  {
    // Climbs from whatever component was hit up to its enclosing button, then finds that button's
    // slot; anything outside the grid gives -1.
    while (c != null && !(c instanceof ToolsButton3Lines))
      c = c.getParent();
    for (int i = 0; i < buttons.length; i++)
      if (buttons[i] == c)
        return i;
    return -1;
  }

  /**
   * Swaps the buttons' contents; the owner that knows what they hold overrides it.
   */
  protected void swap(int sourceIndex, int targetIndex)
  {
  }

  public void setActionListener(ActionListener actionListener)
  {
    // Only adds, so calling this twice gives each button the listener twice.
    for (ToolsButton3Lines b : buttons)
      b.addActionListener(actionListener);
  }

  public int count()
  {
    return buttons.length;
  }

  public ToolsButton3Lines getButton(int index)
  {
    return buttons[index];
  }
}
