/*
 * Adds, edits or copies one c_skdruh row in a modal form. runModal first calls setData, which
 * stores the mode, original code and connection, loads the row unless adding, and picks the title.
 * WindowDialog then shows the panel, and on confirmation doSave validates the fields. It calls
 * updateRecord in edit mode and insertRecord otherwise, and each commits its own change. runModal
 * returns codeNew, the code actually written, so the caller finds the row even after a rename.
 */
package panels.tables;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import kasa.KasaShare;
import kasa.WindowDialog;

import library.Nat;
import library.TngConnection;
import library.TngException;
import library.TngSqlException;

import panels.TngPanel;

import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngTextField;
import swing.component.TngTextFieldUpperCase;

public class PanelTovskupForm extends TngPanel {
    public static final int MODE_ADD = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_COPY = 2;

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jLabelNazov = new TngLabel();
    private TngTextFieldUpperCase jKod = new TngTextFieldUpperCase(6);
    private TngLabel jLabelKod = new TngLabel();
    private TngTextField jNazov = new TngTextField(40);

    /**
     * Supplied by the caller. The form prepares, runs and closes statements and commits on it, but
     * never closes the connection itself.
     */
    private TngConnection connection;
    /** 0=add, 1=edit, 2=copy */
    private int mode;
    /** Pôvodný kód skupiny, ktorá sa edituje */
    private String codeOrig;
    /** Nový kód skupiny, ktorý sa zvolí */
    private String codeNew;

    public PanelTovskupForm() throws Exception {
        jbInit();
    }

    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        jLabelKod.setText(Nat.x("Kód skupiny"));
        jLabelNazov.setText(Nat.x("Názov skupiny"));
        this.add(jLabelNazov, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 10), 0, 0));
        this.add(jKod, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 1, 0), 0, 0));
        this.add(jLabelKod, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(0, 0, 1, 10), 0, 0));
        this.add(jNazov, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
        jKod.setColumns(7);
        jNazov.setColumns(44);
        setOptimalSize();
    }

    private void setData(int mode, String kod, TngConnection connection) throws Exception  {
        this.mode = mode;
        codeOrig = kod;
        this.connection = connection;
        // Edit and copy both start from the stored row. A missing row throws TngException, which
        // reaches runModal's catch, so the dialog is not shown and null is returned.
        if (mode != MODE_ADD)
            loadRecord();
        String title = Nat.x("Vloženie tovarovej skupiny");
        if (mode == MODE_EDIT)
            title = Nat.x("Úprava tovarovej skupiny");
        else if (mode == MODE_COPY)
            title = Nat.x("Kopírovanie tovarovej skupiny");
        setTitle(title);
    }

    private void loadRecord() throws Exception {
        PreparedStatement st = null;
        try {
            st = connection.prepareStatement("SELECT xx,nazov FROM c_skdruh WHERE xx=?");
            st.setString(1, codeOrig);
            ResultSet rs = connection.executeQuery(st);
            if (!rs.next())
                throw new TngException(Nat.x("Záznam %1 bol medzičasom vymazaný", codeOrig));
            // The code field takes codeOrig rather than the fetched column. In copy mode this
            // prefilled code is what doSave rejects until the user changes it.
            jKod.setText(codeOrig);
            jNazov.setText(rs.getString(2));
        } finally {
            connection.close(st);
        }
    }

    @Override
    public boolean doSave() throws Exception {
        String kod = jKod.getText();
        if (kod == null || kod.length() == 0)
            return TngSwing.msgNovalid(Nat.x("Zadajte kód tovarovej skupiny"), jKod);
        String meno = jNazov.getText();
        if (meno == null || meno.length() == 0)
            return TngSwing.msgNovalid(Nat.x("Zadajte názov tovarovej skupiny"), jNazov);
        // A copy must get a new code, so a code equal to codeOrig in MODE_COPY is rejected before
        // any SQL runs. An edit may keep the code or change it.
        if (kod.equals(codeOrig) && mode == MODE_COPY)
            return TngSwing.msgNovalid(Nat.x("Zadajte nový kód tovarovej skupiny"), jKod);
        codeNew = jKod.getText();
        if (mode == MODE_EDIT)
            return updateRecord();
        return insertRecord();
    }

    private boolean insertRecord() throws Exception {
        PreparedStatement st = null;
        try {
            // xc is set to 1 here and updateRecord adds 1 to it. The time comes from the
            // database's SYSDATE, and the login comes from KasaShare.getPokladnik().
            st = connection.prepareStatement(
                "INSERT INTO c_skdruh(xc,xio,xid,xx,nazov) VALUES(1,?,SYSDATE,?,?)");

            st.setString(1, KasaShare.getPokladnik().login);
            st.setString(2, codeNew);
            st.setString(3, jNazov.getText());
            connection.executeUpdate(st);
            connection.commit();
            return true;
        } catch(TngSqlException ex) {
            // A duplicate code is reported and msgError's result is returned. Any other SQL error
            // is rethrown to doSave's caller.
            if (ex.isUniqueViolation())
                return TngSwing.msgError(Nat.x("Tovarová skupina %1 už existuje", codeNew));
            throw ex;
        } finally {
            connection.close(st);
        }
    }

    private boolean updateRecord() throws Exception {
        PreparedStatement st = null;
        try {
            // Matching on codeOrig while setting xx to codeNew lets an edit rename the group. A
            // unique violation then means the new code is already taken.
            st = connection.prepareStatement(
                "UPDATE c_skdruh Set xc=xc+1,xuo=?,xud=SYSDATE,xx=?,nazov=? WHERE xx=?");

            st.setString(1, KasaShare.getPokladnik().login);
            st.setString(2, codeNew);
            st.setString(3, jNazov.getText());
            st.setString(4, codeOrig);
            // Zero updated rows means the original row no longer exists, so the user is told and
            // nothing is committed.
            if (connection.executeUpdate(st) == 0)
                return TngSwing.msgError(Nat.x("Záznam %1 bol medzičasom vymazaný", codeOrig));
            connection.commit();
            return true;
        } catch(TngSqlException ex) {
            if (ex.isUniqueViolation())
                return TngSwing.msgError(Nat.x("Tovarová skupina %1 už existuje", codeNew));
            throw ex;
        } finally {
            connection.close(st);
        }
    }

    /** @return nový kód tovarovej skupiny, alebo null ak sa dialóg zruší */
    public static String runModal(int mode, String kod, TngConnection connection) {
        // A failure in setData or in the dialog is shown and returns null, the same as a cancelled
        // dialog.
        try {
            PanelTovskupForm p = new PanelTovskupForm();
            p.setData(mode, kod, connection);
            if (!WindowDialog.runModal(p, 19))
                return null;
            return p.codeNew;
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
            return null;
        }
    }
}
