/*
 * Lets the till pay a dodací list. The note's rows are loaded into a Voucher and the payments are
 * entered in PanelPlatby. On OK the central system marks the note as paid, the voucher is saved
 * locally and then printed fiscally. runModalNew starts a new payment, with the note picked by
 * firm or by a scanned SKL code. runModalDodatocne opens a voucher that is already saved and only
 * prints it. runModalStorno reverses a payment, which needs a negative sum. The flags saved,
 * dodatocne, storno and modified steer doSave, which validates, copies the payments, saves, prints
 * and exports, in that order.
 */
package panels;

import devices.FiskalDocResult;
import devices.ReadersListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.List;

import kasa.BarcodeDocument;
import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.Pokladnik;
import kasa.Voucher;
import kasa.VoucherItem;
import kasa.WindowDialog;
import kasa.Zakaznik;

import library.Nat;
import library.api.Api;
import library.api.ApiPckasa;

import panels.tables.PanelDodaciListSelect;
import panels.tables.PanelDodaciListView;

import plugin.Czech;
import plugin.DodaciList;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngButton;
import swing.component.TngLabel;
import swing.component.TngTextField;
import swing.component.TngTextFieldBigDecimal;

public class PanelUhradaDodaciList extends TngPanel implements ReadersListener
{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelFirmaNazov = new TngLabel();
  private TngLabel jLabelSuma = new TngLabel();
  private TngLabel jLabelPoznamka = new TngLabel();
  private TngTextField jFirmaNazov = new TngTextField();
  private TngTextFieldBigDecimal jSuma = new TngTextFieldBigDecimal();
  private TngTextField jPoznamka = new TngTextField(250);
  private TngButton jBtnDodaciList = new TngButton();
  private PanelPlatby platby = new PanelPlatby();

  private Voucher voucher;
  /**
   * True when reversing a payment; doSave then demands a negative sum and save() calls
   * stornoUhradaDl instead of confirmUhradaDl.
   */
  private boolean storno;
  /**
   * True once the voucher is in the local database, either from setData (cdok != 0) or after
   * save(). It drives locking, the cancel warning and what runModalNew returns.
   */
  private boolean saved;
  /**
   * Set only after a successful fiscal print; runModalDodatocne and runModalStorno return it.
   */
  private boolean modified;
  /**
   * Copied from saved in setData; when true, doSave skips validation and saving and only prints.
   */
  private boolean dodatocne;

  private PanelUhradaDodaciList() throws Exception
  {
    jbInit();
  }

