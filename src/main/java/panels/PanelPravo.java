/*
 * Asks for the password of another cashier when the logged-in cashier lacks a right, and doSave
 * returns true only if the typed or scanned password belongs to a different cashier who holds that
 * right. runModal creates the panel, setData stores the right's name and fills the read-only
 * explanation, and WindowDialog runs it as a modal dialog with doSave as the check. For
 * PRAVO_KONIEC the configured service password is also accepted.
 */
package panels;

import devices.ReadersListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.KasaShare;
import kasa.Pokladnik;
import kasa.WindowDialog;

import library.Nat;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngPasswordField;
import swing.component.TngScrollPane;
import swing.component.TngTextArea;

public class PanelPravo extends TngPanel implements ReadersListener
{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabel1 = new TngLabel();
  private TngPasswordField jHeslo = new TngPasswordField();
  private TngScrollPane jScrollPane1 = new TngScrollPane();
  private TngTextArea jText = new TngTextArea();

  public PanelPravo()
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
    setSize(new Dimension(402, 216));
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Nepovolená operácia"));
    jLabel1.setText(Nat.x("Heslo"));
    jScrollPane1.getViewport().add(jText, null);
    add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    add(jHeslo,  new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    add(jScrollPane1, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 6, 0), 0, 0));
    //----
    jText.setReadOnly(true);
    jText.setWrapStyleWord(true);
    jText.setLineWrap(true);
    jScrollPane1.setMinimumSize(new Dimension(300, 60));
    jScrollPane1.setPreferredSize(new Dimension(430, 160));
    setOptimalSize();
  }


  // Device callback
  //--------------------------------------------------------
  public void codeReaded(Object device, String code, int type)
  {
    // A scanned code is used as the password, and the OK action is fired at once, so a scanned
    // card passes the same doSave checks as a typed password.
    jHeslo.setText(code);
    dlgOkAction();
  }


  // public - Implementation of abstract methods
  //------------------------------------------------------------------------
  public boolean doSave() throws Exception
  {
    String heslo = jHeslo.getPass();
    if (heslo == null || heslo.length() == 0) return TngSwing.msgNovalid(Nat.x("Zadajte prihlasovacie heslo"),jHeslo);

    // Only the PRAVO_KONIEC right accepts the service password, and it is checked before the
    // cashier lookup, so it works even when no cashier has that password.
    if (pravo == Pokladnik.PRAVO_KONIEC && heslo.equals(KasaShare.config.servisneHeslo)) return true;

    Pokladnik p = Pokladnik.findByPassword(KasaShare.connectionLocal,heslo);
    if (p == null) return TngSwing.msgNovalid(Nat.x("Pokladník so zadaným prihlasovacím heslom neexistuje"),jHeslo);
    // The logged-in cashier's own password is refused, because that cashier is the one who lacks
    // the right.
    if (p.login.equals(KasaShare.getPokladnik().login)) return TngSwing.msgNovalid(Nat.x("Zadali ste heslo práve prihláseného pokladníka"),jHeslo);
    if (!p.hasAccess(pravo)) return TngSwing.msgNovalid(Nat.x("Ani pokladník %1 nemá pridelené požadované právo",p.login),jHeslo);
    return true;
  }


  // private
  //-----------------------------------------------------------------------
  private String pravo;

  /**
   * Must run before the dialog is shown, because doSave reads pravo to choose the service-password
   * case and to test hasAccess.
   */
  private void setData(String pravo)
  {
    this.pravo = pravo;
    String h = Nat.x(
      "Nemáte pridelené právo\n'%1'.\n\n" +
      "Zadajte heslo pokladníka,\nktorý má toto právo pridelené.",pravo);
    jText.setText(h);
  }


  // public static
  //-------------------------------------------------------------------------
  public static boolean runModal(String pravo)
  {
    PanelPravo  p = new PanelPravo();
    p.setData(pravo);
    // The result is whatever WindowDialog.runModal returns for this panel.
    return WindowDialog.runModal(p,19);
  }
}
