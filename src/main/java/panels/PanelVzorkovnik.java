/*
 * Shows a pageable grid of sample tiles, each displaying one item code, and returns the code of
 * the tile the user clicks. runModal loads the codes from a hotkey, setData splits them into pages
 * of as many codes as there are tiles, and showPage fills the tiles for the current page. Clicking
 * a tile reaches actionPerformed, which records the code and closes the dialog with OK. The arrow
 * buttons, also bound to the left and right keys, move between pages.
 */
package panels;

import design.Design;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JPanel;

import kasa.Hotkey;
import kasa.KasaShare;
import kasa.WindowDialog;

import library.Nat;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngButton;
import swing.component.TngButtonCancel;
import swing.component.TngLabel;

public class PanelVzorkovnik extends TngPanel implements ActionListener {
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngButton btnPrev = new TngButton();
	private TngButton btnNext = new TngButton();
	private TngButton btnCancel = new TngButtonCancel();
	private JPanel jPanelBottom = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JPanel jPanelVzorky = new JPanel();
	private TngLabel jSpaceLeft = new TngLabel();
	private TngLabel jSpaceRight = new TngLabel();
	/**
	 * One tile per grid cell, created once; the same tiles are refilled for every page.
	 */
	private PanelVzorka[] vzorky = null;
	private GridLayout gridLayout1 = new GridLayout();

