/*
 * Fills a cols × rows grid of three-line buttons from an array of Buttonable items. When there are
 * more items than cells, the last cell becomes a "next" button that opens a modal dialog holding a
 * nested grid of the remaining items. Clicks from both grids reach one external ActionListener,
 * with the event source swapped for the clicked Buttonable. setData only adds cells, so clear()
 * removes the old ones before the grid is refilled.
 */
package panels.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;

import kasa.Buttonable;
import kasa.KasaUtilities;
import kasa.WindowDialog;

import library.Nat;

import panels.TngPanel;
import panels.buttons.ToolsButton3Lines;

import swing.TngSwing;

public class PanelToolsMatrixGrid extends TngPanel
{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * The non-null items from the "next" cell's index onward, shown in the overflow dialog; empty
   * when everything fits.
   */
  private Buttonable[] buttonsExt;

  private static final int hgap = 3;
  private static final int vgap = 3;
  private ActionListener actionListener;
  private String buttonNextHitkeyText;

  private static final int MAX_PER_ROW = 8;

  public PanelToolsMatrixGrid()
  {
    try {
      jbInit();
    } catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit()
    throws Exception
  {
    setSize(new Dimension(250, 260));
    setLayout(this.gridBagLayout1);
    setOpaque(false);
  }

  public void clear()
  {
    setVisible(false);
    removeAll();
  }

  private void createButtonsExt(Buttonable[] buttons, int buttonNextIndex)
  {
    // -1 means every item fits in the grid, so there is no overflow list.
    if (buttonNextIndex == -1) {
      buttonsExt = new Buttonable[0];
      return;
    }

    ArrayList<Buttonable> b = new ArrayList();

    // Starts at the "next" cell's own index, because that cell shows the button instead of its
    // item, which therefore moves to the overflow list; null entries are dropped.
    for (int i = buttonNextIndex; i < buttons.length; i++)
      if (buttons[i] != null) b.add(buttons[i]);
    buttonsExt = b.toArray(new Buttonable[0]);
  }

  public void setData(Buttonable[] buttons, int cols, int rows, boolean useKeyCode)
  {
    // Example: 4 cols × 2 rows with 10 items gives 8 < 10, so the index is 7. Cells 0–6 show items
    // 0–6, cell 7 is "next", and items 7–9 overflow. With exactly 8 items the index is -1.
    int buttonNextIndex = rows * cols < buttons.length ? rows * cols - 1 : -1;
    createButtonsExt(buttons, buttonNextIndex);

    int i = 0;
    for (int r = 0; r < rows; r++)
      for (int c = 0; c < cols; c++)
      {
        JComponent btn = null;
        // Cells past the end of the array, or holding null, become disabled blank buttons.
        Buttonable b = i >= buttons.length ? null : buttons[i];

        if (buttonNextIndex == i)
          btn = createButtonNext();
        else if (b == null)
          btn = createButtonEmpty();
        else {
          btn = createButton(b, useKeyCode);
        }
        // Anchor 10 is CENTER and fill 0 is NONE; a 3-pixel gap is added below and to the right,
        // except on the last row and column.
        add(btn, new GridBagConstraints(c, r, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, r == rows - 1 ? 0 : 3, c == cols - 1 ? 0 : 3), 0, 0));
        i++;
      }
    setVisible(true);
  }

  public void setActionListener(ActionListener actionListener) {
    this.actionListener = actionListener;
  }

  private void btn_actionPerformed(ActionEvent e)
  {
    if (this.actionListener == null)
      return;
    // The listener receives the Buttonable stored in userObject rather than the Swing button; any
    // other source passes through unchanged.
    if ((e.getSource() instanceof ToolsButton3Lines)) {
      e.setSource(((ToolsButton3Lines)e.getSource()).userObject);
    }
    this.actionListener.actionPerformed(e);
  }

  protected JComponent createButtonEmpty()
  {
    ToolsButton3Lines b = new ToolsButton3Lines();
    b.setText("");
    b.setEnabled(false);
    return b;
  }

  protected JComponent createButton(final Buttonable buttonable, boolean useKeyCode) {
    ToolsButton3Lines b = new ToolsButton3Lines();
    b.setBackground(buttonable.getColor());
    b.setText(buttonable.getLabel());

    int keyCode = buttonable.getKeyCode();
    int keyCodeModifier = buttonable.getKeyModifier();

    // The key is bound only when binding is requested and a key code exists; otherwise the key
    // text is just shown on the button.
    if ((useKeyCode) && (keyCode != 0))
      b.setHitKey(keyCode, keyCodeModifier);
    else {
      b.setHitKeyText(KasaUtilities.createHitkeyText(keyCode, keyCodeModifier));
    }
    b.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        PanelToolsMatrixGrid.this.btn_actionPerformed(e);
      }
    });
    b.userObject = buttonable;
    return b;
  }

  public void setButtonNextHitkeyText(String hitkeyText)
  {
    this.buttonNextHitkeyText = hitkeyText;
  }

  protected JComponent createButtonNext()
  {
    // With no overflow items, for example when every item past the index is null, the cell is a
    // disabled blank instead.
    if ((this.buttonsExt == null) || (this.buttonsExt.length == 0)) {
      return createButtonEmpty();
    }
    ToolsButton3Lines b = new ToolsButton3Lines();
    b.setBackground(new Color(214, 53, 0));
    b.setText(Nat.x("Ďalšie"));
    b.setHitKeyText(this.buttonNextHitkeyText);
    b.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        PanelToolsMatrixGrid.this.buttonNextPressed();
      }
    });
    return b;
  }

  public void buttonNextPressed()
  {
    if ((this.buttonsExt == null) || (this.buttonsExt.length == 0)) {
      return;
    }

    final PanelToolsMatrixGrid p = new PanelToolsMatrixGrid();

    // The overflow grid is at most 8 wide, and rows are rounded up: for 11 items c = 8, 11 / 8 =
    // 1, and 8 < 11 gives r = 2. The nested grid therefore always fits and never shows its own
    // "next" button.
    int c = Math.min(8, this.buttonsExt.length);
    int r = this.buttonsExt.length / c;

    if (r * c < this.buttonsExt.length) {
      r++;
    }
    // The nested grid always binds hit keys, whatever this grid was given.
    p.setData(this.buttonsExt, c, r, true);
    p.setOptimalSize();
    p.setTitle(Nat.x("Ďalšie"));
    p.setActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // The dialog is closed with cancel first, then the event goes through this grid's
        // forwarding, so the outer listener receives the Buttonable.
        if ((p.getTopLevelAncestor() instanceof WindowDialog)) {
          ((WindowDialog)p.getTopLevelAncestor()).buttonCancelAction();
          PanelToolsMatrixGrid.this.btn_actionPerformed(e);
        }
      }
    });
    WindowDialog.runModal(p, WindowDialog.FLAG_CANCEL);
  }
}
