/*
 * Builds the cash-desk tools submenu: ten submenu buttons, each opening a dialog or running a
 * utility for deposits, withdrawals, documents, goods, cashiers, hotkeys, payment types, data
 * import or messages. The constructor lays the buttons out once, and each button's listener
 * forwards to a private handler. Editing handlers first check manager rights through KasaShare.
 * Those that change cashiers, payment types or hotkeys archive the configuration after the dialog
 * closes. setVisible re-enables or disables most buttons every time the panel is shown, based on
 * the current Food state.
 */
package panels.tools;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import kasa.ConfigArchiver;
import kasa.FiskalUtilities;
import kasa.ImportUtilities;
import kasa.Kasa;
import kasa.KasaShare;
import kasa.Pokladnik;
import kasa.WindowDialog;

import library.Nat;
import library.TngConnection;

import panels.PanelHotkeysEdit;
import panels.PanelMessageViewer;
import panels.PanelVklad;
import panels.PanelVyber;
import panels.buttons.ToolsButtonSubmenu;
import panels.tables.PanelDokladyView;
import panels.tables.PanelPlatbaDruhEdit;
import panels.tables.PanelPokladnikEdit;
import panels.tables.PanelTovarEdit;

import plugin.Food;

import swing.Icons;
import swing.TngSwing;

public class ToolsPanelPokladna extends ToolsPanel {

  private ToolsButtonSubmenu jVklad = new ToolsButtonSubmenu(Nat.x("Vklad do pokladnice"));
  private ToolsButtonSubmenu jVyber = new ToolsButtonSubmenu(Nat.x("Výber z pokladnice"));
  private ToolsButtonSubmenu jDoklady = new ToolsButtonSubmenu(Nat.x("Zoznam dokladov"));
  private ToolsButtonSubmenu jKopia = new ToolsButtonSubmenu(Nat.x("Kópia posledného dokladu"));
  private ToolsButtonSubmenu jTovary = new ToolsButtonSubmenu(Nat.x("Zoznam tovarov"));
  private ToolsButtonSubmenu jPokladnici = new ToolsButtonSubmenu(Nat.x("Zoznam pokladníkov"));
  private ToolsButtonSubmenu jHotkeys = new ToolsButtonSubmenu(Nat.x("Zoznam rýchlych klávesov"));
  private ToolsButtonSubmenu jPlatby = new ToolsButtonSubmenu(Nat.x("Zoznam druhov platieb"));
  private ToolsButtonSubmenu jImport = new ToolsButtonSubmenu(Nat.x("Aktualizácia údajov"));
  private ToolsButtonSubmenu jSpravy = new ToolsButtonSubmenu(Nat.x("Správy"));

