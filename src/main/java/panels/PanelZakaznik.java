/*
 * Keeps one Zakaznik that belongs to the panel. copyFrom, clear, changeKarta, changeFirmaPobocka
 * and setFirmaMode each change it and then call showZakaznik. showZakaznik refills every field and
 * sets which ones can be edited. getZakaznik works the other way: when there is no company from
 * table firmy, it copies the typed address into the model, then returns a new Zakaznik copied from
 * it. The PSČ button fills the postcode, town and state from the postcode list. The Osoby and
 * company info buttons work only when a company exists.
 */
package panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import kasa.Adresa;
import kasa.KasaShare;
import kasa.Stat;
import kasa.WindowDialog;
import kasa.Zakaznik;

import library.Nat;
import library.TngConnection;
import library.TngUtilities;

import panels.tables.PanelOsobySelect;
import panels.tables.PanelPscSelect;

import swing.TngSwing;
import swing.component.TngButton;
import swing.component.TngComboBox;
import swing.component.TngLabel;
import swing.component.TngTextField;

/**
 * Customer of a document as a part of other dialogs: the customer card and the company (odberatel)
 * with its address. The address of a company from table firmy is only shown; without such a company
 * it can be typed (e.g. a cash-on-delivery customer), with the postcode from the postcode list.
 */
public class PanelZakaznik extends TngPanel {
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelKarta = new TngLabel();
  private TngLabel jLabelFirma = new TngLabel();
  private TngLabel jLabelNazov = new TngLabel();
  private TngLabel jLabelUlica = new TngLabel();
  private TngLabel jLabelMesto = new TngLabel();
  private TngLabel jLabelStat = new TngLabel();
  private TngLabel jLabelIco = new TngLabel();
  private TngLabel jLabelIcdph = new TngLabel();
  private TngTextField jKarta = new TngTextField();
  private TngTextField jFirma = new TngTextField();
  private TngTextField jNazov1 = new TngTextField(60);
  private TngTextField jNazov2 = new TngTextField(60);
  private TngTextField jUlica = new TngTextField(60);
  private TngTextField jPsc = new TngTextField(10);
  private TngTextField jMesto = new TngTextField(60);
  private TngComboBox<Stat> jStat = new TngComboBox<>();
  private TngTextField jIco = new TngTextField(20);
  private TngTextField jDic = new TngTextField(20);
  private TngTextField jIcdph = new TngTextField(20);
  private TngButton jBtnPsc = new TngButton();
  private TngButton jBtnOsoby = new TngButton();
  private TngButton jBtnInfo = new TngButton();

  /**
   * The object is never replaced; it changes only through copyFrom, clear and load. getZakaznik
   * hands out a separate Zakaznik, not this one.
   */
  private final Zakaznik zakaznik = new Zakaznik();
  /**
   * This controls only whether the IČ DPH row is shown. It starts false, so the row stays hidden
   * until setFirmaMode(true).
   */
  private boolean firmaMode;

