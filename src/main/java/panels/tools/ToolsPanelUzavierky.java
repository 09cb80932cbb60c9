/*
 * Builds the closures and fiscal tools submenu, which offers overview and daily closures, interval
 * closures, journal archiving, cash state, coin counting, fiscal info, drawer opening and a sales
 * recap. When the Czech EET mode is active, three slots are swapped for EET actions. Each time the
 * panel is shown, setVisible rebuilds the layout from the current EET flag. The closure handlers
 * share one order of checks: access right, then the document check in checkUzavierkaDoklady, then
 * fiscal command support, then user confirmation, and only then the report. The daily closure also
 * stores the check results as messages.
 */
package panels.tools;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import devices.Fiskal;

import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.Message;
import kasa.MessageUtilities;
import kasa.Pokladnik;
import kasa.WindowDialog;

import library.Nat;

import panels.PanelMincovka;
import panels.PanelStav;
import panels.PanelUzavInterval;
import panels.buttons.ToolsButtonSubmenu;
import panels.plugin.PanelMincovkaCzech;
import panels.tables.PanelRekapPredaj;

import plugin.Czech;
import plugin.Ucet;

import swing.Icons;
import swing.TngSwing;

public class ToolsPanelUzavierky extends ToolsPanel {

  /**
   * Buttons shown in every mode, plus the three used in the third to fifth slots when EET is off.
   */
  private ToolsButtonSubmenu jUzavDX = new ToolsButtonSubmenu(Nat.x("Prehľadová uzávierka"));
  private ToolsButtonSubmenu jUzavDZ = new ToolsButtonSubmenu(Nat.x("Denná uzávierka"));
  private ToolsButtonSubmenu jUzavIntervalSumarne = new ToolsButtonSubmenu(Nat.x("Intervalová uzávierka sumárne"));
  private ToolsButtonSubmenu jUzavIntervalPodrobne = new ToolsButtonSubmenu(Nat.x("Intervalová uzávierka podrobne"));
  private ToolsButtonSubmenu jArchivacia = new ToolsButtonSubmenu(Nat.x("Archivácia žurnálu"));
  private ToolsButtonSubmenu jStav = new ToolsButtonSubmenu(Nat.x("Stav pokladnice"));
  private ToolsButtonSubmenu jMincovka = new ToolsButtonSubmenu(Nat.x("Mincovka"));
  private ToolsButtonSubmenu jFiskal = new ToolsButtonSubmenu(Nat.x("Informácie o fiškálnom module"));
  private ToolsButtonSubmenu jZasuvka = new ToolsButtonSubmenu(Nat.x("Otvorenie zásuvky"));
  private ToolsButtonSubmenu jRekapTovary = new ToolsButtonSubmenu(Nat.x("Rekapitulácia predaja"));

  /**
   * The EET buttons take the third to fifth slots when EET is on; the on/off button's "?" text is
   * replaced in setRegistraciaOnOffText before it is shown.
   */
  private ToolsButtonSubmenu jEetTest = new ToolsButtonSubmenu(Nat.x("Test pripojenia EET"));
  private ToolsButtonSubmenu jEetRegistracia = new ToolsButtonSubmenu(Nat.x("Dodatočná registrácia tržby"));
  private ToolsButtonSubmenu jEetRegistraciaOnOff = new ToolsButtonSubmenu("?");

