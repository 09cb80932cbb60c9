/*
 * Modal panel for entering an SQL filter over the TOVARY table. runModal puts the given filter
 * into the text field and shows the dialog. On closing, doSave accepts only a non-empty filter
 * that KasaUtilities.checkFilterTovary approves on the stored connection. Only then is the text
 * copied to filterSaved, which runModal returns.
 */
package panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.KasaUtilities;
import kasa.WindowDialog;

import library.Nat;
import library.TngConnection;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextField;

/**
 * Vstupny panel pre zadanie SQL filtra pre hotkeys nad tabulkou TOVARY.
 */
public class PanelHotkeysEditFilter extends TngPanel
{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelFilter = new TngLabel();
  private TngTextField jFilter = new TngTextField(250);
  private TngLabel jLabelNoticeFilter = new TngLabel();

  /**
   * Set only by doSave after both checks pass, and null until then.
   */
  private String filterSaved;
  /**
   * Set by setData; doSave needs it to check the filter against the database.
   */
  private TngConnection connection;

  private PanelHotkeysEditFilter() throws Exception
  {
    jbInit();
  }

  private void jbInit() throws Exception
  {
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Filter tovarov"));
    jLabelFilter.setText(Nat.x("SQL filter"));
    jLabelNoticeFilter.setText(Nat.x("SQL filter nad tabuľkou TOVARY, napr.: DRUH IN('TABAK', 'ALKO')"));
    jLabelNoticeFilter.changeFontRelative(2, 0.8f);

    add(jLabelFilter, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    add(jFilter, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // Placed in row 2 under the text field, with row 1 left empty.
    add(jLabelNoticeFilter, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    jFilter.setColumns(40);
    setOptimalSize();
  }

  private void setData(String filter, TngConnection connection)
  {
    jFilter.setText(filter);
    this.connection = connection;
  }

  /** Kontrola dat pri zatvarani panela. */
  public boolean doSave() throws Exception
  {
    // Kompletna kontrola
    if (jFilter.isEmpty())
      return TngSwing.msgNovalid(Nat.x("Zadajte SQL filter"), jFilter);
    // A rejected filter is reported through msgNovalid on the field, and that result is returned,
    // so filterSaved stays unset.
    if (!KasaUtilities.checkFilterTovary(connection, jFilter.getText()))
      return TngSwing.msgNovalid(Nat.x("SQL filter obsahuje chybu"), jFilter);

    filterSaved = jFilter.getText();
    return true;
  }

  /** Spustenie objektu v rezime modal. */
  public static String runModal(String filter, TngConnection connection)
  {
    try
    {
      PanelHotkeysEditFilter p = new PanelHotkeysEditFilter();
      p.setData(filter, connection);
      if (!WindowDialog.runModal(p, 19))
        return null;
      // The text that doSave validated, not the raw field content.
      return p.filterSaved;
    }
    catch (Exception e)
    {
      // Errors from building the panel or from the dialog are shown, then null is returned.
      TngSwing.exceptionShow(e);
    }
    return null;
  }
}
