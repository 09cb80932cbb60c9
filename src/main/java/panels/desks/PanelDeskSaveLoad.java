package panels.desks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import kasa.Desks;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.Voucher;
import kasa.WindowDialog;

import library.Nat;
import library.TngConnection;

import panels.tables.PanelUcetRowsLoad;

import plugin.Ucet;
import plugin.UcetHead;

import swing.Icons;
import swing.TngSwing;

/**
 * Panel tabuľky v dialógu ukládanie dokladu na stôl a načítaní.
 */
public class PanelDeskSaveLoad extends PanelDesk {

	/** true ak sa ulož režim. */
	private boolean saveMode;
	/** true ak bol načítaný alebo uložený doklad na stôl. */
	private boolean modified;
	/** Definícia stolov. */
	private Desks desks;
	/** Doklad. */
	private Voucher voucher;
	/** Ignoruj záznamy, ktorých xx je na tomto zozname. */
	private String without;
	/** Pripojenie na databázu. */
	private TngConnection master;

	@Override
	public boolean doBeforeShow() {

		// The workplace image is set only when the icon is found. The color is set in any case.
		ImageIcon workPlaceImage = Icons.getIcon("stoly.png");
		if (!Icons.isUnknown(workPlaceImage)) {
			setWorkPlaceImage(workPlaceImage);
		}
		setWorkPlaceColor(desks.workPlaceColor);
		setRoomSize(desks.roomSize);

		addDeskItems(desks.desks);
		initializeDesks();

		return true;
	}

