/*
 * Modal dialog for editing the row filter of the account rows list: product name, product code and
 * barcode. runModal creates the panel, attaches the caller's TngPrmTree and hands the panel to
 * WindowDialog. doBeforeShow copies the stored values into the fields. doSave clears the tree and
 * writes the three fields back under the FILTER_ keys of PanelUcetRowsLoad, whose getFilter turns
 * them into SQL conditions. A scanned code of type 0 fills the barcode field.
 */
package panels.tables;

import devices.Readers;
import devices.ReadersListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.Barcode;
import kasa.WindowDialog;

import library.Nat;
import library.TngPrmTree;

import panels.TngPanel;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextFieldUpperCase;

/**
 * Filter pre riadky účtu.
 */

public class PanelUcetRowsFilter extends TngPanel implements ReadersListener {

  private GridBagLayout gridBagLayout1 = new GridBagLayout();

  private TngTextFieldUpperCase jNazov = new TngTextFieldUpperCase(50);
  private TngTextFieldUpperCase jKod   = new TngTextFieldUpperCase(20);
  private TngTextFieldUpperCase jEan   = new TngTextFieldUpperCase(16);

  private TngLabel jLabelNazov    = new TngLabel();
  private TngLabel jLabelKod      = new TngLabel();
  private TngLabel jLabelEan      = new TngLabel();

  /**
   * The caller's parameter tree, edited in place. runModal must assign it before the dialog shows,
   * because doBeforeShow and doSave dereference it.
   */
  private TngPrmTree filter;

//--------------------------------------------------------------------------------------------------

  private PanelUcetRowsFilter() throws Exception {
    jbInit();
  }

  private void jbInit() throws Exception {
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Vyhľadanie účtu"));

    jLabelNazov.setText(Nat.x("Názov tovaru"));
    jLabelKod.setText(Nat.x("Kód tovaru"));
    jLabelEan.setText(Nat.x("Čiarový kód"));

    add(jLabelNazov,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE      , new Insets(0, 0, 1, 10), 0, 0));
    add(jNazov     ,  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0) , 0, 0));
    add(jLabelKod,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE      , new Insets(0, 0, 1, 10), 0, 0));
    add(jKod,         new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0) , 0, 0));
    add(jLabelEan,    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE      , new Insets(0, 0, 0, 10), 0, 0));
    add(jEan,         new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0) , 0, 0));

    // The name field asks for 40 columns of preferred width. All three fields also stretch
    // horizontally with weightx 1.0.
    jNazov.setColumns(40);
    setOptimalSize();
  }

//--------------------------------------------------------------------------------------------------

  public boolean doBeforeShow() {
    // Pre-fills the fields from the current filter, so reopening the dialog shows the conditions
    // that are in force.
    jKod.setText(filter.getString(PanelUcetRowsLoad.FILTER_KOD));
    jNazov.setText(filter.getString(PanelUcetRowsLoad.FILTER_NAZOV));
    jEan.setText(filter.getString(PanelUcetRowsLoad.FILTER_EAN));
    return true;
  }

//--------------------------------------------------------------------------------------------------

  public boolean doSave() throws Exception {
    // The tree is cleared first, so any key other than these three does not survive a save. Blank
    // fields are stored as they are, and getFilter ignores them.
    filter.clear();
    filter.setString(PanelUcetRowsLoad.FILTER_KOD, jKod.getText());
    filter.setString(PanelUcetRowsLoad.FILTER_NAZOV, jNazov.getText());
    filter.setString(PanelUcetRowsLoad.FILTER_EAN, jEan.getText());

    return true;
  }

//--------------------------------------------------------------------------------------------------

  public void codeReaded(Object device, String code, int type) {
    // Type 0 is treated as a product barcode: the code is normalised through getGtinSafe and
    // placed in the barcode field. It only takes effect when the dialog is confirmed. Other types
    // are reported as unused codes.
    if (type == 0) {
      jEan.setText(Barcode.getGtinSafe(code));
    }
    else {
      Readers.showMsgUnusedCode(code);
    }
  }

//--------------------------------------------------------------------------------------------------

  public static boolean runModal(TngPrmTree filter) {
    try {
      PanelUcetRowsFilter p = new PanelUcetRowsFilter();

      p.filter = filter;

      return WindowDialog.runModal(p, 19);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
      return false;
    }
  }
}