  private void jbInit() throws Exception
  {
    setSize(new Dimension(741, 587));
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Úhrada dodacieho listu"));
    jLabelFirmaNazov.setText(Nat.x("Firma"));
    jLabelPoznamka.setText(Nat.x("Poznámka"));
    jLabelSuma.setText(Nat.x("Suma úhrady"));
    jSuma.setFieldSize('±',11,2);
    jSuma.setMinDecimals(2);
    jBtnDodaciList.setText(Nat.x("Hľadať dodací list"));
    jBtnDodaciList.setHitKey(KeyEvent.VK_F4);
    jBtnDodaciList.setIcon(Icons.getIcon("filter.png"));
    jBtnDodaciList.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jBtnDodaciList_actionPerformed();
      }
    });
    add(jLabelFirmaNazov, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    add(jFirmaNazov, new GridBagConstraints(1, 1, 4, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    add(jLabelPoznamka, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    add(jPoznamka, new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
    add(jLabelSuma, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    add(jSuma, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    add(jBtnDodaciList, new GridBagConstraints(4, 2, 1, 2, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
    add(platby, new GridBagConstraints(0, 8, 5, 1, 1.0, 1.0
            ,GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
    //-------------------------------------------------------------------------------------------------
    jFirmaNazov.setReadOnly(true);
    jSuma.setReadOnly(true);
    jSuma.setColumns(12);
    jPoznamka.setReadOnly(true);
    platby.initialize(KasaShare.config.limitUctenka, false, false);
    platby.setFieldSuma(jSuma);
    setOptimalHeight();
  }


  // data
  //--------------------------------------------------------------
  private FiskalDocResult docPrinted = new FiskalDocResult();
  /**
   * doSave copies this back into voucher.zakaznik. setData fills it from the voucher, so a storno
   * keeps the voucher's own customer.
   */
  private Zakaznik zakaznik; //-- storno

  /**
   * A nonzero cdok means the voucher is already saved. With cdok 0 both saved and dodatocne are
   * false and the dialog starts a new payment. Both branches below can run for one voucher; the
   * storno branch runs second, so its title and canExists value win.
   */
  private void setData(Voucher voucher,boolean storno)
  {
    this.voucher = voucher;
    this.storno = storno;
    modified = false;
    saved = voucher.cdok != 0;
    dodatocne = saved;

    changeZakaznik(voucher.zakaznik); // must be, when storno

    if (saved) // DODATOCNA UHRADA
    {
      setTitle(Voucher.DODATOCNE_OPERATION_NAME);
      jPoznamka.setText(voucher.poznamka);
      jSuma.setBigDecimal(voucher.calcSumaWithZaokr());
      platby.setUhradaAndPlatbyByVoucher(voucher.calcSumaWithZaokr(),voucher);
      // Locks the note button and the payments at once, since a voucher that is already saved must
      // not change.
      afterSaved();
      docPrinted.canExists = true;
    }
    if (storno) // STORNO UHRADY
    {
      // Recomputes suma and the rounding before the total is shown, so calcSumaWithZaokr matches
      // the stored lines.
      changeVoucherSuma();
      setTitle(Nat.x("Stornovanie úhrady dodacieho listu"));
      jPoznamka.setText(voucher.poznamka);
      jSuma.setBigDecimal(voucher.calcSumaWithZaokr());
      platby.setUhradaAndPlatbyByVoucher(voucher.calcSumaWithZaokr(),voucher);
      jBtnDodaciList.setEnabled(false);
      docPrinted.canExists = false;
    }
    setOptimalHeight();
  }

  public boolean doCancel() throws Exception
  {
    // Warns only when the voucher was saved during this dialog (not opened as dodatocne) and the
    // user then cancels instead of finishing doSave.
    if (saved && !dodatocne)
      return TngSwing.msgAsk(Nat.x("Doklad bol uložený, ale nebol vytlačený. Naozaj si želáte pokračovať bez vytlačenia dokladu?"));
    else
      return true;
  }

  public boolean doSave() throws Exception
  {
    if (!dodatocne)
    {
      // An empty voucher means no dodací list has been loaded yet.
      if (voucher.count() == 0) return TngSwing.msgNovalid(Nat.x("Nie je zvolený žiaden dodací list"));

      // Sign rules: a new payment must be above zero and a storno below zero. For example, a
      // storno total of 0.00 fails the second check.
      if (!storno && voucher.calcSumaWithZaokr().signum() <= 0)
        return TngSwing.msgNovalid(Nat.x("Suma úhrady dodacieho listu musí byť kladná"));

      if (storno && voucher.calcSumaWithZaokr().signum() >= 0)
        return TngSwing.msgNovalid(Nat.x("Suma storno úhrady dodacieho listu musí byť záporná"));

    //-- Set platby
    //---------------------------------
      if (!platby.setPlatbyToVoucher(voucher,voucher.calcSumaWithZaokr())) return false;

    //-- save
    //---------------------------------------------
      voucher.zakaznik = zakaznik; //-- must be, when storno
      // The trimmed note text is stored on the voucher before save() so that it is part of the
      // saved record.
      voucher.poznamka = jPoznamka.getText().trim();
      save();
    }
    //--------------------------
    print(); //-- tento istý voucher
    //--------------------------

    voucher.exportAfterSave();
    // Reached after printing even if the print did not happen; in that case docPrinted.printed
    // stays false and a later print() call tries again.
    return true;
  }

  private void save() throws Exception
  {
    // Returns at once after the first successful save, so pressing OK again after a failed print
    // neither saves nor marks the note at the central system a second time.
    if (saved) return;
    //---------------------------------------------------
    voucher.setNewHeaderBeforeSave(KasaShare.connectionLocal);
    // The central marks the note paid by this document (storno: unmarks it) before the save, so
    // the note cannot be paid twice; a failure there leaves nothing saved.
    Api api = KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné uhradiť dodací list"));
    // The note is identified by flgodpis, which loadDlToVoucher set from the note's xx. A
    // confirmation also sends the voucher's xx and "CZ" or "SK" depending on Czech.isCzech().
    if (storno) ApiPckasa.stornoUhradaDl(api,voucher.flgodpis);
    else ApiPckasa.confirmUhradaDl(api,voucher.flgodpis,voucher.xx,Czech.isCzech() ? "CZ" : "SK");
    // The local save runs only after the central call returned without an exception.
    voucher.saveAndCommit(KasaShare.connectionLocal);
    //---------------------------------------------------
    saved = true;
    // Locks the panel because the central system already holds this payment.
    afterSaved();
  }

  /**
   * Disables the note search and freezes the payment rows, so the saved voucher cannot be edited.
   */
  private void afterSaved()
  {
    // Lock
    jBtnDodaciList.setEnabled(false);
    platby.freezePlatby();
  }

  private void print() throws Exception
  {
    // Skips a second print when OK is pressed again after a successful print. The fiscal data is
    // stored and modified is set only when docPrinted.printed comes back true.
    if (docPrinted.printed) return;
    //-----------------------------
    if (dodatocne) voucher.setBeforePrintDodatocne();
    //-----------------------------------------------------------------------------------
    FiskalUtilities.printFiskal(voucher,docPrinted,false);
    //-----------------------------------------------------------------------------------
    if (!docPrinted.printed) return;
    //-----------------------------------------------------------------------------------
    voucher.saveFiscalDataAndCommit(KasaShare.connectionLocal,docPrinted,dodatocne);
    //-----------------------------------------------------------------------------------
    modified = true;
  }


  //-- Dodaci list
  //---------------------------------------------------------------------------------
  private void jBtnDodaciList_actionPerformed()
  {
    // A firm is asked for only when none is set or the current customer is not an odberatel;
    // cancelling the choice aborts the search.
    if (zakaznik == null || !zakaznik.isOdberatel()) // pozor niekedy tu je zakaznik dobierka
    {
      zakaznik = PanelFirma.chooseNewZakaznik(zakaznik,Nat.x("Výber firmy pre vyhľadanie dodacieho listu"));
      if (zakaznik == null) return;

      changeZakaznik(zakaznik);
    }
    try
    {
      // Exceptions are shown here rather than thrown, because this runs from a button listener.
      DodaciList dl = PanelDodaciListSelect.runModal(zakaznik);
      if (dl != null) loadDlToVoucher(dl);
    }
    catch(Throwable e)
    {
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * Opens the view for the note with the scanned SKL id and loads it if the user confirms it.
   */
  private void loadDlBySklXx(String sklXx)
  {
    try
    {
      DodaciList dl = PanelDodaciListView.runModal(sklXx);
      if (dl != null) loadDlToVoucher(dl);
    }
    catch(Throwable e)
    {
      TngSwing.exceptionShow(e);
    }
  }


  // Voucher service
  //----------------------------------------------------------------------
  private void changeVoucherSuma()
  {
    // The rounding is stored as a difference. For example, if roundTotal returns 10.00 for a suma
    // of 10.02, zaokruhlenie becomes 10.00 − 10.02 = −0.02, and a zero difference goes through
    // zeroToNull.
    BigDecimal suma = voucher.calcSuma();
    BigDecimal sumaZaokr = KasaShare.fiskal.roundTotal(suma);
    voucher.suma = suma;
    voucher.zaokruhlenie = KasaUtilities.zeroToNull(sumaZaokr.subtract(suma));
  }

  private boolean loadDlToVoucher(DodaciList dl) throws Exception
  {
    if (dl == null) return false;
    // A note with ddxx set already has a tax document and cannot be paid here.
    if (dl.ddxx != null) return TngSwing.msgNovalid(Nat.x("Dodací list už má daňový doklad"));
    //------------------------------------------------------------------
    Api api = KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné načítať položky dodacieho listu"));
    // The rows come from the central API, which fails with an exception when it cannot be reached.
    List<VoucherItem> rows = dl.loadRows(api);

    // newVoucher clears the voucher first, so loading a second note replaces the first instead of
    // adding to it.
    voucher.newVoucher();
    voucher.typdokladu = 'H'; // pre tlacbu
    // save() later sends this value to the central system to mark or unmark this note.
    voucher.flgodpis = dl.xx;

    for (int i = 0; i < rows.size(); i ++) voucher.add(rows.get(i));
    changeVoucherSuma();
    jPoznamka.setText(Nat.x("Úhrada dodacieho listu %1",dl.getDoklad()));
    jSuma.setBigDecimal(voucher.calcSumaWithZaokr());
    // Posts an action event on jSuma so that its listeners react to the new total.
    jSuma.postActionEvent();

    // The customer is rebuilt from the note's firm and replaces any firm chosen earlier.
    Zakaznik z = new Zakaznik();
    z.odberatel = dl.firma;
    changeZakaznik(z);

    return true;
  }

  /**
   * Passing null clears the firm field; otherwise the odberatel's text is shown.
   */
  private void changeZakaznik(Zakaznik zakaznikNew)
  {
    zakaznik = zakaznikNew;
    if (zakaznikNew == null) jFirmaNazov.empty();
    else
    jFirmaNazov.setText(zakaznik.odberatel.toString());
  }


  // READER
  //---------------------------------------------------------------------------
  public void codeReaded(Object device, String code, int type)
  {
    // Only type 0 codes whose document belongs to the SKL module load a note; any other code only
    // shows a warning.
    if (type == 0) // barcode
    {
      BarcodeDocument bd = BarcodeDocument.createFromBarcode(code);
      if (bd != null && bd.isModuleSkl())
      {
        loadDlBySklXx(bd.id);
        return;
      }
    }
    TngSwing.msgWarning(Nat.x("V tomto okne je možné použiť len čiarový kód dokumentu SKL"));
  }


  // STATIC
  //------------------------------------------------------------------------------
  private static boolean isPossible()
  {
    // Needs the sale right and a passing fiscal check for document type 'H', which is the type
    // loadDlToVoucher sets.
    if (!KasaShare.getAccess(Pokladnik.PRAVO_PREDAJ)) return false;
    if (!FiskalUtilities.checkBeforePrintDoklad('H')) return false;
    return true;
  }

  public static boolean runModalNew(Zakaznik zakaznik)
  {
    return runModalNew(null,zakaznik);
  }

  public static boolean runModalNew(String sklXx)
  {
    // The note is chosen in its view before the rights check runs, and closing the view without a
    // choice returns false.
    DodaciList dl = PanelDodaciListView.runModal(sklXx);
    if (dl == null) return false;
    return runModalNew(dl,null);
  }

  private static boolean runModalNew(DodaciList dl, Zakaznik zakaznik)
  {
    if (!isPossible()) return false;
    try
    {
      // Called only to fail early when the central API is unavailable; the exception is shown and
      // false is returned.
      KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné uhradiť dodací list"));
      PanelUhradaDodaciList p = new PanelUhradaDodaciList();
      Voucher voucher = new Voucher();
      // Without a note the user must pick a firm first and then search for the note with the
      // button in the dialog.
      if (dl == null)
      {
        zakaznik = PanelFirma.chooseNewZakaznik(zakaznik,Nat.x("Výber firmy pre vyhľadanie dodacieho listu"));
        if (zakaznik == null) return false;

        voucher.zakaznik = zakaznik;
        p.setData(voucher,false);
      }
      else
      {
        p.setData(voucher,false);
        p.loadDlToVoucher(dl);
      }
      //--
      WindowDialog.runModal(p,19);
      // True once the voucher was saved, whether or not printing succeeded.
      return p.saved;
    }
    catch(Exception e)
    {
      TngSwing.exceptionShow(e);
    }
    return false;
  }

  public static boolean runModalDodatocne(Voucher voucher)
  {
    if (!isPossible()) return false;
    try
    {
      PanelUhradaDodaciList p = new PanelUhradaDodaciList();
      p.setData(voucher,false);
      WindowDialog.runModal(p,3);
      // True only when the fiscal print succeeded in this dialog.
      return p.modified;
    }
    catch(Exception e)
    {
      TngSwing.exceptionShow(e);
    }
    return false;
  }

  public static boolean runModalStorno(Voucher voucher)
  {
    if (!isPossible()) return false;
    try
    {
      PanelUhradaDodaciList p = new PanelUhradaDodaciList();
      // Passes storno=true, so doSave requires a negative total and save() unmarks the note at the
      // central system.
      p.setData(voucher,true);
      WindowDialog.runModal(p,3);
      return p.modified;
    }
    catch(Exception e)
    {
      TngSwing.exceptionShow(e);
    }
    return false;
  }
}
