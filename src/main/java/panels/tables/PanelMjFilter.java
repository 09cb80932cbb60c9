/*
 * Modal dialog for the unit-of-measure search criteria, bound by runModal to the caller's filter
 * tree. doBeforeShow shows the tree's code and name values. doSave clears the tree and writes both
 * fields back under PanelMjEdit's keys, which is where PanelMjEdit.getFilter reads them. Unlike
 * the firm filter, no values are kept between dialogs.
 */
package panels.tables;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.WindowDialog;

import library.Nat;
import library.TngPrmTree;

import panels.TngPanel;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextFieldUpperCase;

public class PanelMjFilter extends TngPanel
{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();

  private TngTextFieldUpperCase jNazov = new TngTextFieldUpperCase(20);
  private TngTextFieldUpperCase jKod = new TngTextFieldUpperCase(3);
  private TngLabel jLabelNazov = new TngLabel();
  private TngLabel jLabelKod = new TngLabel();

  /**
   * This is the caller's tree, set by runModal before the dialog shows and changed in place by
   * doSave.
   */
  private TngPrmTree filter;

  private PanelMjFilter() throws Exception
  {
    jbInit();
  }

  private void jbInit() throws Exception
  {
    this.setLayout(gridBagLayout1);
    setTitle(Nat.x("Vyhľadanie mernej jednotky"));
    jLabelKod.setText(Nat.x("Kód"));
    jLabelNazov.setText(Nat.x("Názov"));
    this.add(jLabelKod, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    this.add(jKod, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    this.add(jLabelNazov, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    this.add(jNazov, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jNazov.setColumns(20);
    setOptimalSize();
  }

  // ---------------------------------------------------------------------------

  @Override
  public boolean doBeforeShow()
  {
    jKod.setText(filter.getString(PanelMjEdit.FILTER_KOD));
    jNazov.setText(filter.getString(PanelMjEdit.FILTER_NAZOV));
    return true;
  }

  @Override
  public boolean doSave() throws Exception
  {
    // Clearing first leaves exactly these two keys and drops anything else the tree held.
    filter.clear();
    filter.setString(PanelMjEdit.FILTER_KOD, jKod.getText());
    filter.setString(PanelMjEdit.FILTER_NAZOV, jNazov.getText());
    return true;
  }

  // ---------------------------------------------------------------------------

  public static boolean runModal(TngPrmTree filter)
  {
    try
    {
      PanelMjFilter panel = new PanelMjFilter();
      panel.filter = filter;
      // Any throwable while building or running the dialog is shown and becomes false, the same
      // result the caller gets when WindowDialog.runModal returns false.
      return WindowDialog.runModal(panel, 19);
    }
    catch (Throwable e)
    { TngSwing.exceptionShow(e); }

    return false;
  }

}
