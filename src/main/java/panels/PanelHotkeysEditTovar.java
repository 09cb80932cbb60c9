/*
 * Modal dialog for entering a product code, with a price-list picker to look the code up. runModal
 * passes the initial code, censkup and the connection into setData, which keeps the last two only
 * so the picker can query with them. It then shows the panel through WindowDialog.runModal. doSave
 * fills tovarSaved only for a non-empty code, and runModal returns it on success. Cancel or any
 * exception gives null, and the exception is shown first.
 */
package panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import kasa.WindowDialog;

import library.Nat;
import library.TngConnection;

import panels.buttons.ToolsButtonDefault;
import panels.tables.PanelCennikSelect;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextFieldUpperCase;

public class PanelHotkeysEditTovar extends TngPanel {
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jLabelTovar = new TngLabel();
    private TngTextFieldUpperCase jTovar = new TngTextFieldUpperCase(20);
    private ToolsButtonDefault btnCennik = new ToolsButtonDefault();
    
    /**
     * Holds the confirmed code; stays null until doSave accepts a non-empty field.
     */
    private String tovarSaved;
    private String censkup;
    private TngConnection connection;
    private PanelHotkeysEditTovar() throws Exception {
        jbInit();
    }
    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        this.setTitle(Nat.x("Tovar")); //NOI18N
        jLabelTovar.setText(Nat.x("Kód")); //NOI18N
        btnCennik.setText(Nat.x("Cenník")); //NOI18N
        btnCennik.setHitKey(KeyEvent.VK_F5);
        btnCennik.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCennik_actionPerformed();
            }
        });
        this.add(jLabelTovar,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        this.add(jTovar,     new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        
        this.add(btnCennik,        new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 13));
        jTovar.setColumns(22);
        this.setOptimalSize();
    }
    /**
     * Opens PanelCennikSelect with the stored connection and censkup, so setData must run before
     * this button is used; runModal keeps that order.
     */
    private void btnCennik_actionPerformed() {
        PanelCennikSelect p = new PanelCennikSelect(true, true);
        p.setData(connection, censkup, false, Nat.x("Výber tovaru")); //NOI18N
        // Closing the picker without confirming leaves the typed code untouched.
        if (!WindowDialog.runModal(p, 96)) {
            return;
        }
        // The picked code only fills the field; it becomes the result once doSave accepts it.
        jTovar.setText(p.getTovar());
    }
    private void setData(String kod, String censkup, TngConnection connection) {
        this.censkup = censkup;
        this.connection = connection;
        jTovar.setText(kod);
    }    
    public boolean doSave() throws Exception {
        // An empty code is reported through msgNovalid, and its result is returned as is without
        // assigning tovarSaved.
        if (jTovar.isEmpty()) return TngSwing.msgNovalid(Nat.x("Zadajte kód tovaru"), jTovar); //NOI18N
        tovarSaved = jTovar.getText();
        return true;
    }
    public static String runModal(String tovar, String censkup, TngConnection connection) {
        try {
            PanelHotkeysEditTovar p = new PanelHotkeysEditTovar();
            p.setData(tovar, censkup, connection);
            if (!WindowDialog.runModal(p, 19)) {
                return null;
            }
            return p.tovarSaved;
        } catch (Exception e) {
            TngSwing.exceptionShow(e);
            return null;
        }
    }
}
