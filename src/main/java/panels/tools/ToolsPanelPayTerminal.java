/*
 * Presents the payment terminal submenu: twelve buttons, each delegating to a PayTerminalUtilities
 * operation. The buttons are not placed in the panel at construction; setVisible rebuilds the
 * panel contents every time it is shown, choosing between two pairs of buttons that share a slot
 * depending on terminal capabilities. The two closing reports are guarded by an access-right check
 * and a confirmation dialog, while the other actions call straight through.
 */
package panels.tools;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.PayTerminalUtilities;
import kasa.Pokladnik;

import library.Nat;

import panels.buttons.ToolsButtonSubmenu;

import swing.Icons;
import swing.TngSwing;

public class ToolsPanelPayTerminal extends ToolsPanel {
  private ToolsButtonSubmenu jReportDX = new ToolsButtonSubmenu(Nat.x("Prehľadová uzávierka terminálu"));
  private ToolsButtonSubmenu jReportDZ = new ToolsButtonSubmenu(Nat.x("Denná uzávierka terminálu"));
  private ToolsButtonSubmenu jPlatbaSekov = new ToolsButtonSubmenu(Nat.x("Úhrada poštovej poukážky"));
  private ToolsButtonSubmenu jDobitieMobilov = new ToolsButtonSubmenu(Nat.x("Dobitie mobilov"));
  private ToolsButtonSubmenu jVratenieNaKartu = new ToolsButtonSubmenu(Nat.x("Vrátenie sumy na bankovú kartu"));
  private ToolsButtonSubmenu jTerminal = new ToolsButtonSubmenu(Nat.x("Informácie o terminále"));
  private ToolsButtonSubmenu jTlacPoslednu = new ToolsButtonSubmenu(Nat.x("Vytlačenie poslednej potvrdenky"));
  private ToolsButtonSubmenu jPotvrdenky = new ToolsButtonSubmenu(Nat.x("Prezeranie a tlač potvrdeniek"));
  private ToolsButtonSubmenu jTestCentrala = new ToolsButtonSubmenu(Nat.x("Test pripojenia autorizačného centra"));
  private ToolsButtonSubmenu jTestAvas = new ToolsButtonSubmenu(Nat.x("Test pripojenia služby AVAS"));
  private ToolsButtonSubmenu jLastTransaction = new ToolsButtonSubmenu(Nat.x("Stav poslednej transakcie"));
  private ToolsButtonSubmenu jActualize = new ToolsButtonSubmenu(Nat.x("Aktualizácia terminálu"));
  
  
  public ToolsPanelPayTerminal() {
    try {
      jbInit();
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * Only wires listeners, hit keys and icons; adding the buttons to the panel is left to
   * setVisible.
   */
  private void jbInit() throws Exception {
    this.setSize(new Dimension(824, 464));
  
    jReportDX.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jReportDX_actionPerformed();
      }
    });

