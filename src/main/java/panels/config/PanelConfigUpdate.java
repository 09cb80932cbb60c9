/*
 * Swing panel for updating the program: the user picks an update source (a fixed local directory,
 * a fixed web address or a custom directory), loads the versions found there, picks a target
 * version and starts the update with a restart. runModal creates the panel, sets the password flag
 * and shows it as a modal dialog. doAfterShow resets the fields, shows the running and central
 * versions, and restores the stored source, whose combo selection drives jSource_itemStateChanged
 * to fill the path field. The version button fills the shared combo model that doSave later reads.
 * Source paths are kept through the local connection under two parameter keys.
 */
package panels.config;

import taldelor.TaldelorApi;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;

import kasa.AppInfo;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.UpdateUtilities;
import kasa.WindowDialog;

import library.Nat;
import library.TngPrmSql;
import library.TngUtilities;
import library.dm.Version;

import panels.TngPanel;
import panels.buttons.ToolsButtonDefault;

import swing.TngSwing;
import swing.TngWaitCursor;
import swing.component.TngComboBox;
import swing.component.TngLabel;
import swing.component.TngTextField;

public class PanelConfigUpdate extends TngPanel {

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jLabelSource = new TngLabel();
    private TngLabel jLabelVersionActual = new TngLabel();
    private TngLabel jLabelVersionCentral = new TngLabel();
    private TngLabel jLabelVersionTarget = new TngLabel();
    private TngComboBox jSourceName = new TngComboBox();
    private TngTextField jSourcePath = new TngTextField();
    private ToolsButtonDefault jSourcePathButton = new ToolsButtonDefault();
    private TngTextField jVersionCentral = new TngTextField();
    private TngTextField jVersionActual = new TngTextField();
    private TngComboBox jVersionTarget = new TngComboBox();
    private ToolsButtonDefault jVersionTargetButton = new ToolsButtonDefault();
    /**
     * Shared model of the target-version combo: the version button clears and refills it, and
     * doSave reads its selected item.
     */
    private DefaultComboBoxModel versionTargetModel = new DefaultComboBoxModel();

    /**
     * Private so instances come only from runModal, which sets verifyPassword before the dialog is
     * shown.
     */
    private PanelConfigUpdate() throws Exception {
        jbInit();
    }