	public PanelVzorkovnik() {
		try {
			jbInit();
		}
		catch(Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void jbInit() throws Exception {
		setSize(new Dimension(820,475));
		setLayout(gridBagLayout1);
		setTitle(Nat.x("Vzorkovník"));
		setOpaque(false);
		btnPrev.setHitKey(KeyEvent.VK_LEFT);
		btnPrev.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnPrev_actionPerformed();
			}
		});
		btnPrev.setIcon(Icons.getIcon("shift_begin.png"));
		btnNext.setHitKey(KeyEvent.VK_RIGHT);
		btnNext.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnNext_actionPerformed();
			}
		});
		btnNext.setIcon(Icons.getIcon("shift_end.png"));
		btnCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dlgCancelAction();
			}
		});
		jPanelVzorky.setLayout(gridLayout1);
		jPanelVzorky.setOpaque(false);
		gridLayout1.setColumns(3);
		gridLayout1.setRows(2);
		gridLayout1.setHgap(10);
		gridLayout1.setVgap(10);
		// Outside design mode the configured grid replaces the 3x2 default. Any value below 1
		// collapses the grid to 1x1, for example 3 columns and 0 rows become 1x1.
		if(!TngSwing.isDesignMode()) {
			int cols = KasaShare.config.vzorkovnikStlpce;
			int rows = KasaShare.config.vzorkovnikRiadky;
			if(cols <1 || rows <1) {
				cols = 1;
				rows = 1;
			}
			gridLayout1.setColumns(cols);
			gridLayout1.setRows(rows);
		}

		// Tiles must exist before setVzorkyListener and setData, which use vzorky.length as the
		// page size.
		vzorky = Design.createPanelVzorky(jPanelVzorky);
		jPanelBottom.setLayout(gridBagLayout2);
		jPanelBottom.setOpaque(false);
		jPanelBottom.add(btnPrev, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelBottom.add(btnNext, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelBottom.add(btnCancel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanelBottom.add(jSpaceLeft, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelBottom.add(jSpaceRight, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(jPanelVzorky, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(jPanelBottom, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 0, 0), 0, 0));
			
		setVzorkyListener();
	}
	// Vytvori vzorky podla mriezky panelu, klavesy su postupne "A","B",...
	public static PanelVzorka[] createPanelVzorky(JPanel jPanelVzorky) {
		// The tile count comes from the panel's GridLayout, so the layout must be set before this
		// is called.
		GridLayout g = (GridLayout) jPanelVzorky.getLayout();
		int cols = g.getColumns();
		int rows = g.getRows();
		PanelVzorka[] vzorky = new PanelVzorka[cols*rows];
		int c = 0;
		for(int y=0; y<rows; y++) {
			for(int x=0; x<cols; x++) {
				PanelVzorka vzorka = new PanelVzorka();
				// Tiles get hotkeys in order from 'A', so a 3x2 grid uses 'A' to 'F'.
				vzorka.setHotKey((char)(c+65));
				vzorky[c++] = vzorka;
				jPanelVzorky.add(vzorka);
			}
		}
		return vzorky;
	}
	private void setVzorkyListener() {
		// Every tile reports clicks to this panel, which handles them in actionPerformed.
		for(int i=0;i<vzorky.length;i++) vzorky[i].setListener(this);
	}
	// ------------------------------------------------------------------------
	private void btnPrev_actionPerformed() {
		showPage(currentPage-1);
	}
	private void btnNext_actionPerformed() {
		showPage(currentPage+1);
	}
	// ------------------------------------------------------------------------
	private int currentPage = 0;
	/**
	 * Number of pages, always at least 1 after setData.
	 */
	private int pages = 0;
	/**
	 * Null until a tile is clicked; runModal returns it only when the dialog ends with OK.
	 */
	private String kodSelected = null;
	private String name;
	private Vector<String> items = null;
	
	public void setData(String name, Vector<String> items) {
		kodSelected = null;
		this.name = name;
		this.items = items;
		// Ceiling division: 7 codes on 6 tiles give 1, then 2 pages. An empty list still gets one
		// page, so showPage(0) passes its range check.
		pages = items.size()/vzorky.length;
		if((pages*vzorky.length)<items.size()) pages++;
		if(pages == 0) pages++;
		showPage(0);
	}
	public String getKod() {
		return kodSelected;
	}
	private void setInfo(String info) {
		setTitle(info);
		dlgTitleSet(info);
	}
	private void showPage(int page) {
		// Out-of-range requests from the first or last page are ignored, so the buttons and keys
		// cannot move past the ends.
		if((page<0) || (page>=pages)) return;
		currentPage = page;
		setInfo(name+" "+(currentPage+1)+"/"+pages);
		btnPrev.setEnabled(currentPage>0);
		btnNext.setEnabled((currentPage+1)<pages);
		// Page 1 with 6 tiles starts at code index 6.
		showVzorky(currentPage*vzorky.length);
	}
	private void showVzorky(int showFrom) {
		for(int i=0;i<vzorky.length;i++) {
			// All tiles are cleared and hidden first, so a short last page leaves no codes from
			// the previous page.
			vzorky[i].setVisible(false);
			vzorky[i].clear();
		}
		int c = showFrom;
		// Stops at whichever ends first, the tiles or the codes.
		for(int i=0;((i<vzorky.length) &&(c<items.size()));i++,c++) {
			vzorky[i].setKod(items.get(c),KasaShare.connectionLocal);
			vzorky[i].setVisible(true);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only tile clicks select a code; other sources are ignored.
		if(!(e.getSource() instanceof PanelVzorka)) return;
		PanelVzorka vzorka = (PanelVzorka) e.getSource();
		kodSelected = vzorka.getKod();
		dlgOkAction();
	}
	//------------ Statické ---------------------------------------------------
	// Returns selected kod
	public static String runModal(Hotkey hotkey) {
		Vector<String> items = new Vector<String>();
		try {
			// Any load failure is shown and yields null, just like a cancelled dialog.
			hotkey.getVzorkovnikItems(KasaShare.connectionLocal,items);
		}catch(Throwable e) {
			TngSwing.exceptionShow(e);
			return null;
		}
		// An empty sample set never opens the dialog; the user only gets a message naming the
		// hotkey.
		if(items.isEmpty()) {
			TngSwing.msgInfo(Nat.x("Vzorkovník %1 je prázdny",hotkey.getLabel()));
		    return null;
		}
		PanelVzorkovnik vzorkovnik = new PanelVzorkovnik();
		vzorkovnik.setData(hotkey.getLabel(),items);
		if(!WindowDialog.runModal(vzorkovnik,96)) return null;
		return vzorkovnik.getKod();
	}
}
