/*
 * Modal editor for the order and visibility of the company information items. setData loads a
 * FirmaInfo from the given parameter tree. Each button action changes that FirmaInfo and then
 * calls refreshItems, which rebuilds the list model from it and restores the selection. doSave
 * requires at least one visible item, writes the layout into the same tree and persists it.
 * runModal reports the outcome, which PanelFirmaInfo uses to decide whether to reopen itself.
 */
package panels;

import design.Design;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import kasa.FirmaInfo;
import kasa.KasaShare;
import kasa.WindowDialog;

import library.Nat;
import library.TngPrmTree;

import panels.buttons.ToolsButtonDefault;

import swing.TngSwing;
import swing.component.TngList;
import swing.component.TngListRendererCell;
import swing.component.TngScrollPane;

public class PanelFirmaInfoConfig extends TngPanel {
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngScrollPane jScrollPane1 = new TngScrollPane();
    private ToolsButtonDefault bUp = new ToolsButtonDefault();
    private ToolsButtonDefault bEdit = new ToolsButtonDefault();
    private ToolsButtonDefault bDown = new ToolsButtonDefault();
    private ToolsButtonDefault bVisibleAll = new ToolsButtonDefault();
    private ToolsButtonDefault bHideAll = new ToolsButtonDefault();
    private ToolsButtonDefault bDefault = new ToolsButtonDefault();
    private TngList jItems = new TngList();

    /**
     * Rebuilt from firmaInfo by refreshItems after every change, so list indexes match firmaInfo
     * item indexes.
     */
    private DefaultListModel itemsModel = new DefaultListModel();

    /**
     * Tree received from the caller; doSave writes the edited layout into this object before
     * persisting it.
     */
    private TngPrmTree params;
    private FirmaInfo firmaInfo;
    

