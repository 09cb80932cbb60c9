/*
 * Shows a read-only list of stock levels for one item code in a scrollable modal dialog. runModal
 * checks that the code is tracked and that the API is available, then setData loads display
 * settings from the "StavyZasob" sub-parameters, fills the rows through showValues and sizes the
 * panel to fit the screen. The dialog's custom button opens the settings. When they change, the
 * dialog closes and reopens with the new settings.
 */
package panels;

import design.Design;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.StavyUtilities;
import kasa.WindowDialog;
import kasa.ZasobyInfo;

import library.Nat;
import library.TngPrmTree;

import swing.Icons;
import swing.TngSwing;
import swing.TngWaitCursor;
import swing.component.TngLabel;
import swing.component.TngScrollPane;
import swing.component.TngTextFieldBigDecimal;

public class PanelZasobyInfo extends TngPanel {
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JPanel panel = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private TngScrollPane scrollPane = new TngScrollPane();
	private TngLabel jLabelKodNazov = new TngLabel();
	private String kod;
	private String nazov;
	
	/**
	 * Settings subtree passed to the configuration dialog and used to load zasobyInfo.
	 */
	private TngPrmTree params;
	private ZasobyInfo zasobyInfo;
	
	/**
	 * Private: instances are created only by runModal and config, which call setData before
	 * showing.
	 */
	private PanelZasobyInfo() throws Exception {
		jbInit();
	}
	private void jbInit() throws Exception {
		setTitle(Nat.x("Stavy zásob"));
		setSize(new Dimension(165,82));
		setLayout(gridBagLayout1);
		panel.setLayout(gridBagLayout2);
		panel.setOpaque(false);
		scrollPane.getViewport().add(panel, null);
		add(jLabelKodNazov, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 8, 0), 0, 0));
		add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jLabelKodNazov.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelKodNazov.changeFontAbsolute(Font.BOLD,18);
	}
	@Override
	public boolean doBeforeShow() {
		// Turns the dialog's custom button into the settings button, so doSave can treat the
		// custom action as "open settings".
		Container parent = getTopLevelAncestor();
		if(parent instanceof WindowDialog) {
			WindowDialog d = (WindowDialog) parent;
			d.jCustom.setIcon(Icons.getIcon("button_settings.png"));
			d.jCustom.setText(Nat.x("Nastaviť"));
		}
		return true;
	}
	@Override
	public void doAfterShow() {
		Container parent = getTopLevelAncestor();
		if(parent instanceof WindowDialog) ((WindowDialog)parent).setButtonFocus();
	}
	@Override
	public boolean doSave() throws Exception {
		// Only the custom action opens the settings. Returning false means this panel never closes the
		// dialog by saving.
		if(((WindowDialog)getTopLevelAncestor()).getSaveAction() == WindowDialog.ACTION_CUSTOM) {
			config();
		}
		return false;
	}
	
	/**
	 * The wait cursor is switched off in finally even if loading the settings or the values
	 * throws.
	 */
	private void setData(String kod, String nazov) throws Exception {
		try {
			TngWaitCursor.setOn();
			this.kod = kod;
			this.nazov = nazov;
			// nacitam nastavenia
			params = KasaShare.getSubParams("StavyZasob");
			zasobyInfo = new ZasobyInfo();
			zasobyInfo.loadFromParams(params);
			jLabelKodNazov.setText(kod+" - "+nazov);
			showValues();
			// Sizing must follow showValues, because it depends on the preferred size of the
			// filled rows.
			setOptimumSize();
		}finally {
			TngWaitCursor.setOff();
		}
	}
	private void setOptimumSize() {
		// Caps the panel to the design screen less margins. With a width of 1024, maxWidth is 924.
		final int maxWidth = Design.width-100;
		final int maxHeight = Design.height-180;
		Dimension d = getPreferredSize();
		if(d.width > maxWidth) {
			d.width = maxWidth;
			// A clamped width will show a horizontal scroll bar, so its height is added to keep
			// the rows visible.
			int grow = scrollPane.getHorizontalScrollBar().getPreferredSize().height;
			d.height+=grow;
		}
		if(d.height > maxHeight) {
			d.height = maxHeight;
			// A vertical scroll bar's width is added only if that still fits within maxWidth.
			int grow = scrollPane.getVerticalScrollBar().getPreferredSize().width;
			if(d.width+grow <=maxWidth) d.width+=grow;
		}
	    setSize(d);
	}
	//-----------------------------------------------------------------------
	private void showValues() throws Exception {
		panel.removeAll();
		List<ZasobyInfo.Item> items = zasobyInfo.loadVisibleValues(kod);
		// One shared decision: if any value has decimals, every field shows 3 decimals, so the
		// columns line up.
		final boolean decimals = zasobyInfo.hasAnyDecimals(items);
		for(int i=0;i<items.size();i++) {
			ZasobyInfo.Item item = items.get(i);
			TngLabel jLabel = new TngLabel();
			jLabel.setText(item.label);
			TngTextFieldBigDecimal jValue = new TngTextFieldBigDecimal();
			jValue.setMinDecimals(decimals ? 3 : 0);
			jValue.setColumns(decimals ? 10 : 8);
			jValue.setReadOnly(true);
			jValue.setBigDecimal(item.value);
			// Zero or negative stock is highlighted; a null value keeps the default color.
			if(item.value != null && item.value.signum() <= 0) jValue.setForeground(Design.COLOR_WARNING);
			panel.add(jLabel, new GridBagConstraints(0, i, 1, 1, 1.0, 0.0
					,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 14, 0, 8), 0, 0));
			panel.add(jValue, new GridBagConstraints(1, i, 1, 1, 0.0, 0.0
					,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 14), 0, 0));
		}
	}
	//-----------------------------------------------------------------------
	private void config() throws Exception {
		// Only confirmed changes rebuild the view. This dialog is cancelled and a new panel
		// reloads the settings and values.
		if(PanelZasobyInfoConfig.runModal(params)) {
			dlgCancelAction();
			PanelZasobyInfo p = new PanelZasobyInfo();
			p.setData(kod, nazov);
			WindowDialog.runModal(p,12);
		}
	}
	//------------ Statické ---------------------------------------------------
	public static void runModal(String kod, String nazov, char kategoria) {
		try {
			// Null or empty codes return silently, without any message.
			if(kod == null || kod.length() == 0) return;
			// Items whose stock is not tracked for their category get an info message instead of
			// the dialog.
			if(StavyUtilities.isIgnored(kod,kategoria)) {
				TngSwing.msgInfo(Nat.x("Pre tovar s kódom %1 kategórie '%2' sa stav zásob nesleduje",kod,kategoria));
				return;
			}
			// Throws with the given message when the API is unavailable; the catch below shows it
			// to the user.
			KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné zobraziť stavy zásob"));
			PanelZasobyInfo p = new PanelZasobyInfo();
			p.setData(kod, nazov);
			WindowDialog.runModal(p,12);
		}catch(Throwable e) {
			TngSwing.exceptionShow(e);
		}
	}
}
