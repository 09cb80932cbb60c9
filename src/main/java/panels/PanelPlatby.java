package panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;

import devices.TerminalResult;

import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.PayTerminalUtilities;
import kasa.PlatbaDruh;
import kasa.Voucher;
import kasa.VoucherPlatba;

import library.Nat;
import library.TngConnection;
import library.TngUtilities;

import panels.terminal.PanelPlatbaCardPay;

import swing.TngSwing;
import swing.component.TngButton;
import swing.component.TngComboBox;
import swing.component.TngLabel;
import swing.component.TngList;
import swing.component.TngScrollPane;
import swing.component.TngTextFieldBigDecimal;

/**
 * Payments of a document, a part of the dialogs that save one (sale, invoice and delivery-note
 * payment, credits). Payments other than cash are listed; what they leave of the sum to pay is paid
 * in cash. The cash taken from the customer gives the change.
 */
public class PanelPlatby extends TngPanel {
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelDruh = new TngLabel();
  private TngLabel jLabelHotovost = new TngLabel();
  private TngLabel jLabelPrijate = new TngLabel();
  private TngLabel jLabelVydat = new TngLabel();
  private TngComboBox<PlatbaDruh> jDruh = new TngComboBox<>();
  private TngTextFieldBigDecimal jSumaPlatby = new TngTextFieldBigDecimal();
  private TngButton jPridat = new TngButton();
  private TngButton jZrusit = new TngButton();
  private DefaultListModel<VoucherPlatba> platby = new DefaultListModel<>();
  private TngList<VoucherPlatba> jPlatby = new TngList<>();
  private TngScrollPane jScrollPlatby = new TngScrollPane();
  private TngTextFieldBigDecimal jHotovost = new TngTextFieldBigDecimal();
  private TngTextFieldBigDecimal jPrijate = new TngTextFieldBigDecimal();
  private TngTextFieldBigDecimal jVydat = new TngTextFieldBigDecimal();

  private BigDecimal limitHotovost;
  private BigDecimal uhrada = BigDecimal.ZERO;
  private String vs;

