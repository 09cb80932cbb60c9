/*
 * Puts an action behind the service password from the configuration. runModal returns true without
 * any dialog when that password is null or empty. Otherwise it stores the password in pattern and
 * shows the panel as a modal dialog. Its doSave compares the typed text case-sensitively; on a
 * mismatch it shows an error, returns focus to the field and returns false.
 */
package panels;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.KasaShare;
import kasa.WindowDialog;

import library.Nat;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngPasswordField;

public class PanelServisneHeslo extends TngPanel
{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabel1 = new TngLabel();
  private TngPasswordField jHeslo = new TngPasswordField();

  /**
   * Private, so only runModal creates instances, and pattern is always set before doSave can run.
   */
  private PanelServisneHeslo() throws Exception
  {
    jbInit();
  }

  private void jbInit() throws Exception
  {
    setSize(new Dimension(350, 39));
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Servisné heslo"));
    jLabel1.setText(Nat.x("Heslo"));
    add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    add(jHeslo,  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    //-- Nastav rozmery
    jHeslo.setColumns(20);
    setOptimalSize();
  }


  // implementation of abstract methods
  //-----------------------------------------------------------------------
  public boolean doSave() throws Exception
  {
    String heslo = jHeslo.getPass();
    // pattern is never null here because runModal returns early for a null password. A null or
    // empty entry simply fails the comparison.
    if (!pattern.equals(heslo))
    {
      TngSwing.msgError(Nat.x("Servisné heslo nie je správne.\nDávajte pozor na písanie veľkých a malých písmen."));
      jHeslo.requestFocus();
      return false;
    }
    return true;
  }


  // private - load data
  //-------------------------------------------------------------------
  private String pattern;


  // static
  //------------------------------------------------------------------
  public static boolean runModal() throws Exception
  {
    String pswd = KasaShare.config.servisneHeslo;
    // No configured service password means there is nothing to check, so the action is allowed.
    if (pswd == null || pswd.length() == 0) return true;

    PanelServisneHeslo p = new PanelServisneHeslo();
    p.pattern = pswd;
    return WindowDialog.runModal(p,3);
  }
}
