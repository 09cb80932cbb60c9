/*
 * Edits one item of the tovary table and its barcodes in a modal dialog. runModal builds the
 * panel, and setData records the mode, the original code and the connection. For edit or copy,
 * setData also loads the row, and for an edit its barcodes too. Barcodes are edited in memory
 * through PanelBarcodeForm and reach the database only in doSave, which updates or inserts the
 * item row, rewrites the barcodes with saveBarcodes and commits, or rolls back on failure. doSave
 * sets codeNew, and runModal hands it back.
 */
package panels.tables;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import kasa.KasaShare;
import kasa.WindowDialog;

import library.Nat;
import library.TngConnection;
import library.TngException;
import library.TngSqlException;

import panels.TngPanel;

import swing.TngSwing;
import swing.component.TngButton;
import swing.component.TngLabel;
import swing.component.TngScrollPane;
import swing.component.TngTextField;
import swing.component.TngTextFieldUpperCase;

/**
 * Add, edit or copy dialog for one row of tovary with its barcodes (tovbarcode); the first
 * barcode is the main one. runModal returns the code the item has after a save.
 */
public class PanelTovarForm extends TngPanel {
    /**
     * Only MODE_EDIT updates an existing row; the other two modes insert a new one, and only
     * MODE_ADD starts with empty fields.
     */
    public static final int MODE_ADD = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_COPY = 2;

    /**
     * One barcode of the item as PanelBarcodeForm edits it.
     */
    public static class BarcodeTag {
        public String ean;
        public String poznamka;
        /**
         * On save balenie becomes the value A in tovbarcode.balenie, or null; on load any non-null
         * value sets it.
         */
        public boolean balenie;

        @Override
        public String toString() {
            // The list shows the code alone, or the code marked as a package when balenie is set.
            return balenie ? ean + " (" + Nat.x("balenie") + ")" : ean;
        }
    }

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngTextFieldUpperCase jKod = new TngTextFieldUpperCase(20);
    private TngTextField jNazov = new TngTextField(100);
    private TngTextFieldUpperCase jTovskup = new TngTextFieldUpperCase(20);
    private TngTextField jMj = new TngTextField(10);
    /**
     * The list model is the working copy of the barcodes; its order is the order in which
     * saveBarcodes writes them.
     */
    private DefaultListModel<BarcodeTag> barcodes = new DefaultListModel<>();
    private JList<BarcodeTag> jBarcodes = new JList<>(barcodes);
    private TngScrollPane jScrollPane = new TngScrollPane();
    private TngButton jAdd = new TngButton();
    private TngButton jEdit = new TngButton();
    private TngButton jDelete = new TngButton();
    private TngButton jTovskupSelect = new TngButton();
    private TngButton jMjSelect = new TngButton();

    private TngConnection connection;
    private int mode;
    /**
     * The code passed to setData; it loads the row, addresses it in the UPDATE and is the old key
     * when an edit renames the item.
     */
    private String codeOrig;
    /**
     * The code from jKod, set in doSave only after every check has passed; it stays null when the
     * dialog is cancelled.
     */
    private String codeNew;

