package panels.tools;

import design.Design;

import java.awt.Font;

import javax.swing.JTable;

import kasa.KasaShare;

/**
 * Measures of the sale screen: the hotkey grid from the screen size (Design) and the font of the
 * item list from the settings ("Font predaja"), else the design font enlarged for a touch screen.
 */
public class PredajLayout
{
  /** Cells of the hotkey grid under the item list. */
  public int hotkeyCols = 8;
  public int hotkeyRows = 2;
  /** Font of the item list. */
  public Font fontPredaj;

  /**
   * Works the measures out and applies them to the panel: the item list font and row height and
   * the hotkey grid.
   */
  public void loadMeasures(ToolsPanelPredaj panel)
  {
    // The cells (120 px) fill the width the function buttons leave, at most 8; a tall screen gets an extra row.
    hotkeyCols = Math.max(1, Math.min(8, (Design.width - panel.getButtonsWidth() - 20) / 123));
    hotkeyRows = Design.height >= 900 ? 3 : 2;

    JTable table = KasaShare.voucherView.getTable();
    fontPredaj = KasaShare.config.fontPredaj;
    if (fontPredaj == null)
    {
      // From the look's font, not the table's, which the last call already enlarged.
      Font f = javax.swing.UIManager.getFont("Table.font");
      fontPredaj = f.deriveFont(f.getSize2D() * (Design.isScreenSmall() ? 1.0f : 1.3f));
    }
    table.setFont(fontPredaj);
    table.setRowHeight(table.getFontMetrics(fontPredaj).getHeight() + 6);
    // The name takes the room the numbers leave.
    int[] widths = {25, 60, 200, 60, 35, 70, 50, 70};
    for (int i = 0; i < widths.length && i < table.getColumnCount(); i++)
      table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);

    panel.refreshHotkeys();
  }
}