  public PanelPlatby() {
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
    jLabelDruh.setText(Nat.x("Platba"));
    jLabelHotovost.setText(Nat.x("V hotovosti"));
    jLabelPrijate.setText(Nat.x("Prijaté"));
    jLabelVydat.setText(Nat.x("Vydať"));
    jPridat.setText(Nat.x("Pridať platbu"));
    jPridat.setHitKey(KeyEvent.VK_F6);
    jPridat.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jPridat_actionPerformed();
      }
    });
    jZrusit.setText(Nat.x("Zrušiť platby"));
    jZrusit.setHitKey(KeyEvent.VK_F7);
    jZrusit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        zrusPlatby();
      }
    });
    jPrijate.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        recalc();
      }
    });
    jPlatby.setModel(platby);
    jScrollPlatby.getViewport().add(jPlatby);
    // A fixed size: the list's own grows with its first row and would squeeze the dialog's fields.
    jScrollPlatby.setPreferredSize(new java.awt.Dimension(260, 130));

    add(jLabelDruh, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 10), 0, 0));
    add(jDruh, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    add(jSumaPlatby, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 3, 0), 0, 0));
    add(jPridat, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 3, 0), 0, 0));
    add(jScrollPlatby, new GridBagConstraints(0, 1, 3, 3, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 60));
    add(jZrusit, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 3, 0), 0, 0));
    add(jLabelHotovost, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    add(jHotovost, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
    add(jLabelPrijate, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    add(jPrijate, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
    add(jLabelVydat, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    add(jVydat, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    for (TngTextFieldBigDecimal f : new TngTextFieldBigDecimal[] {jSumaPlatby, jHotovost, jPrijate, jVydat}) {
      f.setFieldSize('±', 11, 2);
      f.setMinDecimals(2);
      f.setColumns(12);
    }
    jPrijate.setName("prijate");
    jHotovost.setReadOnly(true);
    jVydat.setReadOnly(true);
  }

  /**
   * limitHotovost is the highest cash payment allowed (null or zero no limit). A sale (predaj) also
   * offers received payments; bezTalos leaves out the Talos card, e.g. when Talos credit is bought.
   */
  public void initialize(BigDecimal limitHotovost, boolean predaj, boolean bezTalos) {
    this.limitHotovost = limitHotovost;
    List<PlatbaDruh> druhy = new ArrayList<>();
    try {
      for (PlatbaDruh p : loadDruhy(KasaShare.connectionLocal)) {
        // Cash is the rest of every document; the Food card is paid by the Food plugin.
        if (p.isHotovost() || p.druh == PlatbaDruh.DRUH_FOOD_KARTA) continue;
        if (p.isPrijata() && !predaj) continue;
        if (p.isTalos() && bezTalos) continue;
        druhy.add(p);
      }
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    jDruh.setModel(new DefaultComboBoxModel<>(druhy.toArray(new PlatbaDruh[0])));
    boolean any = !druhy.isEmpty();
    jDruh.setEnabled(any);
    jSumaPlatby.setEnabled(any);
    jPridat.setEnabled(any);
    jZrusit.setEnabled(any);
  }

  private static List<PlatbaDruh> loadDruhy(TngConnection connection) throws Exception {
    List<String> kody = new ArrayList<>();
    Statement st = null;
    try {
      st = connection.execStatement(st, "SELECT xx FROM c_platby ORDER BY xx");
      ResultSet rs = st.getResultSet();
      while (rs.next())
        kody.add(rs.getString(1));
    }
    finally {
      connection.close(st);
    }
    List<PlatbaDruh> list = new ArrayList<>();
    for (String kod : kody)
      list.add(PlatbaDruh.load(connection, kod));
    return list;
  }

  /** The host's field of the sum to pay: every action on it (Enter, postActionEvent) takes the new sum. */
  public void setFieldSuma(final TngTextFieldBigDecimal jSuma) {
    jSuma.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        uhrada = jSuma.getBigDecimal();
        recalc();
      }
    });
  }

  /** Variable symbol given to the payment terminal. */
  public void setVs(String vs) {
    this.vs = vs;
  }

  /** Shows the sum and the payments of a stored document; cash is shown as taken. */
  public void setUhradaAndPlatbyByVoucher(BigDecimal uhrada, Voucher voucher) {
    this.uhrada = KasaUtilities.nullToZero(uhrada);
    platby.clear();
    BigDecimal hotovost = null;
    for (VoucherPlatba p : voucher.platby) {
      if (p.platbaDruh == null || p.platbaDruh.equals(PlatbaDruh.HOTOVOST))
        hotovost = KasaUtilities.nullToZero(hotovost).add(p.suma);
      else
        platby.addElement(p);
    }
    jPrijate.setBigDecimal(hotovost);
    recalc();
  }

  /** Payments can no longer change (the document is stored). */
  public void freezePlatby() {
    jDruh.setEnabled(false);
    jSumaPlatby.setReadOnly(true);
    jPridat.setEnabled(false);
    jZrusit.setEnabled(false);
    jPrijate.setReadOnly(true);
  }

  private BigDecimal sumPlatby(boolean withCashback) {
    BigDecimal s = BigDecimal.ZERO;
    for (int i = 0; i < platby.size(); i++) {
      VoucherPlatba p = platby.get(i);
      s = s.add(withCashback ? p.suma : p.getSumaWithoutCashback());
    }
    return s;
  }

  /** Cash is what the other payments leave; the cashback of a card is paid out of it. */
  private BigDecimal getHotovost() {
    return uhrada.subtract(sumPlatby(true));
  }

  private void recalc() {
    BigDecimal hotovost = getHotovost();
    jHotovost.setBigDecimal(hotovost);
    BigDecimal prijate = jPrijate.getBigDecimalOrNull();
    jVydat.setBigDecimal(prijate == null ? null : prijate.subtract(hotovost));
  }

  private void jPridat_actionPerformed() {
    PlatbaDruh druh = (PlatbaDruh) jDruh.getSelectedItem();
    if (druh == null) return;
    BigDecimal zostatok = uhrada.subtract(sumPlatby(false));
    if (zostatok.signum() == 0) {
      TngSwing.msgWarning(Nat.x("Suma na úhradu je už zaplatená"));
      return;
    }
    // An empty amount pays the rest.
    BigDecimal suma = jSumaPlatby.getBigDecimalOrNull();
    if (suma == null) suma = zostatok;
    VoucherPlatba platba = new VoucherPlatba(druh, suma, null);
    if (isMeal(druh)) {
      // As for bank cards, the terminal is not asked for more than the rest.
      if (zostatok.compareTo(suma) < 0) {
        TngSwing.msgNovalid(Nat.x("Suma platby presiahla zostávajúcu sumu %1 pre tento druhu platby", TngUtilities.numberToString(zostatok)), jSumaPlatby);
        return;
      }
      TerminalResult res = new TerminalResult();
      if (!PayTerminalUtilities.payFromMeal(suma, res)) return;
      platba.setTerminalAutorization(res.operator, res.customer, res.autrCode);
      if (res.price != null) platba.suma = res.price;
    }
    else if (druh.isBankovaKarta() && KasaShare.terminal != null) {
      // The terminal charges the card; the dialog fills the sum, cashback and authorisation.
      if (!PanelPlatbaCardPay.runModal(platba, zostatok, vs)) return;
    }
    else if (druh.kurz != null && druh.kurz.signum() != 0) {
      platba.sumaMena = suma.divide(druh.kurz, 2, RoundingMode.HALF_UP);
    }
    platby.addElement(platba);
    jSumaPlatby.empty();
    recalc();
  }

  /** A meal card the terminal pays as such; other cards it pays as bank cards. */
  private static boolean isMeal(PlatbaDruh druh) {
    return druh.isStravnaKarta() && PayTerminalUtilities.canPayMeal();
  }

  /**
   * Removes the payments; one the terminal charged is reversed through it first and stays when that
   * fails. True when none stays.
   */
  private boolean zrusPlatby() {
    for (int i = platby.size() - 1; i >= 0; i--) {
      VoucherPlatba p = platby.get(i);
      String ac = p.getAutrCode();
      if (ac == null || !p.platbaDruh.isBankovaKarta()
          || (isMeal(p.platbaDruh) ? PayTerminalUtilities.revertMeal(ac, p.suma) : PayTerminalUtilities.revertCard(ac, p.suma)))
        platby.remove(i);
    }
    recalc();
    return platby.isEmpty();
  }

  /** A dialog left before its document is stored drops the payments (frozen ones are stored). */
  @Override
  public boolean doCancel() throws Exception {
    return !jZrusit.isEnabled() || zrusPlatby();
  }

  /**
   * Writes the payments to the voucher: the listed ones and the rest in cash with the cash taken
   * and the change in its description. Refuses (with a message, false) payments above the sum, a
   * cash payment above the limit or less cash taken than due.
   */
  public boolean setPlatbyToVoucher(Voucher voucher, BigDecimal uhrada) {
    this.uhrada = KasaUtilities.nullToZero(uhrada);
    BigDecimal bezHotovosti = sumPlatby(false);
    if (bezHotovosti.abs().compareTo(this.uhrada.abs()) > 0 || (bezHotovosti.signum() * this.uhrada.signum() < 0))
      return TngSwing.msgNovalid(Nat.x("Súčet platieb presahuje sumu na úhradu"), jSumaPlatby);
    BigDecimal hotovost = getHotovost();
    if (KasaUtilities.isAbsSumaAbove(hotovost, limitHotovost))
      return TngSwing.msgNovalid(Nat.x("Platba v hotovosti presahuje limit %1", TngUtilities.numberToString(limitHotovost, 2)), jPrijate);
    BigDecimal prijate = jPrijate.getBigDecimalOrNull();
    if (prijate != null && hotovost.signum() > 0 && prijate.compareTo(hotovost) < 0)
      return TngSwing.msgNovalid(Nat.x("Prijatá hotovosť je menšia ako platba v hotovosti %1", TngUtilities.numberToString(hotovost, 2)), jPrijate);
    for (int i = 0; i < platby.size(); i++) {
      VoucherPlatba p = platby.get(i);
      if (p.platbaDruh.isTalos() && p.talosCard == null) {
        if (voucher.zakaznik == null || !voucher.zakaznik.isKarta())
          return TngSwing.msgNovalid(Nat.x("Platba kartou Talos vyžaduje zákaznícku kartu"), jDruh);
        p.talosCard = voucher.zakaznik.kartaKod;
      }
    }

    voucher.platby.clear();
    for (int i = 0; i < platby.size(); i++)
      voucher.platby.add(platby.get(i));
    if (hotovost.signum() != 0) {
      VoucherPlatba h = new VoucherPlatba(PlatbaDruh.HOTOVOST, hotovost, null);
      if (prijate != null && prijate.compareTo(hotovost) > 0)
        h.setDescription(Nat.x("prijaté %1, vydané %2", TngUtilities.numberToString(prijate, 2), TngUtilities.numberToString(prijate.subtract(hotovost), 2)));
      voucher.platby.add(h);
    }
    recalc();
    return true;
  }
}
