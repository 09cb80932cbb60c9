package panels.tools;

import devices.ReadersListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.JPanel;

import devices.FiskalVat;

import kasa.Barcode;
import kasa.BarcodeDocument;
import kasa.BarcodeItem;
import kasa.Buttonable;
import kasa.FiskalUtilities;
import kasa.Fkeys;
import kasa.Hotkey;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.Option;
import kasa.PayTerminalUtilities;
import kasa.Pokladnik;
import kasa.Voucher;
import kasa.VoucherCena;
import kasa.VoucherExtraZlava;
import kasa.VoucherItem;
import kasa.VoucherItemGroup;
import kasa.VoucherTovar;
import kasa.WindowDialog;
import kasa.Zakaznik;

import library.Nat;
import library.TngConnection;
import library.TngUtilities;
import library.api.Api;
import library.api.DataMeal;
import library.api.DataMenuRow;

import panels.PanelBalenie;
import panels.PanelBarcodes;
import panels.PanelFirma;
import panels.PanelHotkeysEditZlava;
import panels.PanelHotkeysSubLevel;
import panels.PanelMnozstvo;
import panels.PanelOptions;
import panels.PanelPoznamkaPolozka;
import panels.PanelUhradaDodaciList;
import panels.PanelUhradaFaktury;
import panels.PanelUlozPredaj;
import panels.PanelVzorkovnik;
import panels.PanelZaruka;
import panels.buttons.ToolsButtonSubmenu;
import panels.plugin.PanelFoodKredit;
import panels.plugin.PanelTalosKredit;
import panels.tables.PanelCennikSelect;
import panels.tables.PanelDokladyView;
import panels.tables.PanelNakupyView;
import panels.tables.PanelObjednavkyView;
import panels.tables.PanelSaldoSelect;
import panels.tables.PanelZakaznikSelect;
import panels.terminal.PanelTopMobileUloz;

import plugin.Food;
import plugin.FoodCard;
import plugin.Ucet;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextField;

/**
 * Sale screen (card PREDAJ of the main window): the items of the voucher in progress
 * (KasaShare.voucherView) with its sum (KasaShare.voucherSubtotal), the code line for goods codes
 * and barcodes (typed, "3*kod" for a quantity, or read by a reader), the functions of the sale as
 * buttons and the hotkey grid. Enter on an empty code line closes the sale by payment.
 */
public class ToolsPanelPredaj extends ToolsPanel implements ReadersListener {

  /** Function numbers of the sale screen that the settings can switch off (Fkeys). */
  private static final int FKEY_MNOZSTVO = 1;
  private static final int FKEY_BALENIE = 2;
  private static final int FKEY_VAHA = 3;
  private static final int FKEY_ZRUS_POLOZKU = 4;
  private static final int FKEY_ZLAVA = 5;
  private static final int FKEY_ZLAVA_DOKLADU = 6;
  private static final int FKEY_CENNIK = 7;
  private static final int FKEY_FIRMA = 8;
  private static final int FKEY_KARTA = 9;
  private static final int FKEY_POZNAMKA = 10;
  private static final int FKEY_HOTKEYS = 13;
  private static final int FKEY_OBALY = 14;
  private static final int FKEY_OBJEDNAVKY = 16;
  private static final int FKEY_NAKUPY = 17;
  private static final int FKEY_SALDO = 18;
  private static final int FKEY_UHRADA_FAKTURY = 19;
  private static final int FKEY_UHRADA_DL = 20;
  private static final int FKEY_FOOD = 21;
  private static final int FKEY_TALOS = 22;
  private static final int FKEY_MOBIL = 24;
  private static final int FKEY_ZRUS_DOKLAD = 25;
  private static final int FKEY_DOKLADY = 26;

  public final PredajLayout jPredajLayout = new PredajLayout();

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JPanel jPanelLeft = new JPanel(new GridBagLayout());
  private JPanel jPanelButtons = new JPanel(new GridLayout(0, 2, 4, 4));
  private TngLabel jLabelKod = new TngLabel();
  private TngTextField jKod = new TngTextField(60);
  private TngLabel jInfo = new TngLabel();
  private TngLabel jZakaznik = new TngLabel();
  private PanelToolsMatrixGrid jHotkeys = new PanelToolsMatrixGrid();

