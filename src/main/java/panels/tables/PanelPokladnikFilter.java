/*
 * Modal dialog that edits the code, name and branch entries of a filter tree owned by the caller.
 * runModal builds the panel, hands it the tree and shows it. doBeforeShow copies the tree values
 * into three upper-case text fields, and doSave clears the tree and writes the field texts back.
 * Any other key in the tree, such as the password set by a device read, is lost on save.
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

/**
 * Formular pre filter zoznamu pokladnikov.
 */
public class PanelPokladnikFilter extends TngPanel {
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelKod = new TngLabel();
  private TngLabel jLabelMeno = new TngLabel();
  private TngLabel jLabelXp = new TngLabel();
  /**
   * The name field is widened again to 32 columns in jbInit.
   */
  private TngTextFieldUpperCase jKod = new TngTextFieldUpperCase(8);
  private TngTextFieldUpperCase jMeno = new TngTextFieldUpperCase(30);
  private TngTextFieldUpperCase jXp = new TngTextFieldUpperCase(6);
  /**
   * Set by runModal before the dialog is shown; doBeforeShow and doSave both read it, so it must
   * not be null by then.
   */
  private TngPrmTree filter;

  private PanelPokladnikFilter() throws Exception {
    jbInit();
  }

  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    this.setTitle(Nat.x("Vyhľadanie pokladníka"));
    jLabelKod.setText(Nat.x("Kód"));
    jLabelMeno.setText(Nat.x("Meno"));
    jLabelXp.setText(Nat.x("Pobočka"));
    // Labels sit right-aligned in column 0 and fields in column 1 take all extra width; the last
    // row has no bottom gap.
    this.add(jLabelKod, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    this.add(jKod, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    this.add(jLabelMeno, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    this.add(jMeno, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    this.add(jLabelXp, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    this.add(jXp, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jMeno.setColumns(32);
    // Called last, after every component and the widened name field are in place.
    setOptimalSize();
  }

  @Override
  public boolean doBeforeShow() {
    jKod.setText(filter.getString(PanelPokladnikEdit.FILTER_KOD));
    jMeno.setText(filter.getString(PanelPokladnikEdit.FILTER_MENO));
    jXp.setText(filter.getString(PanelPokladnikEdit.FILTER_XP));
    return true;
  }

  @Override
  public boolean doSave() throws Exception {
    // Clearing first removes keys this form does not show, and an emptied field is stored as empty
    // text, which getFilter skips.
    filter.clear();
    filter.setString(PanelPokladnikEdit.FILTER_KOD, jKod.getText());
    filter.setString(PanelPokladnikEdit.FILTER_MENO, jMeno.getText());
    filter.setString(PanelPokladnikEdit.FILTER_XP, jXp.getText());
    return true;
  }

  public static boolean runModal(TngPrmTree filter) {
    try {
      PanelPokladnikFilter panel = new PanelPokladnikFilter();
      // Must come before showing, since doBeforeShow reads the filter.
      panel.filter = filter;
      return WindowDialog.runModal(panel, 19);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
      return false;
    }
  }
}