  /**
   * Any exception thrown while building the panel is shown to the user instead of being passed on,
   * so the panel can still be created with only part of its buttons set up.
   */
  public ToolsPanelPokladna() {
    try {
      jbInit();
    } catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * Order matters only for layout: buttons are added in the order of the add calls, and the hit
   * keys A to J follow that same order.
   */
  private void jbInit() throws Exception {
    this.setSize(new Dimension(755, 466));
    
    // Each listener just forwards to the matching private handler, so behaviour changes belong in
    // the handlers below.
    jVklad.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jVklad_actionPerformed();
      }
    });
    jVyber.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jVyber_actionPerformed();
      }
    });
    jDoklady.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jDoklady_actionPerformed();
      }
    });
    jKopia.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jKopia_actionPerformed();
      }
    });
    jTovary.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jTovary_actionPerformed();
      }
    });
    jPokladnici.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jPokladnici_actionPerformed();
      }
    });
    jHotkeys.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jHotkeys_actionPerformed();
      }
    });
    jPlatby.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jPlatby_actionPerformed();
      }
    });
    jImport.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jImport_actionPerformed();
      }
    });
    jSpravy.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jSpravy_actionPerformed();
      }
    });

    // The keys follow on-screen order, so the first button gets A and the tenth gets J; a new
    // button needs the next free letter.
    jVklad.setHitKey(KeyEvent.VK_A);
    jVyber.setHitKey(KeyEvent.VK_B);
    jDoklady.setHitKey(KeyEvent.VK_C);
    jKopia.setHitKey(KeyEvent.VK_D);
    jTovary.setHitKey(KeyEvent.VK_E);
    jPokladnici.setHitKey(KeyEvent.VK_F);
    jHotkeys.setHitKey(KeyEvent.VK_G);
    jPlatby.setHitKey(KeyEvent.VK_H);
    jImport.setHitKey(KeyEvent.VK_I);
    jSpravy.setHitKey(KeyEvent.VK_J);

    add(jVklad);
    add(jVyber);
    add(jDoklady);
    add(jKopia);
    add(jTovary);
    add(jPokladnici);
    add(jHotkeys);
    add(jPlatby);
    add(jImport);
    add(jSpravy);

    // All ten buttons share the same submenu icon.
    jVklad.setIcon(Icons.getIcon("submenu_pokladna.png"));
    jVyber.setIcon(Icons.getIcon("submenu_pokladna.png"));
    jDoklady.setIcon(Icons.getIcon("submenu_pokladna.png"));
    jKopia.setIcon(Icons.getIcon("submenu_pokladna.png"));
    jTovary.setIcon(Icons.getIcon("submenu_pokladna.png"));
    jPokladnici.setIcon(Icons.getIcon("submenu_pokladna.png"));
    jHotkeys.setIcon(Icons.getIcon("submenu_pokladna.png"));
    jPlatby.setIcon(Icons.getIcon("submenu_pokladna.png"));
    jImport.setIcon(Icons.getIcon("submenu_pokladna.png"));
    jSpravy.setIcon(Icons.getIcon("submenu_pokladna.png"));
  }

  /**
   * Button states are recomputed only when the panel becomes visible, not while it stays shown, so
   * they reflect the Food state at the moment the submenu opens.
   */
  @Override
  public void setVisible(boolean b) {
    if (b) {
      boolean enabled = ! Food.isKosikVydaj(); // okrem stava vydaja
      // Only these seven buttons follow the state; hotkeys, import and messages keep whatever
      // enabled state they already had.
      jVklad.setEnabled(enabled);
      jVyber.setEnabled(enabled);
      jDoklady.setEnabled(enabled);
      jKopia.setEnabled(enabled);
      jTovary.setEnabled(enabled);
      jPokladnici.setEnabled(enabled);
      jPlatby.setEnabled(enabled);
    }
    super.setVisible(b);
  }

  private void jVklad_actionPerformed() {
    PanelVklad.runModalNew();
  }

  private void jVyber_actionPerformed() {
    PanelVyber.runModalNew();
  }

  private void jDoklady_actionPerformed() {
    PanelDokladyView.runModalView();
  }

  /**
   * Runs directly with no rights check and no dialog of its own.
   */
  private void jKopia_actionPerformed() {
    FiskalUtilities.copyLastDocument();
  }

  /**
   * Without manager rights the handler returns at once and nothing opens.
   */
  private void jTovary_actionPerformed() {
    if (!KasaShare.getAccess(Pokladnik.PRAVO_MANAZER)) {
      return;
    }
    // In API mode the user is warned first, but editing is still allowed.
    if (KasaShare.isApi()) {
      TngSwing.msgWarning(Nat.x("Vykonané zmeny budú stratené pri najbližšej aktualizácii údajov"));
    }
    PanelTovarEdit.runModal();
  }

  private void jPokladnici_actionPerformed() {
    if (!KasaShare.getAccess(Pokladnik.PRAVO_MANAZER)) {
      return;
    }
    // The configuration is archived after the dialog closes, whether or not anything was changed.
    WindowDialog.runModal(new PanelPokladnikEdit(false), 96);
    ConfigArchiver.archive();
  }

  private void jPlatby_actionPerformed() {
    if (!KasaShare.getAccess(Pokladnik.PRAVO_MANAZER)) {
      return;
    }
    if (KasaShare.isApi()) {
      TngSwing.msgWarning(Nat.x("Vykonané zmeny budú stratené pri najbližšej aktualizácii údajov"));
    }
    WindowDialog.runModal(new PanelPlatbaDruhEdit(false), 96);
    ConfigArchiver.archive();
  }

  private void jHotkeys_actionPerformed() {
    if (!KasaShare.getAccess(Pokladnik.PRAVO_MANAZER)) {
      return;
    }
    // The warning appears only when a hotkey set is configured, because only then would an update
    // replace the edited keys.
    if (KasaShare.isApi() && KasaShare.config.hotkeysSada != null) {
      TngSwing.msgWarning(Nat.x("Vykonané zmeny budú stratené pri najbližšej aktualizácii údajov"));
    }
    try {
      TngConnection connection = KasaShare.connectionLocal;
      String sada  = KasaShare.config.hotkeysSada;
      // When the editor reports false, the handler returns before archiving or reloading, so the
      // running hotkeys stay as they were.
      if (!PanelHotkeysEdit.runModal(connection, KasaShare.config.censkup, sada)) {
        return;
      }
      // The steps run in this order: archive the saved change, reload the same set from the local
      // connection into KasaShare.hotkeys, and then let the sale panel pick up the new
      // configuration.
      ConfigArchiver.archive();
      KasaShare.hotkeys.loadSada(connection, sada);
      Kasa.getPanelPredaj().configChanged();
    } catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jSpravy_actionPerformed() {
    PanelMessageViewer.runModal();
  }

  private void jImport_actionPerformed() {
    ImportUtilities.importData();
  }

}