  /**
   * Any exception from building the panel is shown to the user instead of being passed on.
   */
  public ToolsPanelUzavierky() {
    try {
      jbInit();
    } catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * The buttons are not added here; setVisible adds them each time the panel is shown.
   */
  private void jbInit() throws Exception {
    this.setSize(new Dimension(824, 464));
    
    jUzavDX.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jUzavDX_actionPerformed();
      }
    });
    jUzavDZ.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jUzavDZ_actionPerformed();
      }
    });
    jUzavIntervalSumarne.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jUzavIntervalSumarne_actionPerformed();
      }
    });
    jUzavIntervalPodrobne.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jUzavIntervalPodrobne_actionPerformed();
      }
    });
    jArchivacia.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jArchivacia_actionPerformed();
      }
    });
    jStav.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jStav_actionPerformed();
      }
    });
    jMincovka.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jMincovka_actionPerformed();
      }
    });
    jFiskal.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jFiskal_actionPerformed();
      }
    });
    jZasuvka.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jZasuvka_actionPerformed();
      }
    });
    jRekapTovary.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jRekapTovary_actionPerformed();
      }
    });

    jEetTest.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jEetTest_actionPerformed();
      }
    });
    jEetRegistracia.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jEetRegistracia_actionPerformed();
      }
    });
    jEetRegistraciaOnOff.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jEetOnOff_actionPerformed();
      }
    });

    // The keys follow slot position rather than declaration order, for example the third slot
    // holds the summary interval closure on C, the fourth archiving on D and the fifth the
    // detailed interval closure on E.
    jUzavDX.setHitKey(KeyEvent.VK_A);
    jUzavDZ.setHitKey(KeyEvent.VK_B);
    jUzavIntervalSumarne.setHitKey(KeyEvent.VK_C);
    jArchivacia.setHitKey(KeyEvent.VK_D);
    jUzavIntervalPodrobne.setHitKey(KeyEvent.VK_E);
    jStav.setHitKey(KeyEvent.VK_F);
    jFiskal.setHitKey(KeyEvent.VK_G);
    jMincovka.setHitKey(KeyEvent.VK_H);
    jZasuvka.setHitKey(KeyEvent.VK_I);
    jRekapTovary.setHitKey(KeyEvent.VK_J);

    // The EET buttons reuse C, D and E because they take the same third, fourth and fifth slots,
    // so each slot keeps one letter whichever button fills it.
    jEetTest.setHitKey(KeyEvent.VK_C);
    jEetRegistracia.setHitKey(KeyEvent.VK_D);
    jEetRegistraciaOnOff.setHitKey(KeyEvent.VK_E);

    jUzavDX.setIcon(Icons.getIcon("submenu_uzavierky.png"));
    jUzavDZ.setIcon(Icons.getIcon("submenu_uzavierky.png"));
    jUzavIntervalSumarne.setIcon(Icons.getIcon("submenu_uzavierky.png"));
    jArchivacia.setIcon(Icons.getIcon("submenu_uzavierky.png"));
    jUzavIntervalPodrobne.setIcon(Icons.getIcon("submenu_uzavierky.png"));
    jStav.setIcon(Icons.getIcon("submenu_uzavierky.png"));
    jFiskal.setIcon(Icons.getIcon("submenu_uzavierky.png"));
    jMincovka.setIcon(Icons.getIcon("submenu_uzavierky.png"));
    jZasuvka.setIcon(Icons.getIcon("submenu_uzavierky.png"));
    jRekapTovary.setIcon(Icons.getIcon("submenu_uzavierky.png"));

    jEetTest.setIcon(Icons.getIcon("submenu_uzavierky.png"));
    jEetRegistracia.setIcon(Icons.getIcon("submenu_uzavierky.png"));
    jEetRegistraciaOnOff.setIcon(Icons.getIcon("submenu_uzavierky.png"));
  }

  /**
   * The content is rebuilt on each show, so a change of the EET flag appears the next time the
   * submenu opens.
   */
  @Override
  public void setVisible(boolean b) {
    if (b) {
      boolean eet = Czech.isEet();
      // The toggle label is refreshed before the buttons are re-added, so the on/off button never
      // shows stale text.
      setRegistraciaOnOffText();
      // Clearing first stops buttons from being added twice on repeated shows.
      removeAll();
      add(jUzavDX);
      add(jUzavDZ);
      add(eet ? jEetTest : jUzavIntervalSumarne);
      add(eet ? jEetRegistracia : jArchivacia);
      add(eet ? jEetRegistraciaOnOff : jUzavIntervalPodrobne);
      add(jStav);
      add(jFiskal);
      add(jMincovka);
      add(jZasuvka);
      add(jRekapTovary);
    }
    super.setVisible(b);
  }

  /**
   * The document check runs before the fiscal command check and the confirmation, so its info
   * dialogs appear even if the user then declines; here no messages are stored.
   */
  private void jUzavDX_actionPerformed() {
    if (!KasaShare.getAccess(Pokladnik.PRAVO_UZAV_X)) {
      return;
    }
    if (!checkUzavierkaDoklady(false)) {
      return;
    }
    // A false result ends the handler with no message of its own.
    if (!KasaShare.fiskal.hasCommand(Fiskal.CMD_REPORT_DX)) {
      return;
    }
    if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte vykonať prehľadovú uzávierku?"))) {
      return;
    }
    FiskalUtilities.reportDX();
  }

  private void jUzavDZ_actionPerformed() {
    // The licence check runs before the rights check, so it happens even for users who are then
    // refused.
    KasaUtilities.licenceCheckWithExpireCome();
    if (!KasaShare.getAccess(Pokladnik.PRAVO_UZAV_DZ)) {
      return;
    }
    // Passing true stores each check result as a message as well as showing it.
    if (!checkUzavierkaDoklady(true)) {
      return;
    }
    if (!KasaShare.fiskal.hasCommand(Fiskal.CMD_REPORT_DZ)) {
      return;
    }
    if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte vykonať dennú uzávierku?"))) {
      return;
    }
    FiskalUtilities.reportDZ();
  }

  /**
   * Both interval handlers require the same X closure right and differ only in the flag passed on.
   */
  private void jUzavIntervalSumarne_actionPerformed() {
    if (!KasaShare.getAccess(Pokladnik.PRAVO_UZAV_X)) {
      return;
    }
    uzavierkaInterval(false);
  }

  private void jUzavIntervalPodrobne_actionPerformed() {
    if (!KasaShare.getAccess(Pokladnik.PRAVO_UZAV_X)) {
      return;
    }
    uzavierkaInterval(true);
  }

  /**
   * The detailed flag picks both the fiscal command checked and the word put into the warning, for
   * example true checks CMD_REPORT_INTERVAL_DETAILED and puts "podrobne" in place of %1.
   */
  private void uzavierkaInterval(boolean detailed) {
    if (!KasaShare.fiskal.hasCommand(detailed ? Fiskal.CMD_REPORT_INTERVAL_DETAILED : Fiskal.CMD_REPORT_INTERVAL_SUMMARY)) {
      TngSwing.msgWarning(Nat.x("Intervalová uzávierka %1 nie je podporovaná fiškálnym modulom",
        detailed ? Nat.x("podrobne") : Nat.x("sumárne")));
      return;
    }
    PanelUzavInterval p = new PanelUzavInterval();
    // The dialog receives the flag before it opens, so it knows which kind of interval report to
    // run.
    p.setData(detailed);
    WindowDialog.runModal(p, 19);
  }

  /**
   * No rights check is done here; archiving is left to FiskalUtilities.
   */
  private void jArchivacia_actionPerformed() {
    FiskalUtilities.fiskalArchiveJournal();
  }

  private void jStav_actionPerformed() {
    if (!KasaShare.getAccess(Pokladnik.PRAVO_UZAV_X)) {
      return;
    }
    WindowDialog.runModal(new PanelStav(), 67);
  }

  /**
   * Czech installations get their own coin counting panel; all others use the default one.
   */
  private void jMincovka_actionPerformed() {
    if (Czech.isCzech()) {
      WindowDialog.runModal(new PanelMincovkaCzech(), 19);
    } else {
      WindowDialog.runModal(new PanelMincovka(), 19);
    }
  }

  private void jFiskal_actionPerformed() {
    FiskalUtilities.fiskalShowInfo();
  }

  private void jZasuvka_actionPerformed() {
    FiskalUtilities.fiskalOpenDrawer();
  }

  private void jRekapTovary_actionPerformed() {
    PanelRekapPredaj p = new PanelRekapPredaj();
    WindowDialog.runModal(p, 96);
  }

  /**
   * The single argument is always true from this menu.
   */
  private void jEetTest_actionPerformed() {
    Czech.eetTestConnection(true);
  }

  private void jEetRegistracia_actionPerformed() {
    Czech.eetRegistraciaWithCheck();
  }

  /**
   * The label is updated in the finally block, so it matches the real state even when switching on
   * or off throws.
   */
  private void jEetOnOff_actionPerformed() {
    try {
      if (Czech.isRegistraciaOff()) {
        Czech.setRegistraciaOn();
      } else {
        // Registration is switched off for one hour at most; each click flips between the two
        // states.
        Czech.setRegistraciaOffOneHour();
      }
    } finally {
      setRegistraciaOnOffText();
    }
  }

  /**
   * Outside EET mode the label is left alone, since the button is not shown then.
   */
  private void setRegistraciaOnOffText() {
    if (!Czech.isEet()) {
      return;
    }
    jEetRegistraciaOnOff.setText(
      Czech.isRegistraciaOff() ? Nat.x("Zapnutie registrácie tržby"): Nat.x("Vypnutie registrácie tržby na hodinu")
    );
  }

  /*
  * Kontrola, ci vsetky doklady boli opravdu vytlacene a registrovane fiskalom
  */
  private boolean checkUzavierkaDoklady(boolean createMessages) {
    // The open-accounts check runs only when fkeys.isAllowed(15) holds; a null result from
    // getUctyInfo means no open account, and any other text is shown as a warning.
    if (KasaShare.fkeys.isAllowed(15)) {
      String uctyInfo = Ucet.getUctyInfo();
      if (uctyInfo == null) {
        String h = Nat.x("Žiaden otvorený účet");
        if (createMessages) MessageUtilities.saveAndCommit("KONTROLA", Message.TYPE_INFO, Nat.x("Kontrola otvorených účtov"), h, true);
        TngSwing.msgInfo(h);
      } else {
        if (createMessages) MessageUtilities.saveAndCommit("KONTROLA", Message.TYPE_WARNING, Nat.x("Kontrola otvorených účtov"), uctyInfo, true);
        TngSwing.msgWarning(uctyInfo);
      }
    }
    StringBuilder dokladyInfo = new StringBuilder();
    // checkDoklady fills dokladyInfo and returns a code. 2 aborts the closure, 0 means all
    // documents are printed, and any other value only stores dokladyInfo as a warning message when
    // createMessages is set, with no dialog here.
    int r = KasaUtilities.checkDoklady(dokladyInfo);
    if (r == 2) {
      return false;
    }
    if (r == 0) {
      String h = Nat.x("Všetky doklady sú vytlačené");
      if (createMessages) MessageUtilities.saveAndCommit("KONTROLA", Message.TYPE_INFO, Nat.x("Kontrola nevytlačných dokladov"), h, true);
      TngSwing.msgInfo(h);
    } else {
      if (createMessages) MessageUtilities.saveAndCommit("KONTROLA", Message.TYPE_WARNING, Nat.x("Kontrola nevytlačných dokladov"), dokladyInfo.toString(), true);
    }

    // In EET mode a null result from eetCheckFik means every document is registered; otherwise the
    // returned text is the warning.
    if (Czech.isEet()) {
      String eetInfo = Czech.eetCheckFik();
      if (eetInfo == null) {
        String h = Nat.x("Všetky doklady sú zaregistrované");
        if (createMessages) MessageUtilities.saveAndCommit("KONTROLA", Message.TYPE_INFO, Nat.x("Kontrola nezaregistrovaných dokladov"), h, true);
        TngSwing.msgInfo(h);
      } else {
        if (createMessages) MessageUtilities.saveAndCommit("KONTROLA", Message.TYPE_WARNING, Nat.x("Kontrola nezaregistrovaných dokladov"), eetInfo, true);
        TngSwing.msgWarning(eetInfo);
      }
    }
    // Open accounts and unregistered documents only inform the user; only result code 2 from
    // checkDoklady stops the closure.
    return true;
  }

}
