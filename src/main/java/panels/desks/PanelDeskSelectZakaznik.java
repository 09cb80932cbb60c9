/*
 * Shows one button per customer head in a scrollable column and stores the customer of the pressed
 * button, which closes the dialog with OK. setData must be called before the dialog is shown.
 * Afterwards, getZakaznik returns the chosen customer, or null if nothing was chosen or the chosen
 * head has no customer.
 */
package panels.desks;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JPanel;

import library.Nat;

import panels.TngPanel;

import plugin.UcetHead;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngButton;
import swing.component.TngScrollPane;

/**
 * Výber zákazníka.
 */
public class PanelDeskSelectZakaznik extends TngPanel {

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private TngScrollPane jScrollPane1 = new TngScrollPane();
	private JPanel jPanelOptions = new JPanel();
	/** Vybraný zakaznik alebo null. */
	private String zakaznik;

	public PanelDeskSelectZakaznik() {
		try  {
			jbInit();
		} catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void jbInit() throws Exception {
		setSize(new Dimension(300, 100));
		setLayout(gridBagLayout1);
		setTitle(Nat.x("Výber zákazníka"));
		jPanelOptions.setOpaque(false);
		jPanelOptions.setLayout(gridBagLayout2);
		jScrollPane1.getViewport().add(jPanelOptions, null);
		jScrollPane1.setMinimumSize(new Dimension(200, 150));
		add(jScrollPane1, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
			, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Nastavim zoznam.
	 */
	public void setData(ArrayList<UcetHead> heads) {
		// The last button gets no bottom gap. More than six options enlarge the scroll pane to 450
		// x 400 before the panel sizes itself.
		int last = heads.size() - 1;
		for (int i = 0; i < heads.size(); i++) {
			addOption(heads.get(i), i, i == last);
		}
		if (heads.size() > 6) {
			jScrollPane1.setPreferredSize(new Dimension(450, 400));
		}
		setOptimalSize();
	}

	/**
	 * Pridá tlačítko voľby.
	 */
	private void addOption(final UcetHead head, int index, boolean last) {
		// A head with a null customer gets the placeholder label, and pressing its button stores
		// null.
		String title = Nat.x("* žiaden zákazník *");
		if (head.zakaznik != null) {
			title = head.toString();
		}
		TngButton option = new TngButton();
		option.setText(title);
		option.setIconTextGap(20);
		option.setIcon(Icons.getIcon("button_vydaj.png"));
		// The first 26 options get hot keys A to Z by index; later options get none.
		if (index <= 25) {
			option.setHitKey(KeyEvent.VK_A + index);
		}
		option.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAndExit(head.zakaznik);
			}
		});
		jPanelOptions.add(option, new GridBagConstraints(0, index, 1, 1, 1.0, 0.0
			, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, last ? 0 : 6, 0), 0, 0));
	}

	/**
	 * Vybral som zakaznika. Konci dialóg.
	 */
	private void selectAndExit(String zakaznik) {
		this.zakaznik = zakaznik;
		// The field is set before dlgOkAction so that the caller can read it once the modal dialog
		// returns.
		dlgOkAction();
	}

	/**
	 * Vráti vybraný zakaznik alebo null.
	 */
	public String getZakaznik() {
		return zakaznik;
	}

}