    /**
     * Builds the grid: rows 0 to 3 hold source, running version, central version and target
     * version. Column 1 holds the values. The path field (weightx 1.0) takes any extra width.
     */
    private void jbInit() throws Exception {
        this.setSize(new Dimension(734, 60));
        this.setTitle(Nat.x("Aktualizácia programu"));
        this.setLayout(gridBagLayout1);
        jLabelSource.setText(Nat.x("Zdroj aktualizácie"));
        jLabelVersionActual.setText(Nat.x("Verzia programu"));
        jLabelVersionCentral.setText(Nat.x("Verzia centrály"));
        jLabelVersionTarget.setText(Nat.x("Požadovaná verzia"));
        this.add(jLabelSource, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
        this.add(jLabelVersionTarget, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        this.add(jLabelVersionActual, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
        this.add(jLabelVersionCentral, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
        this.add(jVersionCentral, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 5, 0));
        this.add(jVersionActual, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 5, 0));
        this.add(jVersionTarget, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 5, 0));
        this.add(jSourcePath, new GridBagConstraints(2, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 1, 0), 0, 0));
        this.add(jSourcePathButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 1, 0), 0, 0));
        this.add(jVersionTargetButton, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        this.add(jSourceName, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
        jSourceName.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                jSource_itemStateChanged(e);
            }

        });
        jSourcePathButton.setText(Nat.x("Vybrať"));
        jSourcePathButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jSourcePathButton_actionPerformed();
            }

        });
        jSourcePathButton.setHightByComponent(jSourcePath);
        jVersionTargetButton.setText(Nat.x("Načítať verzie"));
        jVersionTargetButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jVersionTargetButton_actionPerformed();
            }

        });
        jVersionTarget.setModel(versionTargetModel);
        jVersionTargetButton.setHightByComponent(jVersionTarget);
        // The item order is relied on by index elsewhere: 0 is the local directory, 1 the web
        // address and 2 the custom path. Reordering these items would break doAfterShow, doSave
        // and both listeners.
        jSourceName.setModel(new DefaultComboBoxModel(new String[]{Nat.x("Adresár UPDATE"), Nat.x("Vendor WEB"), Nat.x("Vlastný")}));
        // A central version is only looked up in API mode, so its row is hidden otherwise.
        if (!KasaShare.isApi()) {
            jLabelVersionCentral.setVisible(false);
            jVersionCentral.setVisible(false);
        }
        jVersionCentral.setReadOnly(true);
        jVersionActual.setReadOnly(true);
        jSourcePath.setColumns(30);
        setOptimalSize();
    }

    private boolean verifyPassword = true;
    /**
     * Null when not in API mode or when the lookup returned nothing; doSave then asks for
     * confirmation in API mode.
     */
    private Version versionCentral;
    /**
     * Custom path read in doAfterShow and put back into the field whenever the custom source is
     * selected.
     */
    private String sourcePathCustomLoaded;
    private static final String KEY_SOURCE_PATH = "Kasa/UpdateSourcePath";
    private static final String KEY_SOURCE_PATH_CUSTOM = "Kasa/UpdateSourcePathCustom";

    @Override
	public void doAfterShow() {
        // Resetting to -1 makes the later setSelectedIndex a real change, so a SELECTED event
        // fires and fills the path field even when the same index was chosen last time.
        jSourceName.setSelectedIndex(-1);
        jVersionTarget.setSelectedIndex(-1);
        jVersionActual.setText(AppInfo.VERSION.toString());
        versionCentral = null;
        if(KasaShare.isApi()) {
            versionCentral = TaldelorApi.getVersionCentrala();
        }
        if(versionCentral == null) {
            jVersionCentral.empty();
        } else {
            jVersionCentral.setText(versionCentral.toString());
        }
        // Must be loaded before the selection below, because selecting index 2 makes the listener
        // read this field.
        sourcePathCustomLoaded = loadSourcePathCustom();
        // ADRESAR
        String sourcePath = loadSourcePath();
        // With nothing stored, the default is the local directory in API mode and the web address
        // otherwise.
        if(TngUtilities.isEmpty(sourcePath)) {
            sourcePath = KasaShare.isApi() ? "update" : "https://updates.vendor.example/download/Update/";
        }
        // Any stored value other than the two fixed ones counts as custom. Index 2 then shows
        // sourcePathCustomLoaded rather than sourcePath; the two match when the last save was
        // custom, since that save writes both keys.
        if("update".equals(sourcePath)) {
            jSourceName.setSelectedIndex(0);
        } else if("https://updates.vendor.example/download/Update/".equals(sourcePath)) {
            jSourceName.setSelectedIndex(1);
        } else {
            jSourceName.setSelectedIndex(2);
        }
    }

    @Override
	public boolean doSave() throws Exception {
        String sourcePath = jSourcePath.getText();
        if(TngUtilities.isEmpty(sourcePath)) return TngSwing.msgNovalid(Nat.x("Zadajte zdroj aktualizácie"), jSourcePath);
        // The source is stored before the version checks, so it stays saved even if a later check
        // rejects the save. The custom key is written only for index 2.
        saveSourcePath(sourcePath, jSourceName.getSelectedIndex() == 2);
        Version version = (Version)jVersionTarget.getSelectedItem();
        if(version == null) return TngSwing.msgNovalid(Nat.x("Zvoľte požadovanú verziu programu"), jVersionTarget);
        // Floor for the target version: the schema version, else the running version. For example,
        // a floor of 5.2 and a chosen 5.1 give compareTo > 0, and the save is rejected.
        Version minVersion = KasaShare.getSchemaVersion();
        if(minVersion == null) {
            minVersion = AppInfo.VERSION;
        }
        if(minVersion.compareTo(version) > 0) return TngSwing.msgNovalid(Nat.x("Nie je možné aktualizovať program na nižšiu verziu ako %1", minVersion), jVersionTarget);
        // Asks for confirmation only in API mode when the central version could not be read.
        if(KasaShare.isApi() && versionCentral == null) {
            if(!TngSwing.msgAsk(Nat.x("Nie je možné zistiť verziu centrálnej databázy.\nNaozaj si želáte aktualizovať program na verziu %1?", version))) return false;
        }
        if(verifyPassword) {
            if(!KasaUtilities.verifyServicePassword()) return false;
        }
        // AKTUALIZACIA A RESTART
        UpdateUtilities.actualizeAndRestart(sourcePath, version);
        // Returns false on every path, including after the update call.
        return false;
    }

    // ZDROJ AKTUALIZACIE
    private void jSource_itemStateChanged(ItemEvent e) {
        // A selection change fires DESELECTED for the old item and SELECTED for the new one; only
        // the latter is handled. Index -1 matches no branch and leaves the field as it is.
        if(e.getStateChange() != ItemEvent.SELECTED) return;
        int selSource = jSourceName.getSelectedIndex();
        if(selSource == 0) {
            jSourcePath.setText("update");
            jSourcePath.setEnabled(false);
            jSourcePathButton.setEnabled(false);
        } else if(selSource == 1) {
            jSourcePath.setText("https://updates.vendor.example/download/Update/");
            jSourcePath.setEnabled(false);
            jSourcePathButton.setEnabled(false);
        } else if(selSource == 2) {
            // The loaded custom path may be null when none was stored or the connection was down.
            jSourcePath.setText(sourcePathCustomLoaded);
            jSourcePath.setEnabled(true);
            jSourcePathButton.setEnabled(true);
        }
    }

    // ADRESAR S AKTUALIZACIAMI        
    private void jSourcePathButton_actionPerformed() {
        int selSource = jSourceName.getSelectedIndex();
        // The button is disabled for the fixed sources, and this check repeats that rule.
        if(selSource != 2) return;
        JFileChooser chooser = new JFileChooser();
        chooser.setSize(this.getSize());
        // The chooser opens in the directory currently typed in the field.
        chooser.setCurrentDirectory(new File(jSourcePath.getText()));
        chooser.setDialogTitle(Nat.x("Výber adresára s aktualizáciami"));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jSourcePath.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    // NACITANIE VERZII
    private void jVersionTargetButton_actionPerformed() {
        try {
            TngWaitCursor.setOn();
            // Cleared first, so a failed read leaves an empty list and no stale versions.
            versionTargetModel.removeAllElements();
            String sourcesPath = jSourcePath.getText();
            List<Version> versions = UpdateUtilities.readVersions(sourcesPath);
            // Adds the versions from last to first, reversing the returned order: for example, [a,
            // b, c] gives c, b, a.
            for(int i = versions.size(); i > 0; i--) {
	             versionTargetModel.addElement(versions.get(i - 1));
            }
            // Warns only on an empty result; read errors are shown by the catch instead.
            if(versionTargetModel.getSize() == 0) TngSwing.msgWarning(Nat.x("V zadanom zdroji aktualizácie nebol nájdený žiaden aktualizačný súbor"));
        } catch(Throwable e) {
            TngSwing.exceptionShow(e);
        } finally {
            // In finally so the wait cursor is switched off even when reading fails.
            TngWaitCursor.setOff();
        }
    }

    private String loadSourcePath() {
        // Without a local connection this returns null, and doAfterShow falls back to the default
        // source.
        if(!KasaShare.connectionLocal.isConnected()) return null;
        try {
            return TngPrmSql.load(KasaShare.connectionLocal, KEY_SOURCE_PATH);
        } catch(Throwable e) {
            TngSwing.exceptionShow(e);
        }
        return null;
    }

    private String loadSourcePathCustom() {
        if(!KasaShare.connectionLocal.isConnected()) return null;
        try {
            return TngPrmSql.load(KasaShare.connectionLocal, KEY_SOURCE_PATH_CUSTOM);
        } catch(Throwable e) {
            TngSwing.exceptionShow(e);
        }
        return null;
    }

    private void saveSourcePath(String source, boolean custom) {
        // Does nothing when the local connection is down. Otherwise both keys are written and then
        // committed together.
        if(!KasaShare.connectionLocal.isConnected()) return;
        try {
            TngPrmSql.save(KasaShare.connectionLocal, KEY_SOURCE_PATH, source);
            if(custom) {
                TngPrmSql.save(KasaShare.connectionLocal, KEY_SOURCE_PATH_CUSTOM, source);
            }
            KasaShare.connectionLocal.commit();
        } catch(Throwable e) {
            TngSwing.exceptionShow(e);
        }
    }

    // NASTAVENIE PROGRAMU
    public static void runModal(boolean verifyPassword) {
        // Any error while building or showing the dialog is shown to the user instead of being
        // thrown to the caller.
        try {
            PanelConfigUpdate p = new PanelConfigUpdate();
            p.verifyPassword = verifyPassword;
            WindowDialog.runModal(p, 3);
        } catch(Throwable e) {
             TngSwing.exceptionShow(e);
        }
    }

}
