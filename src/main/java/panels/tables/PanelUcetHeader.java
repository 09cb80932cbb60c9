/*
 * Shows a read-only summary of one account document: account number, date and time, cashier,
 * customer and note. The constructor lays out label and field pairs in a grid through jbInit. Any
 * layout exception is reported through TngSwing rather than thrown. The owner then calls
 * refreshHeader with a UcetHead to fill the fields, and that call also hides the customer and note
 * rows when their text comes out empty.
 */
package panels.tables;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.KasaUtilities;

import library.Nat;
import library.TngUtilities;

import panels.TngPanel;

import plugin.UcetHead;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextField;

/**
 * Panel zobrazujúci hlavičku účtu.
 *
 */

public class PanelUcetHeader extends TngPanel {

  private GridBagLayout gridBagLayout1 = new GridBagLayout();

  private TngLabel jLabelUcet      = new TngLabel();
  private TngLabel jLabelPoznamka  = new TngLabel();
  private TngLabel jLabelZakaznik  = new TngLabel();
  private TngLabel jLabelDatum     = new TngLabel();
  private TngLabel jLabelPokladnik = new TngLabel();

  private TngTextField jUcet      = new TngTextField();
  private TngTextField jPoznamka  = new TngTextField();
  private TngTextField jZakaznik  = new TngTextField();
  private TngTextField jDatum     = new TngTextField();
  private TngTextField jPokladnik = new TngTextField();

//--------------------------------------------------------------------------------------------------

  public PanelUcetHeader() {
    // The exception is shown and swallowed, so creating the panel never throws, even if jbInit
    // stopped partway and left the layout incomplete.
    try {
      jbInit();
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Doklad"));
    setOpaque(false);

    jLabelUcet.setText(Nat.x("Účet"));
    jLabelPoznamka.setText(Nat.x("Poznámka"));
    jLabelZakaznik.setText(Nat.x("Zákazník"));
    jLabelDatum.setText(Nat.x("Dátum"));
    jLabelPokladnik.setText(Nat.x("Pokladník"));

    // The first grid row holds account, date and cashier in columns 0 to 5. Only the cashier field
    // has weightx 1.0 and HORIZONTAL fill, so it takes all spare width while account and date keep
    // their preferred widths.
    add(jLabelUcet     , new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.EAST ,GridBagConstraints.NONE      , new Insets(0,  0,  1,  10), 0, 0));
    add(jUcet          , new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,GridBagConstraints.WEST ,GridBagConstraints.NONE      , new Insets(0,  0,  1,  0) , 0, 0));
    add(jLabelDatum    , new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,GridBagConstraints.EAST ,GridBagConstraints.NONE      , new Insets(0,  10, 1,  10), 0, 0));
    add(jDatum         , new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,GridBagConstraints.WEST ,GridBagConstraints.NONE      , new Insets(0,  0,  1,  0) , 0, 0));
    add(jLabelPokladnik, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,GridBagConstraints.EAST ,GridBagConstraints.NONE      , new Insets(0,  10, 1,  10), 0, 0));
    add(jPokladnik     , new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0,GridBagConstraints.WEST ,GridBagConstraints.HORIZONTAL, new Insets(0,  0,  1,  0) , 0, 0));

    // Customer sits at gridy 4 and note at gridy 7. GridBagLayout gives rows without components no
    // height, so the skipped indices add no space. Spanning 5 columns from column 1 lets the field
    // run under account, date and cashier.
    add(jLabelZakaznik , new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,GridBagConstraints.EAST ,GridBagConstraints.NONE      , new Insets(0,  0,  1,  10), 0, 0));
    add(jZakaznik      , new GridBagConstraints(1, 4, 5, 1, 1.0, 0.0,GridBagConstraints.WEST ,GridBagConstraints.HORIZONTAL, new Insets(0,  0,  1,  0) , 0, 0));

    // The last row has a bottom inset of 0, while the rows above use 1 pixel to separate
    // themselves.
    add(jLabelPoznamka , new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,GridBagConstraints.EAST ,GridBagConstraints.NONE      , new Insets(0,  0,  0,  10), 0, 0));
    add(jPoznamka      , new GridBagConstraints(1, 7, 5, 1, 1.0, 0.0,GridBagConstraints.WEST ,GridBagConstraints.HORIZONTAL, new Insets(0,  0,  0,  0) , 0, 0));

    // All five fields are display-only, and their content comes from refreshHeader alone.
    jUcet     .setReadOnly(true);
    jPoznamka .setReadOnly(true);
    jZakaznik .setReadOnly(true);
    jDatum    .setReadOnly(true);
    jPokladnik.setReadOnly(true);

    // Account and date do not stretch, so these column counts fix their widths. They are set
    // before setOptimalSize runs.
    jUcet.setColumns(9);
    jDatum.setColumns(11);

    setOptimalSize();
  }

//--------------------------------------------------------------------------------------------------

  public void refreshHeader(UcetHead head) {
    // The customer code and customer name are combined with a space into one line for the customer
    // field.
    String zak = TngUtilities.strExt(head.zakaznik, " ", head.zakmeno);

    // The account number is shown as a plain decimal integer, and the timestamp uses the shared
    // date-with-hours-and-minutes format.
    jUcet.setText(Integer.toString(head.ucet));
    jDatum.setText(TngUtilities.dateTimeToStr(head.xd, KasaUtilities.fmtDateHm));
    jPokladnik.setText(head.pokladnik);
    jZakaznik.setText(zak);
    jPoznamka.setText(head.poznamka);

    // Visibility is decided from the field contents after setText, so an account without customer
    // or note shows only the first row. It is re-evaluated on every call, so a later header that
    // has these values shows the rows again.
    jLabelZakaznik.setVisible(!jZakaznik.isEmpty());
    jZakaznik.setVisible(!jZakaznik.isEmpty());
    jLabelPoznamka.setVisible(!jPoznamka.isEmpty());
    jPoznamka.setVisible(!jPoznamka.isEmpty());
  }
}
