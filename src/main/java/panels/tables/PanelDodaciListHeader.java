/*
 * Read-only header strip that shows the main fields of a delivery note: date, number, target
 * store, firm and description. The constructor lays out labels and fields in a grid and marks
 * every field read-only. refreshHeader then copies the values of a given DodaciList into them each
 * time it is called.
 */
package panels.tables;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import library.Nat;
import library.TngUtilities;

import panels.TngPanel;

import plugin.DodaciList;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextField;

public class PanelDodaciListHeader extends TngPanel
{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelDatum = new TngLabel();
  private TngLabel jLabelCdok = new TngLabel();
  private TngLabel jLabelXp = new TngLabel();
  private TngLabel jLabelFirmaInfo = new TngLabel();
  private TngLabel jLabelPopis = new TngLabel();
  private TngTextField jDatum = new TngTextField();
  private TngTextField jCdok = new TngTextField();
  private TngTextField jXp = new TngTextField();
  private TngTextField jFirmaInfo = new TngTextField();
  private TngTextField jPopis = new TngTextField();


  /**
   * Layout errors are shown to the user instead of being thrown, so the panel is still created,
   * possibly incomplete.
   */
  public PanelDodaciListHeader()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception
  {
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Objednávka"));
    setOpaque(false);

    jLabelDatum.setText(Nat.x("Dátum"));
    jLabelCdok.setText(Nat.x("Dodací list"));
    jLabelXp.setText(Nat.x("Na predajňu"));
    jLabelFirmaInfo.setText(Nat.x("Firma"));
    jLabelPopis.setText(Nat.x("Popis"));

    // Row 0 holds date, number and store side by side. The firm and description rows below span
    // the five field columns and stretch horizontally.
    add(jLabelDatum, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    add(jDatum, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
    add(jLabelCdok, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 1, 10), 0, 0));
    add(jCdok, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
    add(jLabelXp, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 1, 10), 0, 0));
    add(jXp, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));

    add(jLabelFirmaInfo, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    add(jFirmaInfo, new GridBagConstraints(1, 2, 5, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    add(jLabelPopis, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    add(jPopis, new GridBagConstraints(1, 4, 5, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

    // Every field is read-only because the panel only displays the note. Values change only
    // through refreshHeader.
    jDatum.setReadOnly(true);
    jCdok.setReadOnly(true);
    jXp.setReadOnly(true);
    jFirmaInfo.setReadOnly(true);
    jPopis.setReadOnly(true);
    jDatum.setColumns(7);
    jCdok.setColumns(16);
    jXp.setColumns(6);

    setOptimalSize();
  }

  /**
   * dl and dl.firma must be non-null because both are dereferenced. The firm field stays empty
   * unless dl.firma.isFirma() is true.
   */
  public void refreshHeader(DodaciList dl)
  {
    jDatum.setText(TngUtilities.dateToStr(dl.datum));
    jCdok.setText(dl.cislo);
    jXp.setText(dl.xp);
    String firmaInfo = dl.firma.isFirma() ? dl.firma.toString() : null;
    jFirmaInfo.setText(firmaInfo);
    jPopis.setText(dl.popis);
    // The description row, both label and field, is hidden when the text is empty and shown again
    // on a later refresh that has text.
    jLabelPopis.setVisible(!jPopis.isEmpty()); // prazdny popis sa skryje
    jPopis.setVisible(!jPopis.isEmpty());
  }

}
