/*
 * Modal form for adding, editing or copying one unit of measure in c_merjed. runModal calls
 * setData, which loads the row for the original code in edit and copy modes and then sets the
 * title. doSave validates the fields, then updateRecord in edit mode or insertRecord otherwise
 * writes and commits through the supplied connection. The saved code is kept in codeNew and
 * returned by runModal so the list can refresh that row.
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

public class PanelMjForm extends TngPanel
{
  /**
   * MODE_ADD starts empty. MODE_EDIT updates the row keyed by codeOrig. MODE_COPY starts from
   * codeOrig's data but inserts a new row.
   */
  public static final int MODE_ADD = 0;
  public static final int MODE_EDIT = 1;
  public static final int MODE_COPY = 2;

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelNazov = new TngLabel();
  private TngTextField jKod = new TngTextField(3);
  private TngLabel jLabelKod = new TngLabel();
  private TngTextField jNazov = new TngTextField(30);

  private TngConnection connection;
  private int mode;
  /**
   * codeOrig is the key of the row being edited or copied, and null in add mode. codeNew is the
   * key actually written, set only once validation passes.
   */
  private String codeOrig;
  private String codeNew;
  // ---------------------------------------------------------------------------
  public PanelMjForm() throws Exception
  {
    jbInit();
  }

  private void jbInit() throws Exception
  {
    this.setLayout(gridBagLayout1);
    jLabelKod.setText(Nat.x("Kód jednotky"));
    jLabelNazov.setText(Nat.x("Názov jednotky"));
    this.add(jLabelKod, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));
    this.add(jKod, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
    this.add(jLabelNazov, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    this.add(jNazov, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jKod.setColumns(4);
    jNazov.setColumns(33);

    setOptimalSize();
  }

  // ---------------------------------------------------------------------------

  private void setData(int mode, String kod, TngConnection connection) throws Exception
  {
    this.mode = mode;
    codeOrig = kod;
    this.connection = connection;

    // Add mode has no row to read, and its codeOrig may be null.
    if  (this.mode != MODE_ADD)
      loadRecord();

    String title = Nat.x("Vloženie mernej jednotky");
    if (this.mode == MODE_EDIT)
      title = Nat.x("Úprava mernej jednotky");
    else if (this.mode == MODE_COPY)
      title = Nat.x("Kopírovanie mernej jednotky");
    setTitle(title);
  }

  // ---------------------------------------------------------------------------
  private void loadRecord() throws Exception
  {
    PreparedStatement st = null;
    try
    {
      st = connection.prepareStatement("SELECT xx,nazov FROM c_merjed WHERE xx=?");
      st.setString(1, codeOrig);
      ResultSet rs = connection.executeQuery(st);
      // The exception leaves setData to runModal, which shows it and returns null without opening
      // the dialog.
      if (!rs.next())
        throw new TngException(Nat.x("Záznam %1 bol medzičasom vymazaný", codeOrig));

      // The code field gets codeOrig rather than the first result column; the WHERE clause makes
      // the two equal.
      jKod.setText(codeOrig);
      jNazov.setText(rs.getString(2));
    }
    finally
    { connection.close(st); }
  }

  // ---------------------------------------------------------------------------
  @Override
  public boolean doSave() throws Exception
  {
    String kod = jKod.getText();
    if (kod == null || kod.length() == 0)
      return TngSwing.msgNovalid(Nat.x("Zadajte kód mernej jednotky"), jKod);

    String meno = jNazov.getText();
    if (meno == null || meno.length() == 0)
      return TngSwing.msgNovalid(Nat.x("Zadajte názov mernej jednotky"), jNazov);

    // A copy must differ from its source or the insert would hit the existing key. Adding, or
    // editing with an unchanged code, passes this check.
    if (kod.equals(codeOrig) && mode == MODE_COPY)
      return TngSwing.msgNovalid(Nat.x("Zadajte nový kód mernej jednotky"), jKod);

    codeNew = jKod.getText();

    // Both add and copy insert a new row.
    if (mode == MODE_EDIT)
      return updateRecord();
    else
      return insertRecord();
  }

  // ---------------------------------------------------------------------------
  private boolean insertRecord() throws Exception
  {
    PreparedStatement st = null;
    try
    {
      // xc starts at 1 and updateRecord adds one on each change. xio and xid record the login of
      // KasaShare.getPokladnik() and the database time of insertion.
      st = connection.prepareStatement(
        "INSERT INTO c_merjed(xc,xio,xid,xx,nazov) VALUES(1,?,SYSDATE,?,?)");
      st.setString(1, KasaShare.getPokladnik().login);
      st.setString(2, codeNew);
      st.setString(3, jNazov.getText());
      connection.executeUpdate(st);
      connection.commit();
      return true;
    }
    catch (TngSqlException e)
    {
      // Only a duplicate key becomes a message; every other SQL error is passed on to the caller
      // of doSave.
      if (!e.isUniqueViolation()) throw e;
      return TngSwing.msgError(Nat.x("Merná jednotka %1 už existuje", codeNew));
    }
    finally
    { connection.close(st); }
  }

  // ---------------------------------------------------------------------------
  private boolean updateRecord() throws Exception
  {
    PreparedStatement st = null;
    try
    {
      // Matching on codeOrig while setting xx to codeNew lets an edit rename the unit. xuo and xud
      // record who changed it and when.
      st = connection.prepareStatement(
        "UPDATE c_merjed Set xc=xc+1,xuo=?,xud=SYSDATE,xx=?,nazov=? "
        + "WHERE xx=?");
      st.setString(1, KasaShare.getPokladnik().login);
      st.setString(2, codeNew);
      st.setString(3, jNazov.getText());
      st.setString(4, codeOrig);
      // Zero updated rows means the original row no longer exists, so nothing is committed.
      if (connection.executeUpdate(st) == 0)
        return TngSwing.msgError(Nat.x("Záznam %1 bol medzičasom vymazaný", codeOrig));
      connection.commit();
      return true;
    }
    catch (TngSqlException e)
    {
      if (!e.isUniqueViolation()) throw e;
      return TngSwing.msgError(Nat.x("Merná jednotka %1 už existuje", codeNew));
    }
    finally
    { connection.close(st); }
  }

  // ---------------------------------------------------------------------------
  public static String runModal(int mode, String code, TngConnection connection)
  {
    try
    {
      PanelMjForm panel = new PanelMjForm();
      panel.setData(mode, code, connection);
      // On success the caller gets codeNew. Null means the dialog did not succeed or an error was
      // shown here.
      if (!WindowDialog.runModal(panel, 19))
        return null; // negenerujem nikdy vynimku
      return panel.codeNew;
    }
    catch (Throwable e)
    { TngSwing.exceptionShow(e); }

    return null;
  }

}
