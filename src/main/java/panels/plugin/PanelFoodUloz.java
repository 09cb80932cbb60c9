/*
 * A modal dialog that confirms a food-card voucher: it shows the total and the card holder, then
 * stores the voucher, runs the card payment, optionally prints, and exports. Callers use
 * runModalNew or runModalDodatocne, which call setData before WindowDialog.runModal. The print and
 * no-print buttons set printAfterSave and then go through dlgOkAction to doSave. The flags saved,
 * dodatocne and modified share state across these steps, so a save attempt repeated after a
 * failure does not store the voucher a second time.
 */
package panels.plugin;

import devices.FiskalDocResult;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.Voucher;
import kasa.WindowDialog;

import library.Nat;
import library.TngUtilities;

import panels.TngPanel;
import panels.buttons.ToolsButtonDlg;

import plugin.Food;
import plugin.FoodCard;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextField;

public class PanelFoodUloz extends TngPanel {
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelSuma = new TngLabel();
  private TngLabel jLabelLimit = new TngLabel();
  private TngLabel jLabelOsc = new TngLabel();
  private TngLabel jLabelStredisko = new TngLabel();
  private TngTextField jMeno = new TngTextField();
  private TngTextField jStredisko = new TngTextField();

  private TngTextField jLimit = new TngTextField();
  private JPanel jPanelButtons = new JPanel();
  private GridBagLayout gridBagLayout3 = new GridBagLayout();
  private ToolsButtonDlg jSaveAndPrint = new ToolsButtonDlg();
  private ToolsButtonDlg jSaveNotPrint = new ToolsButtonDlg();
  private ToolsButtonDlg jCancel = new ToolsButtonDlg();
  private Voucher voucher;
  /**
   * Chooses the document type written on save ('J' or 'A'), whether the no-print button is shown,
   * and whether print takes the non-fiscal path.
   */
  private boolean nefiskalny;
  /**
   * True once save() has stored the voucher, or from the start when the voucher arrives with a
   * nonzero cdok; runModalNew returns it.
   */
  private boolean saved;
  /**
   * Fixed in setData to the initial value of saved and never changed afterwards, so a new voucher
   * stays false even after it is saved; doCancel relies on that difference.
   */
  private boolean dodatocne;
  /**
   * Set only when the payment or the fiscal print succeeds; runModalDodatocne returns it.
   */
  private boolean modified;