	/**
	 * Inicializuje stoly.
	 */
	private void initializeDesks() {
		List<DeskComponent> all = getDeskComponents();
		for (int i = 0; i < all.size(); i++) {
			final DeskComponent deskComponent = all.get(i);
			deskComponent.addActionListener(
					new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							deskComponentClicked(deskComponent);
						}
					});
			// Only the first 26 desks get the hotkeys A–Z. The rest are reachable by mouse only.
			if (i <= 25) {
				deskComponent.setHitKey(KeyEvent.VK_A + i);
			}
			refreshDesk(deskComponent);
		}
	}

	/**
	 * Označi/odznačí daný stôl podľa stavu databáze.
	 */
	private void refreshDesk(DeskComponent deskComponent) {
		try {
			// A desk is marked when at least one row in pckasaucty carries its code. A null or
			// empty without adds no exclusion.
			String filter = "h_ucet=" + deskComponent.getDeskItem().code;
			if (without != null && without.length() != 0) {
				filter += " AND xx not in(" + without + ")";
			}
			int count = master.queryInt("SELECT count(*) FROM pckasaucty WHERE " + filter);
			deskComponent.setSelected(count > 0);
		} catch (Throwable e) {
			// On a database error the desk keeps its previous marking.
			TngSwing.exceptionShow(e);
		}
	}

	/**
	 * Nastane akcia stlačenia stola v paneli.
	 */
	protected void deskComponentClicked(DeskComponent deskComponent) {
		if (saveMode) {
			save(deskComponent);
		} else {
			load(deskComponent);
		}
	}

	/**
	 * Zo zoznamu zakazníkov pre stôl vyberie zákazníka.
	 * 
	 * @return zakaznik alebo null, ak nikoho nevybral.
	 */
	private String selectZakaznik(int ucet) {
		ArrayList<UcetHead> heads = new ArrayList<UcetHead>();
		Statement st = null;
		try {
			String filter = "h_ucet=" + ucet;
			if (without != null && without.length() != 0) {
				filter += " AND xx not in(" + without + ")";
			}
			st = master.execStatement(st,
					"SELECT h_zakaznik,h_zakmeno FROM pckasaucty WHERE " + filter + " GROUP BY h_zakaznik,h_zakmeno");
			ResultSet rs = st.getResultSet();
			while (rs.next()) {
				UcetHead head = new UcetHead();
				head.zakaznik = rs.getString(1);
				head.zakmeno = rs.getString(2);
				heads.add(head);
			}
		} catch (Throwable e) {
			TngSwing.exceptionShow(e);
			return null;
		} finally {
			master.close(st);
		}
		// With no rows the caller stops. With one row no dialog is shown.
		if (heads.size() == 0) {
			return null;
		}
		if (heads.size() == 1) {
			String zakaznik = heads.get(0).zakaznik;
			// A missing customer becomes "", so null is returned only when nothing was chosen or
			// an error occurred.
			return zakaznik == null ? "" : zakaznik;
		}
		PanelDeskSelectZakaznik p = new PanelDeskSelectZakaznik();
		p.setData(heads);
		if (!WindowDialog.runModal(p, WindowDialog.FLAG_CANCEL)) {
			return null;
		}
		String zakaznik = p.getZakaznik();
		return zakaznik == null ? "" : zakaznik;
	}

	/**
	 * Uložím do databázy.
	 */
	private void save(DeskComponent deskComponent) {
		try {
			int ucet = deskComponent.getDeskItem().code;

			// pýtaj sa na potvrdenie uloženia
			if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte uložiť doklad do účtu %1?", ucet))) {
				return;
			}

			// modified is set only after this call returns. An exception leaves it false and keeps
			// the dialog open.
			Ucet.saveToUcetAndCommitAndPrint(voucher, ucet, master);
			modified = true;

			dlgCancelAction();
		} catch (Throwable e) {
			TngSwing.exceptionShow(e);
		}
	}

	/**
	 * Načítam z databázy.
	 */
	private void load(DeskComponent deskComponent) {
		int ucet = deskComponent.getDeskItem().code;

		String zakaznik = selectZakaznik(ucet);
		if (zakaznik == null) {
			return;
		}
		int r = PanelUcetRowsLoad.runModal(voucher, ucet, zakaznik, without, master);
		// A result of 1 ends the dialog as modified. A result of 2 only re-reads this desk's
		// marking from the database. Any other result changes nothing.
		if (r == 1) {
			modified = true;
			dlgCancelAction();
			return;
		} else if (r == 2) {
			refreshDesk(deskComponent);
		}
	}

	/**
	 * Nastavenie dát pre uloženie.
	 */
	private void setDataForSave(Voucher voucher, TngConnection master) {
		setTitle(Nat.x("Uložiť účet"));
		saveMode = true;
		desks = KasaShare.desks;
		this.voucher = voucher;
		// Save mode never excludes rows.
		without = null;
		this.master = master;
	}

	/**
	 * Nastavenie dát pre načítanie.
	 */
	private void setDataForLoad(Voucher voucher, String without, TngConnection master) {
		setTitle(Nat.x("Načítať účet"));
		saveMode = false;
		desks = KasaShare.desks;
		this.voucher = voucher;
		this.without = without;
		this.master = master;
	}

	/**
	 * Vráti priznak modifikovania, ktory bol načítaný alebo uložený doklad na
	 * stôl.
	 */
	private boolean isModified() {
		return modified;
	}

	/**
	 * Zobrazí dialóg uloženia zobrazeného dokladu na stôl.
	 * 
	 * @return true ak bol načítaný alebo uložený doklad na stôl.
	 */
	public static boolean runModalForSave(Voucher voucher) {
		try {
			TngConnection master = KasaUtilities
					.getMasterOrException(Nat.x("Teraz nie je možné uložiť otvorený účet"));
			PanelDeskSaveLoad p = new PanelDeskSaveLoad();
			p.setDataForSave(voucher, master);
			// The dialog's own result is ignored, and only modified decides the return value.
			WindowDialog.runModal(p, 98);
			return p.isModified();
		} catch (Throwable e) {
			TngSwing.exceptionShow(e);
			return false;
		}
	}

	/**
	 * Zobrazí dialóg načítania zobrazeného dokladu zo stola.
	 * 
	 * @return true ak bol načítaný alebo uložený doklad na stôl.
	 */
	public static boolean runModalForLoad(Voucher voucher, String without, TngConnection master) {
		try {
			PanelDeskSaveLoad p = new PanelDeskSaveLoad();
			p.setDataForLoad(voucher, without, master);
			WindowDialog.runModal(p, 98);
			return p.isModified();
		} catch (Throwable e) {
			TngSwing.exceptionShow(e);
			return false;
		}
	}

}
