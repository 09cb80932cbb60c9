/*
 * Modal browser over a hotkey tree, shown as a fixed 8 by 3 button grid of the children of the
 * current level. setData stores the Hotkeys source and the starting node, then calls
 * refreshButtons. refreshButtons rebuilds the grid, the dialog title and the custom button's
 * enabled state from hotkeySelected. A menu hotkey descends into its level, and one with prikazy
 * or vzorky is selected and triggers the dialog's OK action. The custom button, bound to
 * Backspace, makes doSave step to the parent level, and runModal returns hotkeySelected on
 * success.
 */
package panels;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import kasa.Buttonable;
import kasa.Hotkey;
import kasa.Hotkeys;
import kasa.WindowDialog;

import library.Nat;

import panels.tools.PanelToolsMatrixGrid;

import swing.Icons;
import swing.TngSwing;

public class PanelHotkeysSubLevel extends TngPanel implements ActionListener {
    /**
     * Grid size; refreshButtons requests COLS * ROWS children, so changing either changes which
     * child keys are shown.
     */
    private final static int COLS = 8;
    private final static int ROWS = 3;
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private PanelToolsMatrixGrid panelHotkeys = new PanelToolsMatrixGrid();
    private PanelHotkeysSubLevel() throws Exception {
        jbInit();
    }
    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        this.setOpaque(false);
        this.setTitle(Nat.x("Rýchle klávesy")); //NOI18N
        panelHotkeys.setActionListener(this);
        this.add(panelHotkeys,      new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }
    @Override
    public boolean doBeforeShow() {
        Container parent = this.getTopLevelAncestor();
        // The custom button can only be set up through the enclosing WindowDialog, so this step is
        // skipped when there is none.
        if (parent instanceof WindowDialog) {
            WindowDialog d = (WindowDialog) parent;
            d.jCustom.setHitKey(KeyEvent.VK_BACK_SPACE);
            d.jCustom.setIcon(Icons.getIcon("arrow_home.png"));
            d.jCustom.setText(Nat.x("O úroveň vyššie")); //NOI18N
            d.jCustom.setHightByComponent(d.jNext);
            customBtnSetEnabled();
        }
        dlgResolveTitle();
        return true;
    }
    private void customBtnSetEnabled() {
        Container parent = this.getTopLevelAncestor();
        if (parent instanceof WindowDialog) {
            WindowDialog d = (WindowDialog) parent;
            // With no current node there is no level to go up to, so the custom button is
            // disabled.
            d.jCustom.setEnabled(hotkeySelected != null);
        }        
    }
    private void dlgResolveTitle() {
        String title = Nat.x("Rýchle klávesy"); //NOI18N
        if (hotkeySelected != null) {
            title += " - " + hotkeys.solveFullName(hotkeySelected); //NOI18N
        }
        dlgTitleSet(title);
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only events whose source is a Hotkey are handled; events from any other source are
        // ignored.
        if (e.getSource() instanceof Hotkey) {
            Hotkey htk = (Hotkey) e.getSource();
            if (htk != null) {
                actionHotkey(htk);
            }
        }
    }
    private void actionHotkey(Hotkey hotkey) {
        // A hotkey with commands or samples ends the browse at once; a hotkey that has neither and
        // is not a menu is ignored, so clicking it does nothing.
        if (hotkey.hasPrikazy() || hotkey.hasVzorky()) {
            hotkeySelected = hotkey;
            dlgOkAction();
        } else if (hotkey.isMenu()) {
            hotkeySelected = hotkey;
            refreshButtons();
        }
    }
    private void refreshButtons() {
        panelHotkeys.clear();
        Buttonable[] buttons = new Buttonable[COLS * ROWS];
        for (int i = 0; i < (COLS * ROWS); i++) {
            // Child keys are consecutive letters starting at 'A'; with 24 cells the range is 'A'
            // to 'X', and each cell holds whatever getHotkeyChild returns for that letter.
            buttons[i] = hotkeys.getHotkeyChild(hotkeySelected, (char) ('A' + i));
        }
        panelHotkeys.setData(buttons, COLS, ROWS, true);
        dlgResolveTitle();
        customBtnSetEnabled();
    }
    private Hotkeys hotkeys;
    private Hotkey hotkeySelected = null;
    public void setData(Hotkeys hotkeys, Hotkey hotkey) {
        this.hotkeys = hotkeys;
        hotkeySelected = hotkey;
        refreshButtons();
    }
    @Override
    public boolean doSave() throws Exception {
        // the custom button moves one level up instead of closing the dialog
        if (((WindowDialog) this.getTopLevelAncestor()).getSaveAction() == WindowDialog.ACTION_CUSTOM) {
            // If getHotkeyParent returns null, refreshButtons disables the custom button through
            // customBtnSetEnabled.
            hotkeySelected = hotkeys.getHotkeyParent(hotkeySelected);
            refreshButtons();
            return false;
        }
        return true;
    }
    public static Hotkey runModal(Hotkeys hotkeys, Hotkey hotkey) {
        try {
            PanelHotkeysSubLevel p = new PanelHotkeysSubLevel();
            p.setData(hotkeys, hotkey);
            if (!WindowDialog.runModal(p, 12)) {
                return null;
            }
            return p.hotkeySelected;
        } catch (Exception e) {
            TngSwing.exceptionShow(e);
            return null;
        }
    }
}