  public PanelFoodUloz() {
    super();
    // Errors from jbInit are shown rather than thrown, so the constructor still returns a panel.
    try {
      jbInit();
    } catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Uloženie dokladu"));
    jPanelButtons.setOpaque(false);
    jPanelButtons.setLayout(gridBagLayout3);
    // This sample text is in the label when setOptimalSize runs at the end of jbInit; setData
    // replaces it with the real total afterwards.
    jLabelSuma.setText(Nat.nox("SPOLU 999999,99"));
    jLabelOsc.setText(Nat.x("Meno"));
    jLabelStredisko.setText(Nat.x("Organizácia"));
    jLabelLimit.setText(Nat.x("Limit"));
    jSaveAndPrint.setHitKey(KeyEvent.VK_F2);
    jSaveAndPrint.setText(Nat.x("<html>Uložiť a<br>vytlačiť</html>"));
    jSaveAndPrint.setIcon(Icons.getIcon("button_ok.png"));
    jSaveAndPrint.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jSave_actionPerformed(true);
      }
    });
    jSaveNotPrint.setHitKey(KeyEvent.VK_F3);
    jSaveNotPrint.setText(Nat.x("<html>Uložiť a<br>netlačiť</html>"));
    jSaveNotPrint.setIcon(Icons.getIcon("button_noprint.png"));
    jSaveNotPrint.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jSave_actionPerformed(false);
      }
    });
    jCancel.setIcon(Icons.getIcon("button_cancel.png"));
    jCancel.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jCancel_actionPerformed();
      }
    });
    jCancel.setHitKey(KeyEvent.VK_ESCAPE);
    jCancel.setHitKeyText("Esc");
    jCancel.setText(Nat.x("Späť"));
    jPanelButtons.add(jSaveAndPrint, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));
    jPanelButtons.add(jSaveNotPrint, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));
    jPanelButtons.add(jCancel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    add(jLabelOsc, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    add(jMeno, new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    add(jLabelStredisko, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    add(jStredisko, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    add(jLabelSuma, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
    add(jLabelLimit, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 20, 0, 10), 0, 0));
    add(jLimit, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    add(jPanelButtons, new GridBagConstraints(0, 3, 4, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(16, 0, 0, 0), 0, 0));


    jLabelSuma.changeFontRelative(1, 2.9f);
    jMeno.setReadOnly(true);
    jMeno.setColumns(40);
    jStredisko.setReadOnly(true);
    jLimit.setReadOnly(true);
    jLimit.setColumns(10);

    setOptimalSize();
  }

  /**
   * Holds the shared print result; its printed flag makes print() return at once on a repeated
   * save attempt, and canExists is set for a voucher that is already stored.
   */
  private FiskalDocResult docPrinted = new FiskalDocResult();

  /**
   * Must run before the dialog is shown. With cdok 0 the total is recomputed by calcSuma and
   * zaokruhlenie is cleared; with a nonzero cdok the stored suma is kept and the title changes.
   */
  private void setData(Voucher voucher, boolean nefiskalny) {
    this.voucher = voucher;
    modified = false;
    saved = voucher.cdok != 0;
    dodatocne = saved;
    this.nefiskalny = nefiskalny;
    // The save-without-print button is visible only for nefiskalny documents.
    jSaveNotPrint.setVisible(nefiskalny);
    if (saved) {
      setTitle(Voucher.DODATOCNE_OPERATION_NAME);
      docPrinted.canExists = true;
    }
    else {
      voucher.suma = voucher.calcSuma();
      voucher.zaokruhlenie = null;
    }
    jLabelSuma.setText(Nat.x("SPOLU")+"  "+TngUtilities.numberToString(voucher.suma));
    showCard();
    FiskalUtilities.displayLines(
        Nat.x("Spolu"), TngUtilities.numberToString(voucher.suma),
        Nat.x("Karta"), voucher.foodCard.osc
    );
  }

  private void showCard() {
    FoodCard card = voucher.foodCard;
    jMeno.setText(card.getOscAndMeno());
    jStredisko.setText(card.getStredisko());
    // For an already stored voucher the limit field stays empty.
    if (!dodatocne) {
      jLimit.setText(card.getLimit());
    }
  }


  private void jCancel_actionPerformed() {
    dlgCancelAction();
  }

  @Override
  public boolean doCancel() throws Exception {
    // Here saved is true but dodatocne is false, so save() succeeded in this dialog while doSave
    // did not finish, for example because transact or print threw; the user must confirm leaving.
    if (saved  && !dodatocne) {
      return TngSwing.msgAsk(Nat.x("Doklad bol uložený, ale nebol odoslaný alebo vytlačený. Naozaj si želáte pokračovať bez odoslania alebo vytlačenia?"));
    }
    return true;
  }

  private boolean printAfterSave = false;

  /**
   * Records the chosen button before dlgOkAction, which leads to doSave reading printAfterSave.
   */
  private void jSave_actionPerformed(boolean print) {
    printAfterSave = print;
    dlgOkAction();
  }

  @Override
  public boolean doSave() throws Exception {
    // Validation runs only before the first store; on a retry after a later step failed, it is
    // skipped.
    if (!saved && !Food.validateDoklad(voucher)) return false;
    save();
    // transact runs on every doSave call; save and print each return early once their own step is
    // done.
    transact();
    if (printAfterSave) {
      print();
    }
    voucher.exportAfterSave();
    return true;
  }

  private void save() throws Exception {
    if (saved) {
      return;
    }

    // A nefiskalny voucher is stored as type 'J', any other as 'A'; runModalDodatocne reads 'J'
    // back to restore nefiskalny.
    voucher.typdokladu = nefiskalny ? 'J' : 'A';
    voucher.setNewHeaderBeforeSave(KasaShare.connectionLocal);
    voucher.saveAndCommit(KasaShare.connectionLocal);
    saved = true;
  }

  private void print() throws Exception {
    if (docPrinted.printed) {
      return;
    }

    // The non-fiscal path records only the printed flag; it writes no fiscal data and does not set
    // modified.
    if (nefiskalny) {
      docPrinted.printed = Food.printNonFiscal(voucher, Food.vytlackyDebet);
      return;
    }

    if (dodatocne) {
      voucher.setBeforePrintDodatocne();
    }
    FiskalUtilities.printFiskal(voucher, docPrinted, false);
    // printFiskal reports failure through docPrinted.printed, and in that case no fiscal data is
    // saved.
    if (!docPrinted.printed) {
      return;
    }
    voucher.saveFiscalDataAndCommit(KasaShare.connectionLocal, docPrinted, dodatocne);
    modified = true;
  }

  private void transact() throws Exception {
    if (Food.doPayment(voucher)) {
      modified = true;
    }
  }


  /**
   * Returns true if the voucher was stored, even if the payment or the print failed afterwards.
   */
  public static boolean runModalNew(Voucher voucher, boolean nefiskalny) {
    PanelFoodUloz p = new PanelFoodUloz();
    p.setData(voucher, nefiskalny);
    WindowDialog.runModal(p, WindowDialog.FLAG_NONE);
    return p.saved;
  }

  /**
   * Returns whether payment or fiscal printing changed the voucher, not whether it was saved,
   * because the voucher was already stored.
   */
  public static boolean runModalDodatocne(Voucher voucher) {
    PanelFoodUloz p = new PanelFoodUloz();
    boolean nefiskalny = voucher.typdokladu == 'J';
    p.setData(voucher, nefiskalny);
    WindowDialog.runModal(p, WindowDialog.FLAG_NONE);
    return p.modified;
  }


}