  private ToolsButtonSubmenu jPlatba = new ToolsButtonSubmenu(Nat.x("Platba"));
  private ToolsButtonSubmenu jMnozstvo = new ToolsButtonSubmenu(Nat.x("Množstvo"));
  private ToolsButtonSubmenu jBalenie = new ToolsButtonSubmenu(Nat.x("Balenie"));
  private ToolsButtonSubmenu jVaha = new ToolsButtonSubmenu(Nat.x("Váha"));
  private ToolsButtonSubmenu jZrusPolozku = new ToolsButtonSubmenu(Nat.x("Zrušiť položku"));
  private ToolsButtonSubmenu jZlava = new ToolsButtonSubmenu(Nat.x("Zľava položky"));
  private ToolsButtonSubmenu jZlavaDokladu = new ToolsButtonSubmenu(Nat.x("Zľava dokladu"));
  private ToolsButtonSubmenu jCennik = new ToolsButtonSubmenu(Nat.x("Cenník"));
  private ToolsButtonSubmenu jObaly = new ToolsButtonSubmenu(Nat.x("Obaly"));
  private ToolsButtonSubmenu jDoklady = new ToolsButtonSubmenu(Nat.x("Riadky z dokladu"));
  private ToolsButtonSubmenu jFirma = new ToolsButtonSubmenu(Nat.x("Firma"));
  private ToolsButtonSubmenu jKarta = new ToolsButtonSubmenu(Nat.x("Zákaznícka karta"));
  private ToolsButtonSubmenu jPoznamka = new ToolsButtonSubmenu(Nat.x("Poznámka položky"));
  private ToolsButtonSubmenu jVyrcislo = new ToolsButtonSubmenu(Nat.x("Sériové číslo"));
  private ToolsButtonSubmenu jZaruka = new ToolsButtonSubmenu(Nat.x("Záruka"));
  private ToolsButtonSubmenu jPredavac = new ToolsButtonSubmenu(Nat.x("Predavač"));
  private ToolsButtonSubmenu jHotkeysAll = new ToolsButtonSubmenu(Nat.x("Rýchle klávesy"));
  private ToolsButtonSubmenu jUcty = new ToolsButtonSubmenu(Nat.x("Uložiť účet"));
  private ToolsButtonSubmenu jUctyLoad = new ToolsButtonSubmenu(Nat.x("Načítať účet"));
  private ToolsButtonSubmenu jObjednavky = new ToolsButtonSubmenu(Nat.x("Objednávky"));
  private ToolsButtonSubmenu jNakupy = new ToolsButtonSubmenu(Nat.x("Nákupy zákazníka"));
  private ToolsButtonSubmenu jSaldo = new ToolsButtonSubmenu(Nat.x("Saldo firmy"));
  private ToolsButtonSubmenu jUhradaFaktury = new ToolsButtonSubmenu(Nat.x("Úhrada faktúry"));
  private ToolsButtonSubmenu jUhradaDl = new ToolsButtonSubmenu(Nat.x("Úhrada dodacieho listu"));
  private ToolsButtonSubmenu jFoodKarta = new ToolsButtonSubmenu(Nat.x("Food karta"));
  private ToolsButtonSubmenu jFoodKredit = new ToolsButtonSubmenu(Nat.x("Food kredit"));
  private ToolsButtonSubmenu jFoodMenu = new ToolsButtonSubmenu(Nat.x("Menu jedálne"));
  private ToolsButtonSubmenu jTalosKredit = new ToolsButtonSubmenu(Nat.x("Talos kredit"));
  private ToolsButtonSubmenu jMobil = new ToolsButtonSubmenu(Nat.x("Dobitie mobilu"));
  private ToolsButtonSubmenu jZrusDoklad = new ToolsButtonSubmenu(Nat.x("Zrušiť doklad"));

  /** Buttons with their function number, shown when the function is allowed. */
  private final List<Object[]> functions = new ArrayList<>();

  private Voucher voucher = new Voucher();
  /** Discount of the whole voucher in percent, null none; recounted with every change of items. */
  private BigDecimal zlavaDokladu;

