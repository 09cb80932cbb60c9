package panels;

import kasa.KasaShare;
import kasa.Pokladnik;

import library.Nat;

import swing.TngSwing;

/**
 * Login of a cashier: asks for the password with PanelPassword until a cashier of pckasapokl has
 * it, or the dialog is cancelled.
 */
public class PanelLogin {

  private PanelLogin() {
  }

  /**
   * Returns the cashier whose password was entered, null when cancelled.
   */
  static public Pokladnik runModal() throws Exception {
    while (true) {
      String heslo = PanelPassword.runModal();
      if (heslo == null) {
        return null;
      }
      Pokladnik p = Pokladnik.findByPassword(KasaShare.connectionLocal, heslo);
      if (p != null) {
        return p;
      }
      TngSwing.msgWarning(Nat.x("Pokladník so zadaným prihlasovacím heslom neexistuje"));
    }
  }
}
