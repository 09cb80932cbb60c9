/*
 * Modal dialog that edits the delivery-note search filter held in a TngPrmTree under the keys
 * Druhdok, Cdok and DatumOd. runModal builds the panel and attaches the caller's filter before
 * showing it. doBeforeShow then copies the stored values into the fields, and doSave clears the
 * tree and writes the edited values back.
 */
package panels.tables;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import kasa.WindowDialog;

import library.Nat;
import library.TngPrmTree;

import panels.TngPanel;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextFieldBigDecimal;
import swing.component.TngTextFieldDate;
import swing.component.TngTextFieldUpperCase;

public class PanelDodaciListFilter extends TngPanel
{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelDruhdok = new TngLabel();
  private TngLabel jLabelCdok = new TngLabel();
  private TngLabel jLabelDatumOd = new TngLabel();
  private TngTextFieldUpperCase jDruhdok = new TngTextFieldUpperCase(6);
  private TngTextFieldBigDecimal jCdok = new TngTextFieldBigDecimal();
  private TngTextFieldDate jDatumOd = new TngTextFieldDate();

  /**
   * The caller's filter tree, edited in place. It is set by runModal before the dialog is shown
   * and is never null on the path through runModal.
   */
  private TngPrmTree filter;

  /**
   * Private, so runModal is the only way to create the panel, which guarantees filter is attached
   * before doBeforeShow reads it.
   */
  private PanelDodaciListFilter() throws Exception
  {
    jbInit();
  }

  private void jbInit() throws Exception
  {
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Vyhľadanie dodacieho listu"));
    jLabelDruhdok.setText(Nat.x("Druh"));
    jLabelCdok.setText(Nat.x("Číslo"));
    jLabelDatumOd.setText(Nat.x("Dátum od"));
    add(jLabelDruhdok, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    add(jDruhdok, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
    add(jLabelCdok, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    add(jCdok, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
    add(jLabelDatumOd, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    add(jDatumOd, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    jCdok.setFieldSize('+', 9, 0);
    jCdok.setColumns(10);
    jDruhdok.setColumns(10);

    setOptimalSize();
  }

  @Override
  public boolean doBeforeShow()
  {
    // Loads each field from the matching key, so reopening the dialog shows the last saved
    // criteria.
    jDruhdok.setText(filter.getString("Druhdok"));
    jCdok.setText(filter.getString("Cdok"));
    jDatumOd.setText(filter.getString("DatumOd"));
    return true;
  }

  @Override
  public boolean doSave() throws Exception
  {
    // The number is read before clearing so that the tree is rewritten from the current field
    // values.
    BigDecimal cdok = jCdok.getBigDecimalOrNull();

    // nastavi parametre filtra
    filter.clear();
    filter.setString("Druhdok", jDruhdok.getText());
    // The number is stored as its BigDecimal text, or null when the field gives no number.
    filter.setString("Cdok", cdok == null ? null : cdok.toString());
    filter.setString("DatumOd", jDatumOd.getText());

    return true;
  }

  // static -------------------------------------------------------------------

  public static boolean runModal(TngPrmTree filter)
  {
    // A failure in construction or display is shown to the user and reported as not confirmed
    // (false).
    try
    {
      PanelDodaciListFilter p = new PanelDodaciListFilter();
      p.filter = filter;
      return WindowDialog.runModal(p, 19);
    }
    catch(Throwable e)
    {
      TngSwing.exceptionShow(e);
      return false;
    }
  }
}