  public ToolsPanelPredaj() {
    try {
      jbInit();
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
    setSize(new Dimension(1000, 600));
    setLayout(gridBagLayout1);
    jPanelLeft.setOpaque(false);
    jPanelButtons.setOpaque(false);
    jLabelKod.setText(Nat.x("Kód / EAN"));
    jKod.setColumns(20);
    // The code line keeps the keyboard; losing it must not close the sale.
    jKod.enterNotTransferFocus();
    jKod.actionNotLostFocus();
    jKod.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jKod_actionPerformed();
      }
    });
    jInfo.setText(" ");
    jZakaznik.setText(" ");

    addFunction(0, jPlatba, KeyEvent.VK_F12, () -> voucherClose());
    addFunction(FKEY_MNOZSTVO, jMnozstvo, KeyEvent.VK_F8, () -> mnozstvo());
    addFunction(FKEY_BALENIE, jBalenie, 0, () -> balenie());
    addFunction(FKEY_VAHA, jVaha, KeyEvent.VK_F10, () -> vaha());
    addFunction(FKEY_ZRUS_POLOZKU, jZrusPolozku, KeyEvent.VK_DELETE, () -> zrusPolozku());
    addFunction(FKEY_ZLAVA, jZlava, 0, () -> zlavaPolozky());
    addFunction(FKEY_ZLAVA_DOKLADU, jZlavaDokladu, 0, () -> zlavaDokladu());
    addFunction(FKEY_CENNIK, jCennik, KeyEvent.VK_F9, () -> cennik());
    addFunction(FKEY_OBALY, jObaly, 0, () -> obaly());
    addFunction(FKEY_DOKLADY, jDoklady, 0, () -> { if (PanelDokladyView.runModalAndInsertToVoucher(voucher)) refresh(); });
    addFunction(FKEY_FIRMA, jFirma, 0, () -> firma());
    addFunction(FKEY_KARTA, jKarta, 0, () -> karta());
    addFunction(FKEY_POZNAMKA, jPoznamka, 0, () -> textPolozky(Nat.x("Poznámka položky"), vi -> vi.poznamka, (vi, h) -> vi.poznamka = h));
    addFunction(Fkeys.FKEY_VYRCISLO, jVyrcislo, 0, () -> textPolozky(Nat.x("Sériové číslo"), vi -> vi.vyrcislo, (vi, h) -> vi.vyrcislo = h));
    addFunction(Fkeys.FKEY_ZARUKA, jZaruka, 0, () -> zaruka());
    addFunction(Fkeys.FKEY_PREDAVAC, jPredavac, 0, () -> textPolozky(Nat.x("Predavač"), vi -> vi.predavac, (vi, h) -> vi.predavac = h));
    addFunction(FKEY_HOTKEYS, jHotkeysAll, 0, () -> hotkeyAction(null));
    addFunction(Fkeys.FKEY_UCTY, jUcty, 0, () -> ucetUloz());
    addFunction(Fkeys.FKEY_UCTY, jUctyLoad, 0, () -> ucetNacitaj());
    addFunction(FKEY_OBJEDNAVKY, jObjednavky, 0, () -> objednavky());
    addFunction(FKEY_NAKUPY, jNakupy, 0, () -> nakupy());
    addFunction(FKEY_SALDO, jSaldo, 0, () -> saldo());
    addFunction(FKEY_UHRADA_FAKTURY, jUhradaFaktury, 0, () -> { PanelUhradaFaktury.runModalNew(voucher.zakaznik); refresh(); });
    addFunction(FKEY_UHRADA_DL, jUhradaDl, 0, () -> { PanelUhradaDodaciList.runModalNew(voucher.zakaznik); refresh(); });
    addFunction(FKEY_FOOD, jFoodKarta, 0, () -> foodKarta());
    addFunction(FKEY_FOOD, jFoodKredit, 0, () -> foodKredit());
    addFunction(FKEY_FOOD, jFoodMenu, 0, () -> foodMenu());
    addFunction(FKEY_TALOS, jTalosKredit, 0, () -> PanelTalosKredit.runModalNew());
    addFunction(FKEY_MOBIL, jMobil, 0, () -> mobil());
    addFunction(FKEY_ZRUS_DOKLAD, jZrusDoklad, 0, () -> zrusDoklad());

    jHotkeys.setActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof Hotkey)
          hotkeyAction((Hotkey) e.getSource());
      }
    });

    jPanelLeft.add(jLabelKod, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 10), 0, 0));
    jPanelLeft.add(jKod, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    jPanelLeft.add(jInfo, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    add(jPanelLeft, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    add(jZakaznik, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    add(jHotkeys, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    add(jPanelButtons, new GridBagConstraints(1, 0, 1, 5, 0.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.VERTICAL, new Insets(5, 0, 5, 5), 0, 0));
  }

  private void addFunction(int fkey, ToolsButtonSubmenu button, int hitKey, Runnable action) {
    button.setIcon(Icons.getIcon("icon_predaj.png"));
    if (hitKey != 0)
      button.setHitKey(hitKey);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          action.run();
        }
        catch (Throwable ex) {
          TngSwing.exceptionShow(ex);
        }
        jKod.requestFocusInWindow();
      }
    });
    functions.add(new Object[] {fkey, button});
    jPanelButtons.add(button);
  }

  //--------------------------------------------------------------------
  // volania z hlavneho okna

  /** Once after the main window is shown: the shared item list and sum join the screen. */
  public void initialize() {
    add(KasaShare.voucherView, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    add(KasaShare.voucherSubtotal, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    refresh();
  }

  /** The settings, hotkeys or functions changed. */
  public void configChanged() {
    boolean terminal = KasaShare.terminal != null;
    // Only the offered functions are in the button columns, so no cell stays empty.
    jPanelButtons.removeAll();
    for (Object[] f : functions) {
      int fkey = (Integer) f[0];
      ToolsButtonSubmenu b = (ToolsButtonSubmenu) f[1];
      boolean visible = fkey == 0 || KasaShare.fkeys.isAllowed(fkey);
      if (fkey == FKEY_FOOD) visible &= b == jFoodMenu ? Food.canMenu() : Food.isEnabled();
      if (fkey == FKEY_MOBIL) visible &= terminal && PayTerminalUtilities.canTopMobile();
      b.setVisible(visible);
      if (visible) jPanelButtons.add(b);
    }
    // A new voucher takes the price group of the changed configuration.
    if (voucher.isPure())
      voucher.newVoucher();
    jPredajLayout.loadMeasures(this);
    refresh();
  }

  /** Work started on the sale (unpaid items, customer or note) must be finished before leaving. */
  public boolean needSave() {
    return !voucher.isPure();
  }

  /** A new empty voucher; it starts by choosing a company when the settings say so. */
  public void voucherNew() {
    voucher = new Voucher();
    zlavaDokladu = null;
    jInfo.setText(" ");
    refresh();
    if (KasaShare.fiskal != null)
      FiskalUtilities.displayIdle();
    if (KasaShare.config.zaciatokPredaja == 2)
      firma();
    jKod.requestFocusInWindow();
  }

  /** The window came back from another program: the code line takes the keyboard. */
  public void windowActivated() {
    jKod.requestFocusInWindow();
  }

  /** The grid of the top level hotkeys, sized by the layout. */
  void refreshHotkeys() {
    jHotkeys.clear();
    List<Buttonable> buttons = new ArrayList<>();
    for (char c = 'A'; c <= 'Z'; c++) {
      Hotkey h = KasaShare.hotkeys.getHotkeyChild(null, c);
      if (h != null) buttons.add(h);
    }
    if (buttons.isEmpty()) return;
    // The letters are typed into the code line, so they are only shown on the buttons.
    jHotkeys.setData(buttons.toArray(new Buttonable[0]), jPredajLayout.hotkeyCols, jPredajLayout.hotkeyRows, false);
    revalidate();
  }

  /** Width of the function buttons beside the item list. */
  int getButtonsWidth() {
    return jPanelButtons.getPreferredSize().width;
  }

  Voucher getVoucher() {
    return voucher;
  }

  //--------------------------------------------------------------------
  // obnova zobrazenia

  private void refresh() {
    applyZlavaDokladu();
    voucher.suma = voucher.calcSuma();
    if (KasaShare.voucherView.getVoucher() != voucher)
      KasaShare.voucherView.setVoucher(voucher);
    else
      KasaShare.voucherView.refresh();
    KasaShare.voucherSubtotal.refresh(voucher);
    String z = voucher.zakaznik == null ? "" : voucher.zakaznik.toString();
    if (voucher.foodCard != null) z = TngUtilities.strExt(z, ", ", Food.getCardOscOrName(voucher.foodCard));
    jZakaznik.setText(z.length() == 0 ? " " : Nat.x("Zákazník: %1", z));
  }

  /** The selected item, else the last one; a warning and null on an empty voucher. */
  private VoucherItem getSelectedItem() {
    int i = KasaShare.voucherView.getSelectedIndex();
    if (i < 0) i = voucher.count() - 1;
    if (i < 0) {
      TngSwing.msgWarning(Nat.x("Doklad neobsahuje žiadnu položku"));
      return null;
    }
    VoucherItem vi = voucher.get(i);
    if (vi.zmazany) {
      TngSwing.msgWarning(Nat.x("Položka %1 je zrušená", vi.toString()));
      return null;
    }
    return vi;
  }

  private void itemChanged(VoucherItem vi) {
    refresh();
    int i = -1;
    for (int j = 0; j < voucher.count(); j++)
      if (voucher.get(j) == vi) i = j;
    KasaShare.voucherView.setSelectedIndex(i);
    jInfo.setText(vi.getNazov(false) + "  " + TngUtilities.numberToString(vi.mnozstvo) + " x " + TngUtilities.numberToString(vi.cena, 2)
        + " = " + TngUtilities.numberToString(vi.suma, 2));
    if (KasaShare.fiskal != null)
      FiskalUtilities.displayLines(vi.getNazov(KasaShare.config.displayNazovPlu), TngUtilities.numberToString(vi.suma, 2), Nat.x("SPOLU"),
          TngUtilities.numberToString(voucher.calcSumaWithZaokr(), 2));
  }

  //--------------------------------------------------------------------
  // zadanie kodu

  private void jKod_actionPerformed() {
    String text = jKod.getText().trim();
    jKod.setText(null);
    try {
      // Enter on an empty line closes the sale.
      if (text.length() == 0) {
        if (voucher.count() > 0) voucherClose();
        return;
      }
      addKod(text);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * A typed code: "3*kod" sells 3 pieces. The code is a goods code or a barcode; an unknown one is
   * refused.
   */
  boolean addKod(String text) throws Exception {
    BigDecimal mn = null;
    int i = text.indexOf('*');
    if (i > 0) {
      try {
        mn = new BigDecimal(text.substring(0, i).trim().replace(',', '.'));
      }
      catch (NumberFormatException e) {
        return TngSwing.msgWarning(Nat.x("Nesprávne zadané množstvo %1", text.substring(0, i)));
      }
      text = text.substring(i + 1).trim();
    }
    if (existsTovar(text))
      return addTovar(text, mn);
    ArrayList<BarcodeItem> barcodes = new ArrayList<>();
    Barcode.findTovary(KasaShare.connectionLocal, text, barcodes);
    if (!barcodes.isEmpty())
      return addBarcodeItem(PanelBarcodes.selectFromBarcodes(barcodes, voucher), mn);
    return TngSwing.msgWarning(Nat.x("Tovar %1 neexistuje", text));
  }

  private static boolean existsTovar(String kod) throws Exception {
    TngConnection connection = KasaShare.connectionLocal;
    PreparedStatement st = null;
    try {
      st = connection.prepareStatement("SELECT null FROM tovary WHERE xx=?");
      st.setString(1, kod);
      return connection.executeQuery(st).next();
    }
    finally {
      connection.close(st);
    }
  }

  private boolean addBarcodeItem(BarcodeItem b, BigDecimal mn) throws Exception {
    if (b == null) return false;
    // The quantity of the barcode (package, weight) times the typed one.
    BigDecimal m = b.mnozstvo;
    if (mn != null) m = m == null ? mn : m.multiply(mn);
    return addTovar(b.tovar, m);
  }

  /** Adds goods kod, quantity mn (null one) at its price for the voucher's price group and customer. */
  private boolean addTovar(String kod, BigDecimal mn) throws Exception {
    VoucherTovar t = new VoucherTovar();
    t.load(KasaShare.connectionLocal, kod);
    if (t.neaktivna)
      return TngSwing.msgWarning(Nat.x("Tovar %1 nie je aktívny", t.toString()));
    VoucherItem vi = new VoucherItem(t, mn == null ? BigDecimal.ONE : mn, voucher.censkup);
    if (voucher.getFirma() != null) {
      VoucherCena c = VoucherCena.findCena(KasaShare.connectionLocal, kod, voucher.censkup, null, voucher.getFirma(), voucher.getPobocka());
      if (c != null) vi.setCena(c, vi.flgDph, null, false, null, null);
    }
    if (vi.cennik == null)
      return TngSwing.msgWarning(Nat.x("Tovar %1 nemá cenu", t.toString()));
    vi.changeFlgdphAndRecalc(voucher.resolveFlgDphForItem(vi));
    if (!vi.validateMn(vi.mnozstvo)) return false;
    if (vi.mnozstvo.signum() < 0 && t.kategoria != VoucherTovar.KATEGORIA_OBAL && !KasaShare.getAccess(Pokladnik.PRAVO_STORNO))
      return false;
    if (t.zaruka > 0) {
      Calendar c = Calendar.getInstance();
      c.add(Calendar.MONTH, t.zaruka);
      vi.zaruka = c.getTime();
    }
    if (voucher.foodCard != null && !Food.changeVoucherItem(voucher, vi, -1)) // -1: new item at the end, over the limit the cashier is asked
      return false;
    // the FOOD card chose the item's price group (meal, subsidy, goods): its price, as Voucher.changeCard does
    VoucherCena cf = voucher.foodCard == null ? null : VoucherCena.findCena(KasaShare.connectionLocal, kod, vi.censkup, null, voucher.getFirma(), voucher.getPobocka());
    if (cf != null) vi.setCena(cf, vi.flgDph, null, false, null, null);
    voucher.add(vi);
    itemChanged(vi);
    return true;
  }

  //--------------------------------------------------------------------
  // citacky

  /**
   * Barcode (type 0): a document (invoice, delivery note, order), goods or a customer card in the
   * EAN; other readers give customer cards.
   */
  @Override
  public void codeReaded(Object device, String code, int type) {
    try {
      if (type == 0) {
        BarcodeDocument bd = BarcodeDocument.createFromBarcode(code);
        if (bd != null) {
          if (bd.isModuleFav()) PanelUhradaFaktury.runModalNew(bd.id);
          else if (bd.isModuleSkl()) PanelUhradaDodaciList.runModalNew(bd.id);
          else if (bd.isModuleObp()) objednavky();
          return;
        }
        ArrayList<BarcodeItem> barcodes = new ArrayList<>();
        Barcode.findTovary(KasaShare.connectionLocal, code, barcodes);
        if (!barcodes.isEmpty()) {
          addBarcodeItem(PanelBarcodes.selectFromBarcodes(barcodes, voucher), null);
          return;
        }
        if (loadKarta(KasaUtilities.resolveZakaznikCode(type, code), false))
          return;
        TngSwing.msgWarning(Nat.x("Nenájdený tovar pre čiarový kód %1", Barcode.getGtinSafe(code)));
        return;
      }
      loadKarta(KasaUtilities.resolveZakaznikCode(type, code), true);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }

  /** Customer card to the voucher; with warn a missing or invalid card is told. */
  private boolean loadKarta(String karta, boolean warn) throws Exception {
    if (karta == null || karta.length() == 0 || karta.length() > 20) return false;
    Zakaznik z = new Zakaznik();
    z.load(KasaShare.connectionLocal, karta);
    if (!z.kartaExists() && !warn) return false;
    if (!z.kartaCheckForUse(voucher.datum)) return true;
    voucher.changeZakaznik(z);
    refresh();
    return true;
  }

  //--------------------------------------------------------------------
  // funkcie predaja

  /** Payment and close (a Food basket issuing till saves to the card's basket); a saved voucher starts a new one. */
  void voucherClose() {
    if (voucher.count() == 0) {
      TngSwing.msgWarning(Nat.x("Doklad neobsahuje žiadnu položku"));
      return;
    }
    refresh();
    if (Food.isKosikVydaj()) {
      if (Food.saveKosik(voucher))
        voucherNew();
      return;
    }
    if (PanelUlozPredaj.runModalNew(voucher))
      voucherNew();
    else
      refresh();
  }

  private void mnozstvo() {
    VoucherItem vi = getSelectedItem();
    if (vi == null) return;
    changeMnozstvo(vi, PanelMnozstvo.runModal(vi));
  }

  private void balenie() {
    VoucherItem vi = getSelectedItem();
    if (vi == null) return;
    changeMnozstvo(vi, PanelBalenie.runModal(vi));
  }

  private void vaha() {
    VoucherItem vi = getSelectedItem();
    if (vi == null) return;
    // Without a scale the weighing dialog would only repeat the scale's error.
    if (!KasaShare.scaleCasEd.isOpened()) {
      TngSwing.msgWarning(Nat.x("Váha nie je otvorená"));
      return;
    }
    changeMnozstvo(vi, KasaUtilities.readWeightImmediate());
  }

  /** New quantity mn (null no change) of the item. */
  void changeMnozstvo(VoucherItem vi, BigDecimal mn) {
    if (mn == null) return;
    vi.mnozstvo = mn;
    vi.adjust();
    itemChanged(vi);
  }

  private void zrusPolozku() {
    VoucherItem vi = getSelectedItem();
    if (vi == null) return;
    if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte zrušiť položku %1?", vi.toString()))) return;
    if (!KasaShare.getAccess(Pokladnik.PRAVO_MAZAT)) return;
    // The item stays on the voucher as cancelled, so the cancellation is recorded; a row of the
    // Food basket is cancelled in the basket too, with the rows bound to it.
    if (vi.kosikXx == null)
      vi.zmazany = true;
    else if (!Food.changeFlagZmazanyInKosik(new VoucherItemGroup(voucher, voucher.indexOf(vi)), true))
      return;
    itemChanged(vi);
  }

  private void zlavaPolozky() {
    VoucherItem vi = getSelectedItem();
    if (vi == null) return;
    if (!KasaShare.getAccess(Pokladnik.PRAVO_ZLAVA)) return;
    changeZlava(vi, PanelHotkeysEditZlava.runModal(vi.zlava));
  }

  /** Discount zlava percent (null no change) on the item, unless its price forbids discounts. */
  void changeZlava(VoucherItem vi, BigDecimal zlava) {
    if (zlava == null) return;
    if (vi.zlavaTyp == VoucherCena.ZLAVA_TYP_ZAKAZ || vi.zavazna) {
      TngSwing.msgWarning(Nat.x("Na položku %1 nie je možné poskytnúť zľavu", vi.toString()));
      return;
    }
    vi.zlava = KasaUtilities.zeroToNull(zlava);
    vi.zlavaZmenena = true;
    vi.adjust();
    itemChanged(vi);
  }

  private void zlavaDokladu() {
    if (!KasaShare.getAccess(Pokladnik.PRAVO_ZLAVA)) return;
    changeZlavaDokladu(PanelHotkeysEditZlava.runModal(zlavaDokladu));
  }

  /** Discount of the whole voucher in percent (null no change, zero removes it). */
  void changeZlavaDokladu(BigDecimal zlava) {
    if (zlava == null) return;
    zlavaDokladu = KasaUtilities.zeroToNull(zlava);
    refresh();
  }

  /** The voucher discount as one extra discount per VAT rate of the valid items. */
  private void applyZlavaDokladu() {
    for (int i = voucher.extraZlavy.size() - 1; i >= 0; i--)
      if (VoucherExtraZlava.EXTRA_KOD_ZLAVA.equals(voucher.extraZlavy.get(i).extraKod))
        voucher.extraZlavy.remove(i);
    if (zlavaDokladu == null) return;
    List<VoucherExtraZlava> zlavy = new ArrayList<>();
    for (FiskalVat v : voucher.createVatsWithoutFlgDph()) {
      BigDecimal z = v.sdph.multiply(zlavaDokladu).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
      if (z.signum() != 0)
        zlavy.add(new VoucherExtraZlava(VoucherExtraZlava.EXTRA_KOD_ZLAVA, Nat.x("Zľava dokladu %1%", TngUtilities.numberToString(zlavaDokladu)), v.sadzba, z.negate()));
    }
    voucher.extraZlavy.addAll(zlavy);
  }

  private void cennik() {
    String kod = KasaUtilities.cennik(null, voucher);
    if (kod == null) return;
    try {
      addTovar(kod, null);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }

  /** The price list of packaging items only; the chosen one is added like an item of the price list. */
  private void obaly() {
    PanelCennikSelect p = new PanelCennikSelect(true, false);
    p.setData(KasaShare.connectionLocal, voucher.censkup, voucher.datum, voucher.getFirma(), voucher.getPobocka(), true,
        voucher.getZakaznikMail(), Nat.x("Výber obalu"));
    p.setLockedFilterObaly();
    try {
      if (WindowDialog.runModal(p, 96)) addTovar(p.getTovar(), null);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void firma() {
    Object o = PanelFirma.runModal(voucher.zakaznik, KasaShare.config.povolitZmenitFlgDph, true, Nat.x("Výber firmy"));
    if (o == Boolean.FALSE) return;
    Zakaznik z = (Zakaznik) o;
    // Without a company a loaded customer card stays.
    if (z == null && voucher.zakaznik != null && voucher.zakaznik.isKarta()) {
      z = new Zakaznik();
      z.copyFrom(voucher.zakaznik);
      z.odberatel.clear();
    }
    voucher.changeZakaznik(z);
    refresh();
  }

  private void karta() {
    String karta = PanelZakaznikSelect.runModal();
    if (karta == null) return;
    try {
      loadKarta(karta, true);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }

  /** A text of the selected item (note, serial number, seller) edited in the text dialog. */
  private void textPolozky(String title, Function<VoucherItem, String> get, BiConsumer<VoucherItem, String> set) {
    VoucherItem vi = getSelectedItem();
    if (vi == null) return;
    AtomicReference<String> ref = new AtomicReference<>(get.apply(vi));
    if (!PanelPoznamkaPolozka.runModal(title, Nat.x("Položka %1", vi.toString()), ref)) return;
    set.accept(vi, ref.get());
    itemChanged(vi);
  }

  private void zaruka() {
    VoucherItem vi = getSelectedItem();
    if (vi == null) return;
    PanelZaruka p = new PanelZaruka();
    p.setData(vi.zaruka);
    if (!WindowDialog.runModal(p, 19)) return;
    vi.zaruka = p.getZaruka();
    itemChanged(vi);
  }

  /** Hotkey pressed in the grid, or null for the whole tree. A group opens its sub-keys. */
  private void hotkeyAction(Hotkey h) {
    if (h == null || (h.isMenu() && !h.hasPrikazy() && !h.hasVzorky())) {
      h = PanelHotkeysSubLevel.runModal(KasaShare.hotkeys, h);
      if (h == null) return;
    }
    try {
      if (h.hasVzorky()) {
        String kod = PanelVzorkovnik.runModal(h);
        if (kod != null) addTovar(kod, null);
        return;
      }
      runPrikazy(h);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * Commands of a hotkey: goods are added with the hotkey's quantity and discount; without goods
   * the quantity and discount go to the selected item; programs are started.
   */
  private void runPrikazy(Hotkey h) throws Exception {
    BigDecimal mn = null;
    BigDecimal zlava = null;
    List<String> kody = new ArrayList<>();
    for (Hotkey.Command c : h.commands) {
      if (c.isKod() && c.getKod() != null) kody.add(c.getKod());
      else if (c.isMn()) mn = c.getMn();
      else if (c.isZlava()) zlava = c.getZlava();
      else if (c.isProgram() && c.getProgram() != null) runProgram(c.getProgram());
    }
    if (kody.isEmpty()) {
      if (mn == null && zlava == null) return;
      VoucherItem vi = getSelectedItem();
      if (vi == null) return;
      changeMnozstvo(vi, mn);
      changeZlava(vi, zlava);
      return;
    }
    for (String kod : kody) {
      if (!addTovar(kod, mn)) return;
      changeZlava(voucher.get(voucher.count() - 1), zlava);
    }
  }

  private static void runProgram(String program) {
    try {
      new ProcessBuilder(program).start();
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(new Exception(Nat.x("Nie je možné spustiť program %1", program), e));
    }
  }

  private void ucetUloz() {
    if (!Ucet.save(voucher)) return;
    voucherNew();
  }

  private void ucetNacitaj() {
    Ucet.load(voucher);
    refresh();
  }

  private void objednavky() {
    PanelObjednavkyView.runModal(voucher);
    refresh();
  }

  private void nakupy() {
    Zakaznik z = voucher.zakaznik;
    if (z == null || (!z.isKarta() && !z.isOdberatel())) z = PanelFirma.chooseNewZakaznik(voucher.zakaznik, Nat.x("Výber firmy pre zobrazenie nákupov"));
    if (z != null) PanelNakupyView.runModal(z);
  }

  private void saldo() {
    Zakaznik z = PanelFirma.chooseNewZakaznik(voucher.zakaznik, Nat.x("Výber firmy pre zobrazenie salda"));
    if (z != null) PanelSaldoSelect.runModal(z.odberatel);
  }

  private void foodKarta() {
    FoodCard card = Food.readCard();
    if (card == null) return;
    voucher.changeCard(card);
    refresh();
    String line1 = Food.displejKartaLine1(card);
    if (line1 != null && KasaShare.fiskal != null)
      FiskalUtilities.displayLines(line1, null, Food.displejKartaLine2(card), null);
    // A basket settling till pays the basket the card brought at once.
    if (Food.isKosikZuctovanie() && Food.hasRowFromKosik(voucher))
      voucherClose();
  }

  /** The current meal's menu of the canteen from the central; the chosen dish goes into the sale. */
  private void foodMenu() {
    try {
      Api api = KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné načítať menu jedálne"));
      DataMeal meal = null;
      for (DataMeal m : Food.loadMealsActual(api))
        if (m.actual && meal == null) meal = m;
      if (meal == null) {
        TngSwing.msgWarning(Nat.x("Jedáleň %1 teraz nevydáva žiadne jedlo", Food.jedalen));
        return;
      }
      List<DataMenuRow> rows = Food.loadMenuRows(api, meal);
      List<Option> options = new ArrayList<>();
      for (DataMenuRow r : rows)
        options.add(new Option(r.pxCode + "  " + r.name + "  " + TngUtilities.price(r.priceFull) + " / " + TngUtilities.price(r.priceSubvenced)));
      int i = PanelOptions.runModal(Nat.x("Menu %1", meal.name), options, true);
      if (i >= 0) addTovar(rows.get(i).code, null);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void foodKredit() {
    FoodCard card = Food.readCard();
    if (card != null) PanelFoodKredit.runModalNew(card);
  }

  private void mobil() {
    if (PanelTopMobileUloz.runModal(voucher))
      voucherNew();
  }

  /** The whole voucher is cancelled; a voucher with items is recorded as cancelled. */
  private void zrusDoklad() {
    if (voucher.isPure()) return;
    if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte zrušiť celý doklad?"))) return;
    if (voucher.count() > 0) {
      if (!KasaShare.getAccess(Pokladnik.PRAVO_MAZAT)) return;
      if (!KasaUtilities.saveZrusenyDoklad(voucher)) return;
    }
    voucherNew();
  }
}