  public PanelZakaznik() {
    try {
      jbInit();
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
    setLayout(gridBagLayout1);
    setOpaque(false);
    jLabelKarta.setText(Nat.x("Karta"));
    jLabelFirma.setText(Nat.x("Firma"));
    jLabelNazov.setText(Nat.x("Názov"));
    jLabelUlica.setText(Nat.x("Ulica"));
    jLabelMesto.setText(Nat.x("PSČ, mesto"));
    jLabelStat.setText(Nat.x("Štát"));
    jLabelIco.setText(Nat.x("IČO, DIČ"));
    jLabelIcdph.setText(Nat.x("IČ DPH"));
    jBtnPsc.setText(Nat.x("PSČ"));
    jBtnPsc.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBtnPsc_actionPerformed();
      }
    });
    jBtnOsoby.setText(Nat.x("Osoby"));
    jBtnOsoby.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBtnOsoby_actionPerformed();
      }
    });
    jBtnInfo.setText(Nat.x("Informácie o firme"));
    jBtnInfo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // This uses the company and branch loaded at the moment of the click. showZakaznik enables
        // this button only when existsFirma is true.
        PanelFirmaInfo.runModal(zakaznik.odberatel.firma, zakaznik.odberatel.pobocka);
      }
    });

    // The rows run from 0 to 8. The second name line, at row 3, has no label and sits under Názov.
    int r = 0;
    addRow(r++, jLabelKarta, jKarta, null, null);
    addRow(r++, jLabelFirma, jFirma, null, jBtnOsoby);
    addRow(r++, jLabelNazov, jNazov1, null, jBtnInfo);
    addRow(r++, null, jNazov2, null, null);
    addRow(r++, jLabelUlica, jUlica, null, null);
    addRow(r++, jLabelMesto, jPsc, jMesto, jBtnPsc);
    addRow(r++, jLabelStat, jStat, null, null);
    addRow(r++, jLabelIco, jIco, jDic, null);
    addRow(r++, jLabelIcdph, jIcdph, null, null);

    // Card and company can't be typed; they change only through changeKarta, changeFirmaPobocka,
    // copyFrom and clear.
    jKarta.setReadOnly(true);
    jFirma.setReadOnly(true);
    jPsc.setColumns(8);
    // Without a local connection the state list stays empty, and showZakaznik then skips selecting
    // a state.
    if (KasaShare.connectionLocal.isConnected())
      Stat.fillStaty(jStat, KasaShare.connectionLocal);
    // The first display shows the empty customer, so the address fields start editable.
    showZakaznik();
  }

  private void addRow(int r, TngLabel label, java.awt.Component c1, java.awt.Component c2, java.awt.Component button) {
    if (label != null)
      add(label, new GridBagConstraints(0, r, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    // Without a second component, c1 spans columns 1 and 2 and takes the spare width. With one, c1
    // keeps its own width and c2 stretches, e.g. the short postcode next to a wide town.
    add(c1, new GridBagConstraints(1, r, c2 == null ? 2 : 1, 1, c2 == null ? 1.0 : 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    if (c2 != null)
      add(c2, new GridBagConstraints(2, r, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 1, 0), 0, 0));
    // Buttons always sit in column 3, outside the span, so they line up on the right.
    if (button != null)
      add(button, new GridBagConstraints(3, r, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 1, 0), 0, 0));
  }

  /** In company mode the VAT number of the company is shown too. */
  public void setFirmaMode(boolean firmaMode) {
    this.firmaMode = firmaMode;
    showZakaznik();
  }

  public void copyFrom(Zakaznik z) {
    zakaznik.copyFrom(z);
    showZakaznik();
  }

  public void clear() {
    zakaznik.clear();
    showZakaznik();
  }

  /** Loads the company "FIRMA" or "FIRMA.POBOCKA"; a missing one stays with existsFirma false. */
  public void changeFirmaPobocka(String firmaPobocka) {
    try {
      // Clearing first drops the card and address held before, so only the loaded company remains.
      // If the load fails, the error is shown and whatever the load left is displayed.
      zakaznik.clear();
      zakaznik.odberatel.load(KasaShare.connectionLocal, firmaPobocka);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    showZakaznik();
  }

  /** Loads the customer card with its company; a missing card stays with kartaExists false. */
  public void changeKarta(String karta) {
    try {
      // A failed load is shown as an error, and the customer is displayed in whatever state the
      // load left it.
      zakaznik.load(KasaShare.connectionLocal, karta);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    showZakaznik();
  }

  /** A copy of the customer, with the typed address when it is not a company from table firmy. */
  public Zakaznik getZakaznik() {
    // With a company from table firmy, the loaded address is kept as it is; its fields are
    // read-only anyway.
    if (!zakaznik.odberatel.existsFirma) {
      // A new address, so the one of the customer given to copyFrom stays as it was.
      Adresa a = new Adresa();
      zakaznik.odberatel.adresa = a;
      // Text is trimmed, and empty text is stored as null, e.g. "  " becomes null.
      a.nazov1 = TngUtilities.emptyToNull(jNazov1.getText().trim());
      a.nazov2 = TngUtilities.emptyToNull(jNazov2.getText().trim());
      a.ulica = TngUtilities.emptyToNull(jUlica.getText().trim());
      a.psc = TngUtilities.emptyToNull(jPsc.getText().trim());
      a.mesto = TngUtilities.emptyToNull(jMesto.getText().trim());
      Stat s = Stat.getSelectedStat(jStat);
      // The state is stored by its code; with no state selected it becomes null.
      a.stat = s == null ? null : s.kod;
      a.ico = TngUtilities.emptyToNull(jIco.getText().trim());
      a.dic = TngUtilities.emptyToNull(jDic.getText().trim());
      a.icdph = TngUtilities.emptyToNull(jIcdph.getText().trim());
    }
    Zakaznik z = new Zakaznik();
    z.copyFrom(zakaznik);
    return z;
  }

  private void showZakaznik() {
    jKarta.setText(zakaznik.isKarta() ? TngUtilities.strExt(zakaznik.kartaKod, " ", zakaznik.kartaMeno) : null);
    jFirma.setText(zakaznik.odberatel.isFirma() ? zakaznik.odberatel.getFirmaPobocka() : null);
    Adresa a = zakaznik.odberatel.adresa;
    jNazov1.setText(a.nazov1);
    jNazov2.setText(a.nazov2);
    jUlica.setText(a.ulica);
    jPsc.setText(a.psc);
    jMesto.setText(a.mesto);
    // The state is selected only when the list was filled, i.e. when there was a connection at
    // construction.
    if (jStat.getItemCount() > 0)
      Stat.setStat(jStat, a.stat);
    jIco.setText(a.ico);
    jDic.setText(a.dic);
    jIcdph.setText(a.icdph);
    jLabelIcdph.setVisible(firmaMode);
    jIcdph.setVisible(firmaMode);

    // Editability follows existsFirma. A company's address, IDs and state are locked and its Osoby
    // and info buttons work. Without a company it is the other way round.
    boolean editable = !zakaznik.odberatel.existsFirma;
    for (TngTextField f : new TngTextField[] {jNazov1, jNazov2, jUlica, jPsc, jMesto, jIco, jDic, jIcdph})
      f.setReadOnly(!editable);
    jStat.setEnabled(editable);
    jBtnPsc.setEnabled(editable);
    jBtnOsoby.setEnabled(zakaznik.odberatel.existsFirma);
    jBtnInfo.setEnabled(zakaznik.odberatel.existsFirma);
  }

  private void jBtnPsc_actionPerformed() {
    String psc = PanelPscSelect.runModal();
    // Null means the pick was cancelled, and the fields keep their values.
    if (psc == null) return;
    jPsc.setText(psc);
    // The town and the state come with the postcode.
    TngConnection connection = KasaShare.connectionLocal;
    PreparedStatement st = null;
    try {
      st = connection.prepareStatement("SELECT mesto,stat FROM c_psc WHERE xx=?");
      st.setString(1, psc);
      ResultSet rs = connection.executeQuery(st);
      // With no c_psc row only the postcode changes; the town and state keep what was there.
      if (rs.next()) {
        jMesto.setText(rs.getString(1));
        Stat.setStat(jStat, rs.getString(2));
      }
    }
    catch (Throwable e) {
      // On an error the chosen postcode stays in its field, and the error is shown.
      TngSwing.exceptionShow(e);
    }
    finally {
      connection.close(st);
    }
  }

  private void jBtnOsoby_actionPerformed() {
    // The persons of the current company are shown; the dialog's result is not read back.
    PanelOsobySelect p = new PanelOsobySelect(false, false);
    p.setData(zakaznik.odberatel);
    WindowDialog.runModal(p, 96);
  }
}
