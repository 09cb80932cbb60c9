/*
 * Read-only dialog listing information about one company branch as label/value rows inside a
 * scroll pane. runModal builds the panel and calls setData, which loads the item layout from the
 * "FirmaInfo" sub-parameters, fills the rows through showValues and fits the size to the screen.
 * The dialog never closes through saving; its custom button opens PanelFirmaInfoConfig. After a
 * confirmed configuration this dialog is cancelled and replaced by a new one for the same firma
 * and pobocka.
 */
package panels;

import design.Design;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JPanel;

import kasa.FirmaInfo;
import kasa.KasaShare;
import kasa.WindowDialog;

import library.Nat;
import library.TngPrmTree;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngScrollPane;
import swing.component.TngTextField;

public class PanelFirmaInfo extends TngPanel {
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JPanel panel = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private TngScrollPane scrollPane = new TngScrollPane();
    
    /**
     * Kept from setData so config can rebuild the dialog for the same company.
     */
    private String firma;
    private String pobocka;
    /**
     * Parameter subtree handed to the configuration dialog, which writes the new layout into it.
     */
    private TngPrmTree params;
    private FirmaInfo firmaInfo;

    
    public PanelFirmaInfo() throws Exception {
        jbInit();
    }
    private void jbInit() throws Exception {
        setTitle(Nat.x("Informácie o firme"));
        // Initial size only; setOptimumSize replaces it once the data is loaded.
        setSize(new Dimension(165, 82));
        setLayout(gridBagLayout1);
        panel.setLayout(gridBagLayout2);
        panel.setOpaque(false);
        scrollPane.getViewport().add(panel, null);
        add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }
    /**
     * Relabels the custom button as the settings action that doSave handles.
     */
    public boolean doBeforeShow() {
        Container parent = getTopLevelAncestor();
        if (parent instanceof WindowDialog) {
            WindowDialog d = (WindowDialog) parent;
            d.jCustom.setIcon(Icons.getIcon("button_settings.png"));
            d.jCustom.setText(Nat.x("Nastaviť"));
        }
        return true;
    }
    public void doAfterShow() {
        Container parent = getTopLevelAncestor();
        if (parent instanceof WindowDialog) {
            WindowDialog d = (WindowDialog)parent;
            d.setButtonFocus();
        }
    }
    /**
     * Always returns false, so this dialog is never closed by saving. The custom action (its
     * button) opens the configuration.
     */
    public boolean doSave() throws Exception {
        // custom tlačidlo - nastaviť
        if (((WindowDialog) getTopLevelAncestor()).getSaveAction() == WindowDialog.ACTION_CUSTOM) {
            config();
        }

        return false;
    }

    private void setData(String firma, String pobocka) throws Exception {
        this.firma = firma;
        this.pobocka = pobocka;

        params = KasaShare.getSubParams("FirmaInfo");
        firmaInfo = new FirmaInfo();
        firmaInfo.loadFromParams(params);
        
        showValues();
        
        setOptimumSize();
    }
    /**
     * Fits the preferred size within the screen minus margins (100 wide, 180 high). Width is
     * clamped first and adds room for the horizontal scroll bar, and that extra height can then
     * trigger the height clamp. For example, with Design.height 768 the cap is 588: a 700-high
     * panel becomes 588 and gains the vertical bar's width only if the total stays within
     * maxWidth.
     */
    private void setOptimumSize() {
        int maxWidth = Design.width - 100;
        int maxHeight = Design.height - 180;
        
        Dimension d = getPreferredSize();
        if (d.width > maxWidth) {
            d.width = maxWidth;
            int grow = scrollPane.getHorizontalScrollBar().getPreferredSize().height;
            d.height += grow;
        }

        if (d.height > maxHeight) {
            d.height = maxHeight;
            int grow = scrollPane.getVerticalScrollBar().getPreferredSize().width;
            if (d.width + grow <= maxWidth)
                d.width += grow;
        }
        
        setSize(d);
    }
    private void showValues() throws Exception {
        // Each returned item becomes grid row i, with its label right-aligned in column 0 and a
        // stretching read-only field in column 1.
        List<FirmaInfo.Item> items = firmaInfo.loadVisibleValues(firma, pobocka);

        // Drops earlier rows so a repeated call does not append duplicates.
        panel.removeAll();

        for (int i = 0; i < items.size(); i++) {
            FirmaInfo.Item item = items.get(i);

            TngLabel jLabel = new TngLabel();
            jLabel.setText(item.label);
            TngTextField jValue = new TngTextField();
            jValue.setReadOnly(true);
            jValue.setText(item.value);

            panel.add(jLabel, new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                      GridBagConstraints.NONE, new Insets(0, 14, 0, 8), 0, 0));
            panel.add(jValue, new GridBagConstraints(1, i, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                      GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 14), 0, 0));
        }
    }
    
    private void config() throws Exception {
		// The rows are built only once, in setData. A confirmed configuration therefore cancels
		// this dialog and opens a new instance, whose setData reads the parameters again.
		if (PanelFirmaInfoConfig.runModal(params)) {
            // hneď sa znova zobrazí aj s novým usporiadaním
            
            // zavri starý nastavovací
            dlgCancelAction();
            
            // otvor nový s novým usporiadaním
            PanelFirmaInfo p = new PanelFirmaInfo();
            p.setData(firma, pobocka);
            WindowDialog.runModal(p,
                    12);
        }
    }

    /* STATIC */
    public static void runModal(String firma, String pobocka) {
        // Errors while loading or showing are displayed instead of thrown.
        try {
            PanelFirmaInfo p = new PanelFirmaInfo();
            p.setData(firma, pobocka);
            WindowDialog.runModal(p,
                    12);
        } catch(Throwable e) {
            TngSwing.exceptionShow(e);
        }
    }
    
}