    public PanelFirmaInfoConfig() throws Exception {
        jbInit();
    }
    private void jbInit() throws Exception {
        setLayout(gridBagLayout1);
        setTitle(Nat.x("Konfigurácia položiek firmy"));
        setSize(new Dimension(614, 500));
        bUp.setText(Nat.x("Posunúť hore"));
        bUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bUp_actionPerformed();
            }
        });
        bUp.setHitKey(KeyEvent.VK_UP, 2);
        // The buttons take no focus, so focus stays in the list and the list selection keeps
        // driving every action.
        bUp.setFocusable(false);
        bEdit.setText(Nat.x("Zobraziť/Skryť"));
        bEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bEdit_actionPerformed();
            }
        });
        bEdit.setHitKey(KeyEvent.VK_ENTER, 2);
        bEdit.setFocusable(false);
        bVisibleAll.setText(Nat.x("Zobraziť všetko"));
        bVisibleAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bVisibleAll_actionPerformed();
            }
        });
        bVisibleAll.setFocusable(false);
        bHideAll.setText(Nat.x("Skryť všetko"));
        bHideAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bHideAll_actionPerformed();
            }
        });
        bHideAll.setFocusable(false);
        bDefault.setText(Nat.x("Predvolené"));
        bDefault.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bDefault_actionPerformed();
            }
        });
        bDefault.setHitKey(KeyEvent.VK_DELETE, 2);
        bDefault.setFocusable(false);
        bDown.setText(Nat.x("Posunúť dole"));
        bDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bDown_actionPerformed();
            }
        });
        bDown.setHitKey(KeyEvent.VK_DOWN, 2);
        bDown.setFocusable(false);

        jItems.setCellRenderer(new TngListRenderer());
        jItems.setModel(itemsModel);
        jItems.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                jPolozky_keyPressed(e);
            }
        });
        jScrollPane1.getViewport().add(jItems, null);
        add(jScrollPane1, new GridBagConstraints(0, 1, 1, 6, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        add(bEdit, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 42, 22));
        add(bUp, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 42, 22));
        add(bDown, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 18, 0), 42, 22));
        add(bVisibleAll, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 42, 22));
        add(bHideAll, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 42, 22));
        add(bDefault, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 42, 22));
    }

    
    // events
    private void jPolozky_keyPressed(KeyEvent e) {
        // Ctrl+Up and Ctrl+Down are also handled here; consuming the event stops the list from
        // moving its own selection as well.
        if (e.getKeyCode() == KeyEvent.VK_UP && e.isControlDown()) {
            e.consume();
            bUp_actionPerformed();
        }
        if (e.getKeyCode() == KeyEvent.VK_DOWN && e.isControlDown()) {
            e.consume();
            bDown_actionPerformed();
        }
    }

    /**
     * For example, selected index 3 swaps with 2 through changePosition and the selection follows
     * to 2. Index 0 or no selection (-1) does nothing.
     */
    private void bUp_actionPerformed() {
        int selIndex = jItems.getSelectedIndex();
        if (selIndex <= 0) return;

        firmaInfo.changePosition(selIndex, selIndex-1);
        refreshItems(selIndex-1);
    }

    private void bDown_actionPerformed() {
        int selIndex = jItems.getSelectedIndex();
        // Also covers no selection (-1). The last item cannot move down.
        if (selIndex < 0 || selIndex >= itemsModel.size()-1) return;

        firmaInfo.changePosition(selIndex, selIndex+1);
        refreshItems(selIndex+1);
    }

    /**
     * Flips the visibility of the selected entry only; it keeps its position, and the renderer
     * shows the new state after the refresh.
     */
    private void bEdit_actionPerformed() {
        int selIndex = jItems.getSelectedIndex();
        if (selIndex < 0 || selIndex > itemsModel.size()-1) return;

        FirmaInfo.Item item = (FirmaInfo.Item)itemsModel.get(selIndex);
        item.visible = !item.visible;
        refreshItems(selIndex);
    }

    private void bVisibleAll_actionPerformed() {
        // Changes every item only after confirmation; the current selection is kept.
        if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte zobraziť všetky položky?"))) return;
        firmaInfo.setVisibleAll(true);
        refreshItems(jItems.getSelectedIndex());
    }


    private void bHideAll_actionPerformed() {
        if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte skryť všetky položky?"))) return;
        firmaInfo.setVisibleAll(false);
        refreshItems(jItems.getSelectedIndex());
    }

    private void bDefault_actionPerformed() {
        if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte nastaviť predvolené hodnoty položiek?"))) return;
        // Positions may change after defaults are rebuilt, so the selection returns to index 0.
        firmaInfo.createDefault();
        refreshItems(0);    
    }


    /**
     * Rebuilds the whole model from firmaInfo so the list order follows every move. An index of -1
     * (nothing selected before) leaves the list without a selection.
     */
    private void refreshItems(int index) {
        itemsModel.clear();
        for (int i = 0; i < firmaInfo.count(); i++) {
            itemsModel.addElement(firmaInfo.getItem(i));
        }
        jItems.setSelectedIndex(index);
        jItems.ensureIndexIsVisible(index);
    }

    /**
     * Calls super first for the base styling, then shows the item label and, for hidden items, the
     * hidden colour.
     */
    private static class TngListRenderer extends TngListRendererCell {
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            FirmaInfo.Item item = (FirmaInfo.Item)value;
            setText(item.label);
            if (!item.visible) this.setForeground(Design.COLOR_ITEM_HIDDEN);
            return this;
        }
    }
    
    /**
     * Works on a new FirmaInfo loaded from params, so nothing reaches params until doSave.
     */
    private void setData(TngPrmTree params) {
        this.params = params;
        
        firmaInfo = new FirmaInfo();
        firmaInfo.loadFromParams(params);

        refreshItems(0);
    }
    public boolean doSave() throws Exception {
		// Rejects a layout with every item hidden, and the dialog stays open.
		if (!firmaInfo.isAnyVisible()) {
			return TngSwing.msgNovalid(Nat.x("Aspoň jedna položka musí byť zobrazená"));
		}
        
		// Writes the edited layout into the tree, then persists it through KasaShare.
		firmaInfo.saveToParams(params);

		KasaShare.saveParams(params);
		return true;
	}

    
    /* STATIC */
    public static boolean runModal(TngPrmTree params) {
        try {
            PanelFirmaInfoConfig p = new PanelFirmaInfoConfig();
            p.setData(params);
            // Returns the result of WindowDialog.runModal; a failure while building the panel is
            // shown and reported as false.
            return WindowDialog.runModal(p, 67);
        }
        catch (Throwable e) {
            TngSwing.exceptionShow(e);
            return false;
        }
    }
    
}
