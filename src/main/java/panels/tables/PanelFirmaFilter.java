/*
 * Modal dialog that edits the firm search criteria kept in a TngPrmTree shared with
 * PanelFirmaSelect, using that class's FILTER_* keys. runModal builds the panel and attaches the
 * caller's tree. doBeforeShow copies the tree's values into the five text fields, and doSave
 * clears the tree and writes the field texts back. City, route and representative values are also
 * kept in static fields, so a later dialog falls back to the last saved values when the tree holds
 * nothing for them.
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

public class PanelFirmaFilter extends TngPanel
{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();

  /**
   * One field covers both the firm name and its code, because PanelFirmaSelect.getFilter matches
   * this text against either.
   */
  private TngTextFieldUpperCase jNazovKod = new TngTextFieldUpperCase(81);
  private TngTextFieldUpperCase jIco = new TngTextFieldUpperCase(10);
  private TngTextFieldUpperCase jMesto = new TngTextFieldUpperCase(40);
  private TngTextFieldUpperCase jTrasa = new TngTextFieldUpperCase(6);
  private TngTextFieldUpperCase jZastupca = new TngTextFieldUpperCase(6);
  private TngLabel jLabelNazov = new TngLabel();
  private TngLabel jLabelMesto = new TngLabel();
  private TngLabel jLabelIco = new TngLabel();
  private TngLabel jLabelTrasa = new TngLabel();
  private TngLabel jLabelZastupca = new TngLabel();

  private PanelFirmaFilter() throws Exception
  {
    jbInit();
  }

  private void jbInit() throws Exception
  {
    this.setLayout(gridBagLayout1);
    setTitle(Nat.x("Vyhľadanie firmy"));
    jLabelNazov.setText(Nat.x("Názov"));
    jLabelIco.setText(Nat.x("Ičo"));
    jLabelMesto.setText(Nat.x("Mesto"));
    jLabelTrasa.setText(Nat.x("Trasa"));
    jLabelZastupca.setText(Nat.x("Zástupca"));
    this.add(jLabelNazov, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    this.add(jNazovKod, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    this.add(jLabelIco, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    this.add(jIco, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    this.add(jLabelMesto, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    this.add(jMesto, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    this.add(jLabelTrasa, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    this.add(jTrasa, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
    this.add(jLabelZastupca, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    this.add(jZastupca, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    // These are display widths: the name field spans 40 columns and also stretches with weightx
    // 1.0, while route and representative stay at 10 with fill NONE.
    jNazovKod.setColumns(40);
    jTrasa.setColumns(10);
    jZastupca.setColumns(10);
    
    setOptimalSize();
  }

// ----------------------------------------------------------------------------
private static String lastMesto = null; // retencia filtra MESTO
/**
 * Together with lastMesto these fields are static, so their values outlive each dialog and are
 * shared by every caller. Only doSave writes them, and only doBeforeShow reads them.
 */
private static String lastTrasa = null; // retencia filtra TRASA
private static String lastZastupca = null; // retencia filtra ZASTUPCA
  
/**
 * The caller owns this tree and runModal sets it before the dialog shows. doSave changes it in
 * place, which is how the caller receives the result.
 */
private TngPrmTree filter;

@Override
public boolean doBeforeShow()
{
  jNazovKod.setText(filter.getString(PanelFirmaSelect.FILTER_NAZOV_KOD));
  jIco.setText(filter.getString(PanelFirmaSelect.FILTER_ICO));
  jMesto.setText(filter.getString(PanelFirmaSelect.FILTER_MESTO));
  jTrasa.setText(filter.getString(PanelFirmaSelect.FILTER_TRASA));
  jZastupca.setText(filter.getString(PanelFirmaSelect.FILTER_ZASTUPCA));
  // Example: the tree has no city and lastMesto is "NITRA", so the field shows NITRA. Name and ICO
  // have no fallback and show exactly what the tree holds.
  if (jMesto.isEmpty()) // povodne je nastavena prazdna hodnota...
    jMesto.setText(lastMesto); // ...a teraz dosadim ulozenu poslednu
  if (jTrasa.isEmpty())
    jTrasa.setText(lastTrasa);
  if (jZastupca.isEmpty())
    jZastupca.setText(lastZastupca);
  return true;
}

@Override
public boolean doSave() throws Exception
{
  // Clearing first leaves the tree with exactly these five keys and drops any others it carried.
  filter.clear();

  filter.setString(PanelFirmaSelect.FILTER_NAZOV_KOD, jNazovKod.getText());
  filter.setString(PanelFirmaSelect.FILTER_ICO, jIco.getText());
  filter.setString(PanelFirmaSelect.FILTER_MESTO, jMesto.getText());
  filter.setString(PanelFirmaSelect.FILTER_TRASA, jTrasa.getText());
  filter.setString(PanelFirmaSelect.FILTER_ZASTUPCA, jZastupca.getText());
  
  // The value is stored even when empty, so clearing a field here also clears its fallback for the
  // next dialog.
  lastMesto = jMesto.getText(); // priprav do retencie posledne filter hodnoty
  lastTrasa = jTrasa.getText();
  lastZastupca = jZastupca.getText();
  return true;
}

/**
 * Returns WindowDialog.runModal's result, or false if building or running the dialog throws. In
 * that case the throwable is shown instead of being passed on.
 */
public static boolean runModal(TngPrmTree filter)
{
  try
  {
    PanelFirmaFilter panel = new PanelFirmaFilter();
    panel.filter = filter;
    return WindowDialog.runModal(panel, 19);
  }
  catch (Throwable e)
  {
    TngSwing.exceptionShow(e);
  }
  return false;
}

}
