/*
 * Modal dialog for choosing the path of an executable to run, either typed in or picked with a
 * file chooser. runModal preloads the text field, shows the panel through WindowDialog.runModal
 * and returns programSaved. doSave fills programSaved only when the field is not empty. Cancel or
 * any exception yields null, and the exception is shown first. The search button, also reachable
 * with F5, only rewrites the text field, so nothing is committed until doSave runs.
 */
package panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import kasa.WindowDialog;

import library.Nat;

import panels.buttons.ToolsButtonDefault;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextField;

public class PanelHotkeysEditProgram extends TngPanel {
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jLabelProgram = new TngLabel();
    private TngTextField jProgram = new TngTextField(250);
    private ToolsButtonDefault btnSearch = new ToolsButtonDefault();
    
    private String programSaved;
    private PanelHotkeysEditProgram() throws Exception {
        jbInit();
    }
    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        this.setTitle(Nat.x("Program")); //NOI18N
        jLabelProgram.setText(Nat.x("Spustiteľný súbor")); //NOI18N
        btnSearch.setText(Nat.x("Vyhľadať")); //NOI18N
        btnSearch.setHitKey(KeyEvent.VK_F5);
        btnSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnSearch_actionPerformed();
            }
        });
        this.add(jLabelProgram,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        this.add(jProgram,     new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        
        this.add(btnSearch,        new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 13));
        jProgram.setColumns(40);
        this.setOptimalSize();
    }

    private void btnSearch_actionPerformed() {
        JFileChooser chooser = new JFileChooser();
        chooser.setSize(this.getSize());
        // JFileChooser treats a path that is not a directory as its parent directory, so a
        // previously stored program path opens the chooser in that program's folder.
        chooser.setCurrentDirectory(new File(jProgram.getText()));
        chooser.setDialogTitle(Nat.x("Výber spustiteľného súboru")); //NOI18N
        // With the accept-all filter disabled, only files with the exe or bat extension are
        // listed.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new FileNameExtensionFilter(Nat.x("Spustiteľný súbor"), "exe", "bat")); //NOI18N
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Stores the absolute path, so the saved value does not depend on the working
            // directory.
            jProgram.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }
    private void setData(String program) {
        jProgram.setText(program);
    }    
    public boolean doSave() throws Exception {
        // An empty field is reported through msgNovalid, whose result doSave returns directly;
        // programSaved is then not assigned.
        if (jProgram.isEmpty()) return TngSwing.msgNovalid(Nat.x("Zadajte spustiteľný súbor"), jProgram); //NOI18N
        programSaved = jProgram.getText();
        return true;
    }
    public static String runModal(String program) {
        try {
            PanelHotkeysEditProgram p = new PanelHotkeysEditProgram();
            p.setData(program);
            if (!WindowDialog.runModal(p, 19)) {
                return null;
            }
            return p.programSaved;
        } catch (Exception e) {
            TngSwing.exceptionShow(e);
            return null;
        }
    }
}