    public PanelTovarForm() throws Exception {
        jbInit();
    }

    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        addRow(0, Nat.x("Kód tovaru"), jKod);
        addRow(1, Nat.x("Názov tovaru"), jNazov);
        addRow(2, Nat.x("Tovarová skupina"), jTovskup);
        addRow(3, Nat.x("Merná jednotka"), jMj);
        // The group and the unit are picked from their lists, which can also be edited there.
        jTovskupSelect.setText("...");
        // Only a confirmed pick copies the chosen group into the field; a cancelled pick leaves
        // the typed text.
        jTovskupSelect.addActionListener(e -> {
            PanelTovskupEdit p = new PanelTovskupEdit(true);
            if (WindowDialog.runModal(p, 96)) jTovskup.setText(p.getTovskup());
        });
        jMjSelect.setText("...");
        jMjSelect.addActionListener(e -> {
            PanelMjEdit p = new PanelMjEdit(true);
            if (WindowDialog.runModal(p, 96)) jMj.setText(p.getMj());
        });
        // The pick buttons sit in column 3 of rows 2 and 3, next to fields that span columns 1 and
        // 2.
        this.add(jTovskupSelect, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 4, 1, 0), 0, 0));
        this.add(jMjSelect, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 4, 1, 0), 0, 0));
        jKod.setColumns(21);
        jNazov.setColumns(44);
        jTovskup.setColumns(21);
        jMj.setColumns(11);
        TngLabel jLabelBarcodes = new TngLabel();
        jLabelBarcodes.setText(Nat.x("Čiarové kódy"));
        jScrollPane.getViewport().add(jBarcodes, null);
        jScrollPane.setPreferredSize(new java.awt.Dimension(300, 100));
        jAdd.setText(Nat.x("Pridať"));
        jAdd.addActionListener(e -> barcodeAdd());
        jEdit.setText(Nat.x("Upraviť"));
        jEdit.addActionListener(e -> barcodeEdit());
        jDelete.setText(Nat.x("Vymazať"));
        jDelete.addActionListener(e -> barcodeDelete());
        this.add(jLabelBarcodes, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        this.add(jScrollPane, new GridBagConstraints(1, 4, 1, 3, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 6), 0, 0));
        this.add(jAdd, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
        this.add(jEdit, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
        this.add(jDelete, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        setOptimalSize();
    }

    private void addRow(int row, String label, java.awt.Component field) {
        TngLabel jLabel = new TngLabel();
        jLabel.setText(label);
        this.add(jLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
        // The field spans columns 1 and 2 without filling, so its width comes from the setColumns
        // calls in jbInit.
        this.add(field, new GridBagConstraints(1, row, 2, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
    }

    private void barcodeAdd() {
        BarcodeTag b = new BarcodeTag();
        // A new tag enters the list only when the barcode dialog is confirmed; duplicates may
        // enter here and are dropped at save.
        if (PanelBarcodeForm.runModal(b)) barcodes.addElement(b);
    }

    private void barcodeEdit() {
        BarcodeTag b = jBarcodes.getSelectedValue();
        // The tag is edited in place, so a repaint is enough for the list to show its new text.
        if (b != null && PanelBarcodeForm.runModal(b)) jBarcodes.repaint();
    }

    private void barcodeDelete() {
        int i = jBarcodes.getSelectedIndex();
        // Without a selection the index is -1 and nothing is removed.
        if (i >= 0) barcodes.remove(i);
    }

    private void setData(int mode, String kod, TngConnection connection) throws Exception {
        this.mode = mode;
        codeOrig = kod;
        this.connection = connection;
        // In add mode nothing is loaded, so the fields stay empty and codeOrig keeps whatever kod
        // was passed.
        if (mode != MODE_ADD)
            loadRecord();
        String title = Nat.x("Vloženie tovaru");
        if (mode == MODE_EDIT)
            title = Nat.x("Úprava tovaru");
        else if (mode == MODE_COPY)
            title = Nat.x("Kopírovanie tovaru");
        setTitle(title);
    }

    private void loadRecord() throws Exception {
        PreparedStatement st = null;
        try {
            st = connection.prepareStatement("SELECT nazov,druh,mj FROM tovary WHERE xx=?");
            st.setString(1, codeOrig);
            ResultSet rs = connection.executeQuery(st);
            // A missing row ends setData with an exception, which runModal shows instead of
            // opening the dialog.
            if (!rs.next())
                throw new TngException(Nat.x("Záznam %1 bol medzičasom vymazaný", codeOrig));
            jKod.setText(codeOrig);
            jNazov.setText(rs.getString(1));
            jTovskup.setText(rs.getString(2));
            jMj.setText(rs.getString(3));
            // The first statement is closed before st is reused; the finally block closes only
            // whichever statement st holds last.
            connection.close(st);
            // A copy keeps the data but not the barcodes, which belong to one item only.
            if (mode == MODE_COPY)
                return;
            // Rows with hlavny set come first and NULLS LAST puts the rest after them, each group
            // sorted by barcode, so the main barcode lands at index 0 and stays main when saved
            // back.
            st = connection.prepareStatement("SELECT barcode,poznamka,balenie FROM tovbarcode WHERE kod=? ORDER BY hlavny NULLS LAST,barcode");
            st.setString(1, codeOrig);
            rs = connection.executeQuery(st);
            while (rs.next()) {
                BarcodeTag b = new BarcodeTag();
                b.ean = rs.getString(1);
                b.poznamka = rs.getString(2);
                b.balenie = rs.getString(3) != null;
                barcodes.addElement(b);
            }
        } finally {
            connection.close(st);
        }
    }

    @Override
    public boolean doSave() throws Exception {
        String kod = jKod.getText();
        if (kod == null || kod.length() == 0)
            return TngSwing.msgNovalid(Nat.x("Zadajte kód tovaru"), jKod);
        String nazov = jNazov.getText();
        if (nazov == null || nazov.length() == 0)
            return TngSwing.msgNovalid(Nat.x("Zadajte názov tovaru"), jNazov);
        // A copy must get a different code, while an edit may change the code, because the UPDATE
        // also sets xx.
        if (kod.equals(codeOrig) && mode == MODE_COPY)
            return TngSwing.msgNovalid(Nat.x("Zadajte nový kód tovaru"), jKod);
        codeNew = kod;
        PreparedStatement st = null;
        try {
            if (mode == MODE_EDIT) {
                // The UPDATE raises the xc counter, records the login and time, and may rename the
                // key; parameter 6 is the old code in the WHERE clause.
                st = connection.prepareStatement("UPDATE tovary SET xc=xc+1,xuo=?,xud=SYSDATE,xx=?,nazov=?,druh=?,mj=? WHERE xx=?");
                st.setString(6, codeOrig);
            }
            else
                st = connection.prepareStatement("INSERT INTO tovary(xc,xio,xid,xx,nazov,druh,mj) VALUES(1,?,SYSDATE,?,?,?,?)");
            // Parameters 1 to 5 stand in the same order in both statements, so one set of calls
            // serves the UPDATE and the INSERT.
            st.setString(1, KasaShare.getPokladnik().login);
            st.setString(2, codeNew);
            st.setString(3, nazov);
            st.setString(4, jTovskup.getText());
            st.setString(5, jMj.getText());
            // In edit mode zero updated rows means the original row no longer exists, and the save
            // stops with an error message.
            if (connection.executeUpdate(st) == 0)
                return TngSwing.msgError(Nat.x("Záznam %1 bol medzičasom vymazaný", codeOrig));
            connection.close(st);
            // st is set to null after closing, so the finally block does not close the same
            // statement again.
            st = null;
            // The barcodes are written on the same connection before the single commit, so the
            // item and its barcodes are committed together.
            saveBarcodes();
            connection.commit();
            return true;
        } catch (TngSqlException ex) {
            connection.rollback();
            // A unique violation, such as a code or barcode that already exists, becomes an error
            // message and a false result after the rollback; other SQL errors are rethrown.
            if (ex.isUniqueViolation())
                return TngSwing.msgError(Nat.x("Tovar %1 alebo niektorý z jeho čiarových kódov už existuje", codeNew));
            throw ex;
        } catch (Exception ex) {
            connection.rollback();
            throw ex;
        } finally {
            connection.close(st);
        }
    }

    /**
     * The item's barcodes are written anew; the first one in the list is the main one.
     */
    private void saveBarcodes() throws Exception {
        PreparedStatement st = null;
        try {
            st = connection.prepareStatement("DELETE FROM tovbarcode WHERE kod=?");
            // In edit mode the old barcodes are deleted under the original code, because the item
            // may have been renamed; otherwise under the new code.
            st.setString(1, mode == MODE_EDIT ? codeOrig : codeNew);
            connection.executeUpdate(st);
            connection.close(st);
            st = connection.prepareStatement("INSERT INTO tovbarcode(xx,kod,barcode,poznamka,balenie,hlavny,xc,xio,xid) VALUES(?,?,?,?,?,?,1,?,SYSDATE)");
            ArrayList<String> eans = new ArrayList<>();
            for (int i = 0; i < barcodes.size(); i++) {
                BarcodeTag b = barcodes.get(i);
                // A barcode repeated in the list is written once, compared by exact string. The
                // first entry is never skipped, so when the list is not empty exactly one row gets
                // hlavny A.
                if (eans.contains(b.ean)) continue;
                eans.add(b.ean);
                // Each barcode row gets a fresh key from TngConnection.getNewXx and is stored
                // under codeNew.
                st.setString(1, TngConnection.getNewXx());
                st.setString(2, codeNew);
                st.setString(3, b.ean);
                st.setString(4, b.poznamka);
                st.setString(5, b.balenie ? "A" : null);
                st.setString(6, i == 0 ? "A" : null);
                st.setString(7, KasaShare.getPokladnik().login);
                connection.executeUpdate(st);
            }
        } finally {
            connection.close(st);
        }
    }

    /** @return nový kód tovaru, alebo null ak sa dialóg zruší */
    public static String runModal(int mode, String kod, TngConnection connection) {
        try {
            PanelTovarForm p = new PanelTovarForm();
            p.setData(mode, kod, connection);
            // A cancelled dialog gives null; after a save codeNew holds the code typed in jKod.
            if (!WindowDialog.runModal(p, 19))
                return null;
            return p.codeNew;
        } catch (Throwable e) {
            // Any Throwable, from loading, from the dialog or from saving, is shown to the user
            // and reported as null, the same as a cancel.
            TngSwing.exceptionShow(e);
            return null;
        }
    }
}
