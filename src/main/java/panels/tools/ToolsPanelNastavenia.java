/*
 * Settings submenu with ten buttons, each opening a configuration dialog or starting a maintenance
 * action. The configuration dialogs are filled from named parameter subtrees in KasaShare and run
 * modally. When a dialog returns true, the configuration is archived, and for the register
 * settings the main Kasa instance is also notified. The other buttons run the program update, an
 * update to the central database's version, a restore from backup behind the service password, a
 * repeated document export, or a database repair after confirmation.
 */
package panels.tools;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import kasa.AppInfo;
import kasa.ConfigArchiver;
import kasa.Kasa;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.RepairSchema;
import kasa.UpdateUtilities;
import kasa.WindowDialog;

import library.Nat;
import library.TngPrmTree;
import library.dm.Version;

import panels.PanelExportDoklady;
import panels.buttons.ToolsButtonSubmenu;
import panels.config.PanelConfigConnects;
import panels.config.PanelConfigDbLocal;
import panels.config.PanelConfigDevices;
import panels.config.PanelConfigKasa;
import panels.config.PanelConfigLicence;
import panels.config.PanelConfigUpdate;

import swing.Icons;
import swing.TngSwing;

public final class ToolsPanelNastavenia extends ToolsPanel
{
  /**
   * Labels are localized through Nat.x when the panel is built; the ten buttons share one submenu
   * icon and get hit keys in the order they are added.
   */
  private ToolsButtonSubmenu jDbLocal = new ToolsButtonSubmenu(Nat.x("Konfigurácia lokálnej databázy"));
  private ToolsButtonSubmenu jPripojenia = new ToolsButtonSubmenu(Nat.x("Konfigurácia pripojení"));
  private ToolsButtonSubmenu jPokladnica = new ToolsButtonSubmenu(Nat.x("Konfigurácia pokladnice"));
  private ToolsButtonSubmenu jZariadenia = new ToolsButtonSubmenu(Nat.x("Konfigurácia zariadení"));
  private ToolsButtonSubmenu jUpdate = new ToolsButtonSubmenu(Nat.x("Aktualizácia programu"));
  private ToolsButtonSubmenu jUpdateByCentrala = new ToolsButtonSubmenu(Nat.x("Aktualizácia programu podľa centrály"));
  private ToolsButtonSubmenu jLicencia = new ToolsButtonSubmenu(Nat.x("Licencia"));
  private ToolsButtonSubmenu jObnovenie = new ToolsButtonSubmenu(Nat.x("Obnovenie konfigurácie zo zálohy"));
  private ToolsButtonSubmenu jExport = new ToolsButtonSubmenu(Nat.x("Opakovaný export dokladov"));
  private ToolsButtonSubmenu jRepair = new ToolsButtonSubmenu(Nat.x("Oprava databázy"));

