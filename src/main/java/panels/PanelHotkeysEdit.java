package panels;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import kasa.Hotkey;
import kasa.Hotkeys;
import kasa.Option;
import kasa.WindowDialog;

import library.Nat;
import library.TngConnection;
import library.TngUtilities;

import panels.buttons.ToolsButton3Lines;
import panels.tools.PanelToolsMatrixGridEdit;

import swing.TngSwing;
import swing.component.TngScrollPane;
import swing.component.TngTree;

/**
 * Panel pre editaciu klavesovej hierarchie. Panel pracuje nasledovne:
 * <ul>
 *   <li>v strome zobrazi skupiny klavesov</li>
 *   <li>pre aktualnu skupinu zobrazi klavesy v matici tlacidiel</li>
 *   <li>kliknutim na tlacidlo sa otvori vyber operacie</li>
 *   <li>klavesy je mozne vytvarat, upravovat, mazat a presuvat</li>
 * </ul>
 */
public class PanelHotkeysEdit extends TngPanel implements ActionListener
{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngScrollPane jScrollPane1 = new TngScrollPane();
  private TngTree jTree = new TngTree();
  private PanelToolsMatrixGridEdit panelHotkeys = new PanelToolsMatrixGridEdit(3, 8, 3, 0) {

    @Override
    protected void swap(int sourceIndex, int targetIndex)
    {
      char keyA = sourceIndex < 0 ? '\u0000' : (char)('A' + sourceIndex);
      char keyB = targetIndex < 0 ? '\u0000' : (char)('A' + targetIndex);
      Hotkey hotkeyPath = getCurrentHotkey();
      hk.swap(hotkeyPath, keyA, hotkeyPath, keyB);
      PanelHotkeysEdit.this.refresh();
    }
  };


  private PanelHotkeysEdit() throws Exception
  {
    jbInit();
  }

