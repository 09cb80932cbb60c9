package panels.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;

import kasa.KasaShare;

import library.TngPrmTree;

import panels.TngPanel;

import swing.TngSwing;
import swing.component.TngLabel;

/**
 * Spoločný základ panelov s nastaveniami jedného zariadenia, ktoré PanelConfigDevices otvára
 * tlačidlom pri zariadení: titulok a riadky "popis - pole" pod sebou. setData plní polia
 * z parametrov zariadenia, doSave ich uloží cez KasaShare.saveParams. Podtrieda v konštruktore
 * volá jbInit(titulok) a dopĺňa addFields, loadData a saveData.
 */
public abstract class PanelConfigZariadenie extends TngPanel {

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private int riadky;

	private TngPrmTree params;

	/**
	 * Builds the panel; the subclass calls it from its constructor, when its own fields exist.
	 * A failure while building the panel is shown, not thrown.
	 */
	protected void jbInit(String title) {
		try {
			setTitle(title);
			this.setLayout(gridBagLayout1);
			addFields();
			setOptimalSize();
		}
		catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	/** Pridá riadky polí cez addRow. */
	protected abstract void addFields() throws Exception;

	/** Naplní polia z parametrov zariadenia. */
	protected abstract void loadData(TngPrmTree params);

	/** Zapíše polia do parametrov zariadenia. */
	protected abstract void saveData(TngPrmTree params);

	/**
	 * Pridá riadok: vľavo popis (zarovnaný doprava), vpravo pole na celú šírku. Riadky delí medzera
	 * 1 bod (nad každým riadkom okrem prvého).
	 */
	protected void addRow(TngLabel label, String text, JComponent field) {
		int medzera = riadky == 0 ? 0 : 1;
		label.setText(text);
		this.add(label, new GridBagConstraints(0, riadky, 1, 1, 0.0, 0.0
			, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(medzera, 0, 0, 5), 0, 0));
		this.add(field, new GridBagConstraints(1, riadky, 1, 1, 1.0, 0.0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(medzera, 0, 0, 0), 0, 0));
		riadky++;
	}

	public void setData(TngPrmTree params) {
		this.params = params;
		loadData(params);
	}

	@Override
	public boolean doSave() throws Exception {
		// Clearing first drops keys not written below.
		params.clear();
		saveData(params);
		KasaShare.saveParams(params);
		return true;
	}
}