  public ToolsPanelNastavenia()
  {
    try {
      jbInit();
    } catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit()
    throws Exception
  {
    setSize(new Dimension(824, 464));
    this.jDbLocal.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        ToolsPanelNastavenia.this.jDbLocal_actionPerformed();
      }
    });
    this.jPripojenia.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        ToolsPanelNastavenia.this.jPripojenia_actionPerformed();
      }
    });
    this.jPokladnica.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        ToolsPanelNastavenia.this.jPokladnica_actionPerformed();
      }
    });
    this.jZariadenia.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        ToolsPanelNastavenia.this.jZariadenia_actionPerformed();
      }
    });
    this.jUpdate.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        ToolsPanelNastavenia.this.jUpdate_actionPerformed();
      }
    });
    this.jUpdateByCentrala.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        ToolsPanelNastavenia.this.jUpdateByCentrala_actionPerformed();
      }
    });
    this.jLicencia.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        ToolsPanelNastavenia.this.jLicencia_actionPerformed();
      }
    });
    this.jObnovenie.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        ToolsPanelNastavenia.this.jObnovenie_actionPerformed();
      }
    });
    this.jExport.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        ToolsPanelNastavenia.this.jExport_actionPerformed();
      }
    });
    this.jRepair.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        ToolsPanelNastavenia.this.jRepair_actionPerformed();
      }
    });
    // Key codes 65–74 are the letters A–J, given in the same order as the buttons are added below.
    this.jDbLocal.setHitKey(65);
    this.jPripojenia.setHitKey(66);
    this.jPokladnica.setHitKey(67);
    this.jZariadenia.setHitKey(68);
    this.jUpdate.setHitKey(69);
    this.jUpdateByCentrala.setHitKey(70);
    this.jLicencia.setHitKey(71);
    this.jObnovenie.setHitKey(72);
    this.jExport.setHitKey(73);
    this.jRepair.setHitKey(74);

    add(this.jDbLocal);
    add(this.jPripojenia);
    add(this.jPokladnica);
    add(this.jZariadenia);
    add(this.jUpdate);
    add(this.jUpdateByCentrala);
    add(this.jLicencia);
    add(this.jObnovenie);
    add(this.jExport);
    add(this.jRepair);

    this.jDbLocal.setIcon(Icons.getIcon("submenu_nastavenia.png"));
    this.jPripojenia.setIcon(Icons.getIcon("submenu_nastavenia.png"));
    this.jPokladnica.setIcon(Icons.getIcon("submenu_nastavenia.png"));
    this.jZariadenia.setIcon(Icons.getIcon("submenu_nastavenia.png"));
    this.jUpdate.setIcon(Icons.getIcon("submenu_nastavenia.png"));
    this.jUpdateByCentrala.setIcon(Icons.getIcon("submenu_nastavenia.png"));
    this.jLicencia.setIcon(Icons.getIcon("submenu_nastavenia.png"));
    this.jObnovenie.setIcon(Icons.getIcon("submenu_nastavenia.png"));
    this.jExport.setIcon(Icons.getIcon("submenu_nastavenia.png"));
    this.jRepair.setIcon(Icons.getIcon("submenu_nastavenia.png"));
  }

  private void jDbLocal_actionPerformed() {
    PanelConfigDbLocal p = new PanelConfigDbLocal();
    p.setData();
    // Unlike the other configuration dialogs, the result is not checked here, so nothing is
    // archived afterwards.
    WindowDialog.runModal(p, 3);
  }

  private void jPripojenia_actionPerformed() {
    PanelConfigConnects p = new panels.config.PanelConfigConnects();
    // Both the "Api" and "Master" subtrees are edited in one dialog; the configuration is archived
    // only when the dialog returns true.
    p.setData(KasaShare.getSubParams("Api"), KasaShare.getSubParams("Master"));
    if (WindowDialog.runModal(p, 3))
      ConfigArchiver.archive();
  }

  private void jPokladnica_actionPerformed()
  {
    // Exceptions from building or running this dialog are shown to the user instead of reaching
    // the button listener.
    try
    {
      PanelConfigKasa p = new panels.config.PanelConfigKasa();
      TngPrmTree paramsPredajna = KasaShare.getSubParams("Predajna");
      TngPrmTree paramsSettings = KasaShare.getSubParams("Nastavenia");
      p.setData(paramsPredajna, paramsSettings, KasaShare.connectionLocal);
      if (WindowDialog.runModal(p, 3))
      {
        // The configuration is archived first, then Kasa is told about the change with false as
        // its argument.
        ConfigArchiver.archive();
        Kasa.getInstance().configChanged(false);
      }
    }
    catch (Exception er) {
      TngSwing.exceptionShow(er);
    }
  }

  private void jZariadenia_actionPerformed() {
    PanelConfigDevices p = new panels.config.PanelConfigDevices();
    p.setData(KasaShare.getSubParams("Zariadenia"));
    if (WindowDialog.runModal(p, 3))
      ConfigArchiver.archive();
  }

  private void jUpdate_actionPerformed() {
    PanelConfigUpdate.runModal(true);
  }

  private void jUpdateByCentrala_actionPerformed() {
    // A null result means no central version was obtained, and the action stops there.
    Version versionCentrala = KasaUtilities.getVersionCentralaOrMsg();
    if (versionCentrala == null) {
      return;
    }
    // The result decides the case: 0 means the versions are equal and nothing is needed; a
    // positive value means the program is newer, so an update is refused; a negative value means
    // it is older, so an update is offered.
    int cmp = AppInfo.VERSION.compareTo(versionCentrala);
    if (cmp == 0) {
      TngSwing.msgInfo(Nat.x("Verzia programu je rovnaká ako verzia centrálnej databázy, aktualizácia programu nie je potrebná"));
      return;
    }
    if (cmp > 0) {
      TngSwing.msgWarning(Nat.x("Verzia programu %1 je novšia ako verzia centrálnej databázy %2, aktualizácia programu nie je možná", new Object[] { AppInfo.VERSION, versionCentrala }));
      return;
    }
    if (!TngSwing.msgAsk(Nat.x("Verzia programu %1 je staršia ako verzia centrálnej databázy %2.\nŽeláte si spustiť aktualizáciu programu?", new Object[] { AppInfo.VERSION, versionCentrala })))
      return;
    // Updates to the central database's exact version, and the name indicates a restart follows.
    UpdateUtilities.actualizeAndRestart(versionCentrala);
  }

  private void jLicencia_actionPerformed() {
    PanelConfigLicence p = new panels.config.PanelConfigLicence();
    p.setData(KasaShare.getSubParams("Licencia"));
    if (WindowDialog.runModal(p, 3))
      ConfigArchiver.archive();
  }

  private void jObnovenie_actionPerformed() {
    // A restore from backup can overwrite the current configuration, so it runs only after the
    // service password is confirmed.
    if (!KasaUtilities.verifyServicePassword())
      return;
    ConfigArchiver.dearchive();
  }

  private void jExport_actionPerformed() {
    PanelExportDoklady.runModal();
  }

  private void jRepair_actionPerformed() {
    // The repair runs only after the user confirms.
    if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte spustiť opravu databázy?")))
      return;
    RepairSchema.repair();
  }
}
