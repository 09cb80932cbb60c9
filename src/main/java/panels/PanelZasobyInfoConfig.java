/*
 * Loads a ZasobyInfo from the given settings tree and builds one row of controls per item, and
 * those controls edit the items in place. runModal creates the panel, calls setData and opens the
 * dialog. A reorder rebuilds every row from the new item order. doSave stops unless at least one
 * item is still visible, then writes the items back into the same tree and saves it.
 */
package panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import kasa.KasaShare;
import kasa.WindowDialog;
import kasa.ZasobyInfo;

import library.Nat;
import library.TngPrmTree;

import swing.TngSwing;
import swing.component.TngButton;
import swing.component.TngCheckBox;
import swing.component.TngScrollPane;

/**
 * Which warehouses the stock info shows, and in which order. OK saves the choice into the settings
 * tree "StavyZasob".
 */
public class PanelZasobyInfoConfig extends TngPanel {
	/**
	 * Outer layout holding only the scroll pane, which fills the whole panel.
	 */
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngScrollPane jScrollPane = new TngScrollPane();
	private JPanel jPanelItems = new JPanel();
	/**
	 * Tree passed to setData; doSave writes the edited items back into this same object.
	 */
	private TngPrmTree params;
	private ZasobyInfo zasobyInfo = new ZasobyInfo();

	public PanelZasobyInfoConfig() throws Exception {
		jbInit();
	}
	private void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		setTitle(Nat.x("Nastavenie zobrazenia stavov zásob"));
		jPanelItems.setLayout(new GridBagLayout());
		jScrollPane.getViewport().add(jPanelItems, null);
		add(jScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	private void setData(TngPrmTree params) throws Exception {
		this.params = params;
		zasobyInfo.loadFromParams(params);
		showItems();
		setOptimalSize();
	}
	/**
	 * One row a warehouse: its visibility and the arrows that swap it with its neighbour.
	 */
	private void showItems() {
		// Rows are rebuilt from scratch after every move, so the old ones must go first or they
		// would stack up.
		jPanelItems.removeAll();
		for (int i = 0; i < zasobyInfo.count(); i++) {
			// A final copy of the loop index, so the arrow lambdas can capture the row's position.
			final int index = i;
			final ZasobyInfo.Item item = zasobyInfo.getItem(i);
			TngCheckBox jVisible = new TngCheckBox();
			jVisible.setText(item.label);
			jVisible.setSelected(item.visible);
			// The checkbox changes the item directly; nothing is copied back at save time.
			jVisible.addActionListener(e -> item.visible = jVisible.isSelected());
			TngButton jUp = new TngButton();
			jUp.setText("\u2191");
			// On the top row this asks for position -1. Whether that is refused rests on
			// changePosition.
			jUp.addActionListener(e -> presun(index, index - 1));
			TngButton jDown = new TngButton();
			jDown.setText("\u2193");
			jDown.addActionListener(e -> presun(index, index + 1));
			jPanelItems.add(jVisible, new GridBagConstraints(0, i, 1, 1, 1.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 8), 0, 0));
			jPanelItems.add(jUp, new GridBagConstraints(1, i, 1, 1, 0.0, 0.0
					,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
			jPanelItems.add(jDown, new GridBagConstraints(2, i, 1, 1, 0.0, 0.0
					,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
		}
		// Components were added to a panel that may already be shown, so layout and paint have to
		// be redone by hand.
		jPanelItems.revalidate();
		jPanelItems.repaint();
	}
	private void presun(int oldPosition, int newPosition) {
		// Rows are redrawn only when changePosition reports a move. A failed or refused move
		// leaves the rows as they are.
		if (zasobyInfo.changePosition(oldPosition, newPosition)) showItems();
	}
	@Override
	public boolean doSave() throws Exception {
		// With no visible warehouse the message is shown and its result is returned, so nothing is
		// written.
		if (!zasobyInfo.isAnyVisible()) return TngSwing.msgNovalid(Nat.x("Zvoľte aspoň jeden sklad"), jPanelItems);
		zasobyInfo.saveToParams(params);
		KasaShare.saveParams(params);
		return true;
	}
	//------------ Statické ---------------------------------------------------
	public static boolean runModal(TngPrmTree params) {
		// Any failure while building, loading or showing the dialog is shown to the user and
		// counts as not saved.
		try {
			PanelZasobyInfoConfig p = new PanelZasobyInfoConfig();
			p.setData(params);
			return WindowDialog.runModal(p, 19);
		} catch (Throwable e) {
			TngSwing.exceptionShow(e);
			return false;
		}
	}
}
