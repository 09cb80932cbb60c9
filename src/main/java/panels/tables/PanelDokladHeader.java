/*
 * Stacks five left-aligned labels in column 0 and places a bold total beside them in column 1,
 * then fills them all from a Voucher in refreshHeader. The panel keeps no voucher of its own, so
 * callers must call refreshHeader again whenever the voucher changes.
 */
package panels.tables;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.Voucher;

import library.Nat;
import library.TngUtilities;

import panels.TngPanel;

import swing.component.TngLabel;

/**
 * The head of one document: its number, date, state, customer, note and total.
 */
public class PanelDokladHeader extends TngPanel {

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jDoklad = new TngLabel();
  private TngLabel jDatum = new TngLabel();
  private TngLabel jStav = new TngLabel();
  private TngLabel jZakaznik = new TngLabel();
  private TngLabel jPoznamka = new TngLabel();
  private TngLabel jSuma = new TngLabel();

  public PanelDokladHeader() {
    this.setLayout(gridBagLayout1);
    jSuma.changeFontAbsolute(Font.BOLD, 16);
    TngLabel[] labels = {jDoklad, jDatum, jStav, jZakaznik, jPoznamka};
    for (int i = 0; i < labels.length; i++) {
      labels[i].setHorizontalAlignment(TngLabel.LEFT);
      this.add(labels[i], new GridBagConstraints(0, i, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 10), 0, 0));
    }
    // The total spans all rows of the label column and sits top right without stretching; only
    // column 0 takes extra width.
    this.add(jSuma, new GridBagConstraints(1, 0, 1, labels.length, 0.0, 0.0
            , GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
  }

  public void refreshHeader(Voucher voucher) {
    jDoklad.setText(Nat.x("Doklad č. %1, uzávierka %2", String.valueOf(voucher.cdok), String.valueOf(voucher.uzavd)));
    jDatum.setText(TngUtilities.dateTimeToStr(voucher.datum));
    // For a cancelled document, the cancel text replaces the state name.
    jStav.setText(voucher.zmazany ? Nat.x("Zrušený doklad") : Voucher.getFlgstavName(voucher.flgstav));
    // A missing customer or an empty note shows a single space rather than an empty text, so the
    // label keeps a line's height and the rows do not collapse.
    jZakaznik.setText(voucher.zakaznik == null ? " " : String.valueOf(voucher.zakaznik));
    jPoznamka.setText(TngUtilities.isEmpty(voucher.poznamka) ? " " : voucher.poznamka);
    jSuma.setText(Nat.x("Suma %1", TngUtilities.price(voucher.suma)));
  }
}