    jReportDZ.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jReportDZ_actionPerformed();
      }
    });

    jPlatbaSekov.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jPlatbaSekov_actionPerformed();
      }
    });

    jDobitieMobilov.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jDobitieMobilov_actionPerformed();
      }
    });

    jVratenieNaKartu.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jCardRepaymnet_actionPerformed();
      }
    });

    jTerminal.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jTerminal_actionPerformed();
      }
    });
    
    jTlacPoslednu.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jTlacPoslednu_actionPerformed();
      }
    });
    
    jPotvrdenky.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jPotvrdenky_actionPerformed();
      }
    });
    
    jTestCentrala.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jTestCentrala_actionPerformed();
      }
    });

    jTestAvas.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jTestAvas_actionPerformed();
      }
    });

    jLastTransaction.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jLastTransaction_actionPerformed();
      }
    });

    jActualize.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jActualize_actionPerformed();
      }
    });

    jReportDX.setHitKey(KeyEvent.VK_A);
    jReportDZ.setHitKey(KeyEvent.VK_B);
    jPlatbaSekov.setHitKey(KeyEvent.VK_C);
    jDobitieMobilov.setHitKey(KeyEvent.VK_D);
    jVratenieNaKartu.setHitKey(KeyEvent.VK_E);
    jTerminal.setHitKey(KeyEvent.VK_F);
    jTlacPoslednu.setHitKey(KeyEvent.VK_G);
    jPotvrdenky.setHitKey(KeyEvent.VK_H);
    jTestCentrala.setHitKey(KeyEvent.VK_I);
    jTestAvas.setHitKey(KeyEvent.VK_J);
    // These two reuse the keys C and J of jPlatbaSekov and jTestAvas; no clash arises because
    // setVisible adds only one button of each pair at a time.
    jLastTransaction.setHitKey(KeyEvent.VK_C);
    jActualize.setHitKey(KeyEvent.VK_J);

    jReportDX.setIcon(Icons.getIcon("submenu_terminal.png"));
    jReportDZ.setIcon(Icons.getIcon("submenu_terminal.png"));
    jPlatbaSekov.setIcon(Icons.getIcon("submenu_terminal.png"));
    jDobitieMobilov.setIcon(Icons.getIcon("submenu_terminal.png"));
    jVratenieNaKartu.setIcon(Icons.getIcon("submenu_terminal.png"));
    jTerminal.setIcon(Icons.getIcon("submenu_terminal.png"));
    jTlacPoslednu.setIcon(Icons.getIcon("submenu_terminal.png"));
    jPotvrdenky.setIcon(Icons.getIcon("submenu_terminal.png"));
    jTestCentrala.setIcon(Icons.getIcon("submenu_terminal.png"));
    jTestAvas.setIcon(Icons.getIcon("submenu_terminal.png"));
    jLastTransaction.setIcon(Icons.getIcon("submenu_terminal.png"));
    jActualize.setIcon(Icons.getIcon("submenu_terminal.png"));
  }

  @Override
  public void setVisible(boolean b) {
    // Capabilities are queried on each show, so a change in terminal support takes effect the next
    // time the submenu opens. The third slot holds the last-transaction button when supported,
    // otherwise the postal payment button; the last slot holds the update button when supported,
    // otherwise the connection test.
    if (b) {
      boolean actualize = PayTerminalUtilities.canActualize();
      boolean lastTransaction = PayTerminalUtilities.canLastTransaction();

      // Clearing first keeps the slot buttons from being added twice across repeated shows.
      this.removeAll();
      this.add(jReportDX);
      this.add(jReportDZ);
      this.add(lastTransaction ? jLastTransaction :  jPlatbaSekov);
      this.add(jDobitieMobilov);
      this.add(jVratenieNaKartu);
      this.add(jTerminal);
      this.add(jTlacPoslednu);
      this.add(jPotvrdenky);
      this.add(jTestCentrala);
      this.add(actualize ? jActualize : jTestAvas);
    }

    super.setVisible(b);
  }

  /**
   * Returns silently if the cashier lacks the X-closing right or declines the confirmation; only
   * then is the report sent to the terminal.
   */
  private void jReportDX_actionPerformed() {
    // Kontrola prístupového práva.
    if (!KasaShare.getAccess(Pokladnik.PRAVO_UZAV_X))
      return;

    // Dotaz na vykonanie operacie.
    if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte vykonať prehľadovú uzávierku terminálu?")))
      return;

    PayTerminalUtilities.reportDX();
  }

  /**
   * The licence check runs before the access check and its result is not used here, so it happens
   * even when the cashier lacks the daily-closing right or later declines the confirmation.
   */
  private void jReportDZ_actionPerformed() {
    KasaUtilities.licenceCheckWithExpireCome();

    // Kontrola prístupového práva.
    if (!KasaShare.getAccess(Pokladnik.PRAVO_UZAV_DZ))
      return;

    // Dotaz na vykonanie operacie.
    if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte vykonať dennú uzávierku terminálu?")))
      return;

    PayTerminalUtilities.reportDZ();
  }

  /**
   * This and the handlers below pass straight to PayTerminalUtilities with no access check or
   * confirmation at this level.
   */
  private void jPlatbaSekov_actionPerformed() {
    PayTerminalUtilities.payCheque();
  }

  private void jDobitieMobilov_actionPerformed() {
    PayTerminalUtilities.topMobile();
  }

  /**
   * Bound to the refund-to-card button (jVratenieNaKartu).
   */
  private void jCardRepaymnet_actionPerformed() {
    PayTerminalUtilities.refundCard();
  }

  private void jTlacPoslednu_actionPerformed() {
    PayTerminalUtilities.printLastDocument();
  }

  private void jPotvrdenky_actionPerformed() {
    PayTerminalUtilities.viewDocuments();
  }

  private void jTestCentrala_actionPerformed() {
    PayTerminalUtilities.testLinkAC();
  }

  private void jTestAvas_actionPerformed() {
    PayTerminalUtilities.testLinkAVAS();
  }

  /**
   * Reachable only when canActualize was true at the last show, since otherwise its button is not
   * in the panel.
   */
  private void jActualize_actionPerformed() {
    PayTerminalUtilities.actualize();
  }

  /**
   * Reachable only when canLastTransaction was true at the last show; it replaces the postal
   * payment button in the third slot.
   */
  private void jLastTransaction_actionPerformed() {
    PayTerminalUtilities.lastTransaction();
  }

  private void jTerminal_actionPerformed() {
    PayTerminalUtilities.showInfo();
  }
}