  private void jbInit() throws Exception
  {
    this.setLayout(gridBagLayout1);
    this.setOpaque(false);
    setTitle("?");
    setSize(new Dimension(539, 512));
    jTree.addTreeSelectionListener(new TreeSelectionListener ()
    {
      public void valueChanged(TreeSelectionEvent e)
      {
        jTree_valueChanged();
      }
    });
    jScrollPane1.getViewport().add(jTree, null);
    this.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 12), 0, 0));

    // Klavesnica klavesov
    this.add(panelHotkeys, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    panelHotkeys.setActionListener(this);

    jTree.setModel(new DefaultTreeModel(root));
    jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    setOptimalHeight();
  }

  private void jTree_valueChanged()
  {
    refreshButtons();
  }

  // ***********************************************************************
  // Uprava klavesov
  // ***********************************************************************

  /** Otvori dialog pre zmeny klavesov. */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Cislo z actionCommand je indexom do button matice, ku ktorej sa prida pismenko.
    int btnIndex = TngUtilities.strToInt(e.getActionCommand(), -1);
    if (btnIndex < 0)
      throw new IllegalArgumentException("Unknown ActionCommand: " + e.getActionCommand() + "");

    // Ziskanie tlacidla z klavesnice
    ToolsButton3Lines btn = panelHotkeys.getButton(btnIndex);

    // Ziskanie pismena podla aktualneho poradia
    char c = (char)('A' + btnIndex);

    // Ziskanie aktualneho klavesy
    Hotkey hotkeyPath = getCurrentHotkey();

    // Ziskanie klavesy z aktualnej adresy
    Hotkey hotkey = hk.getHotkeyChild(hotkeyPath, c);

    // Vytvorenie klavesu podla aktualneho stavu
    if (hotkey == null)
      createHotkey(c, btn); // vytovorenie klavesu
    else
      editHotkey(hotkey, btn); // editacia existujuceho klavesu
  }

  /** Vytvorenie noveho klavesu. */
  private void createHotkey(char c, Component contextFor)
  {
    ArrayList<Option> options = new ArrayList<>(3);
    options.add(new Option(Nat.x("Vytvoriť novú skupinu")));
    options.add(new Option(Nat.x("Vytvoriť nový kláves")));
    options.add(new Option(Nat.x("Vytvoriť nový vzorkovník")));
    int o = PanelOptions.runModal(Nat.x("Operácia"), options, true, contextFor);
    if (o < 0)
      return; // cancel

    // Vytvorenie komplet klavesu
    Hotkey hotkeyPath = getCurrentHotkey();
    String keys = Hotkeys.createKeys(hotkeyPath, c);
    Hotkey h = null;
    if (o == 0)
      h = new Hotkey(keys, "", 'M', null);
    else if (o == 1)
      h = new Hotkey(keys, "", 'P', null);
    else if (o == 2)
      h = new Hotkey(keys, "", 'V', null);
    if (h == null)
      return;

    if (!PanelHotkeysEditForm.runModal(h, true, censkup, connection))
      return;
    insertHotkeyWithRefresh(h);  // vlozenie polozky (refresh() ju aj zobrazi)
  }

  /** Editacia existujuceho klavesu. */
  private void editHotkey(Hotkey hotkey, Component contextFor)
  {
    ArrayList<Option> options = new ArrayList<>(2);
    if (hotkey.isMenu())
    {
      options.add(new Option(Nat.x("Upraviť skupinu klávesov")));
      options.add(new Option(Nat.x("Vymazať skupinu klávesov")));
    }
    else if (hotkey.isPrikazy())
    {
      options.add(new Option(Nat.x("Upraviť rýchly kláves")));
      options.add(new Option(Nat.x("Vymazať rýchly kláves")));
    }
    else if (hotkey.isVzorkovnik())
    {
      options.add(new Option(Nat.x("Upraviť vzorkovník")));
      options.add(new Option(Nat.x("Vymazať vzorkovník")));
    }
    int o = PanelOptions.runModal(Nat.x("Operácia"), options, true, contextFor);
    if (o < 0)
      return; // cancel

    if (o == 0)
      updateHotkeyWithRefresh(hotkey);
    else if (o == 1)
      deleteHotkeyWithRefresh(hotkey);
  }

  private void insertHotkeyWithRefresh(Hotkey hotkey)
  {
    try
    {
      hk.setHotkey(hotkey);
      refresh();
    }
    catch (Exception e)
    {
      TngSwing.exceptionShow(e);
    }
  }

  private void updateHotkeyWithRefresh(Hotkey hotkey)
  {
    if (!PanelHotkeysEditForm.runModal(hotkey, false, censkup, connection))
      return;
    refresh();
  }

  private void deleteHotkeyWithRefresh(Hotkey hotkey)
  {
    String name = hk.solveFullName(hotkey);
    String ask = Nat.x("Naozaj si želáte vymazať položku %1?", name);
    if (hk.hasSubHotkeys(hotkey))
    {
      ask = Nat.x("Položka %1 obsahuje ďalšie podpoložky", name) + "\n" + ask;
    }
    if (!TngSwing.msgAsk(ask))
      return;
    hk.deleteTree(hotkey, null);
    refresh();
  }

  /** Uprava zobrazenia po zmene. */
  private void refresh()
  {
    // Ziskanie aktualneho vrcholu
    DefaultMutableTreeNode current = getCurrentNode();

    // Aktualizacia stromu
    DefaultTreeModel model = (DefaultTreeModel)jTree.getModel();
    TreePath path = jTree.getSelectionPath();
    current.removeAllChildren();
    addChildren(current);
    model.nodeStructureChanged(current);
    jTree.expandAll(path);
    jTree.setSelectionPath(path);
    refreshButtons();
  }

  // Ziskanie aktualneho TREE-NODU
  private DefaultMutableTreeNode getCurrentNode()
  {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree.getLastSelectedPathComponent();
    if (node == null)
      node = root;  // bez vyberu sa pouzije koren
    return node;
  }

  // Ziskanie aktualneho HOTKEY objektu
  private Hotkey getCurrentHotkey()
  {
    DefaultMutableTreeNode node = getCurrentNode();
    Hotkey hotkey = null;
    if (node != root)
      hotkey = (Hotkey)node.getUserObject();
    return hotkey;
  }

  private void refreshButtons()
  {
    // Ziskanie klavesu zo vstupneho stromu
    Hotkey hotkeyPath = getCurrentHotkey();

    // Zobrazenie tlacidiel
    for (int i = 0; i < panelHotkeys.count(); i++)
    {
      ToolsButton3Lines btn = panelHotkeys.getButton(i);
      btn.setActionCommand(Integer.toString(i));
      refreshButton(hotkeyPath, i);
    }
  }

  private void refreshButton(Hotkey hotkeyPath, int btnIndex)
  {
    // Ziskanie pismena podla poradia
    char c = (char)('A' + btnIndex);

    // Ziskanie hotkeyu z adresy
    Hotkey hotkey = hk.getHotkeyChild(hotkeyPath, c);

    // Zobrazenie hotkeyu
    ToolsButton3Lines btn = panelHotkeys.getButton(btnIndex);
    btn.setHitKey(c);

    if (hotkey == null)
    {
      btn.setText("");
      btn.setBackground(null);
    }
    else
    {
      btn.setText(hotkey.getLabel());
      btn.setBackground(hotkey.getColor());
    }
  }


  // ***********************************************************************
  // Inicializacia pred zobrazovanim
  // ***********************************************************************

  private DefaultMutableTreeNode root = new DefaultMutableTreeNode(Nat.x("Základné"));
  private TngConnection connection;
  private String censkup;
  private Hotkeys hk;

  private void addChildren(DefaultMutableTreeNode parent)
  {
    Hotkey hotkeyParent = null;
    if (parent != root)
      hotkeyParent = (Hotkey)parent.getUserObject();

    for (char c = 'A'; c <= 'Z'; c++)
    {
      Hotkey h = hk.getHotkeyChild(hotkeyParent, c);
      if (h == null || !h.isMenu())
        continue; // klavesy nezobrazi

      DefaultMutableTreeNode child = new DefaultMutableTreeNode(h);
      parent.add(child);

      addChildren(child);  // rekurzia
    }
  }

  private void setData(TngConnection connection, String censkup, String sada) throws Exception
  {
    if (sada == null)
      setTitle(Nat.x("Zmena lokálnych rýchlych klávesov"));
    else
      setTitle(Nat.x("Zmena rýchlych klávesov %1", sada));

    this.connection = connection;
    this.censkup = censkup;

    // Nacitanie dat
    hk = new Hotkeys();
    hk.loadSada(connection, sada);

    // Naplnenie tabulky
    addChildren(root);
    jTree.expandAll();
    jTree.setSelectionPath(jTree.getTreePathRoot());
  }

  /** Ulozenie klavesov. */
  public boolean doSave() throws Exception
  {
    hk.save(connection);
    return true;
  }

  /** Spustenie objektu v rezime modal. */
  public static boolean runModal(TngConnection connection, String censkup, String sada)
  {
    try
    {
      // Vytvorenie panelu
      PanelHotkeysEdit p = new PanelHotkeysEdit();
      p.setData(connection, censkup, sada);
      return WindowDialog.runModal(p, 3);
    }
    catch (Exception e)
    {
      TngSwing.exceptionShow(e);
    }
    return false;
  }
}
