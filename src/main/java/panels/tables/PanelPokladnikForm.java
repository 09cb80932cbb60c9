/*
 * Edits one cashier row of table pckasapokl in a modal form. The static runModal builds the panel
 * and calls setData, which stores the mode, the original code and the connection, and for edit or
 * copy loads the row into the fields through loadRecord. doSave checks the inputs, keeps the typed
 * code in codeNew and sends EDIT to updateRecord and ADD or COPY to insertRecord; runModal returns
 * codeNew only when the dialog is confirmed. Each right is a checkbox stored as "A" when granted
 * and NULL otherwise. Branches are chosen in a PanelPredajnaSelect dialog, and a code from a
 * reader device is written into the password field.
 */
package panels.tables;

import devices.ReadersListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JPanel;

import kasa.KasaShare;
import kasa.WindowDialog;

import library.Nat;
import library.TngConnection;
import library.TngException;
import library.TngSqlException;

import panels.TngPanel;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngButton;
import swing.component.TngCheckBox;
import swing.component.TngLabel;
import swing.component.TngPasswordField;
import swing.component.TngTextField;
import swing.component.TngTextFieldUpperCase;
import swing.component.TngTitleBorder;

public class PanelPokladnikForm extends TngPanel implements ReadersListener
{
  /**
   * Modes for setData: ADD starts with empty fields, while EDIT and COPY first load the row of the
   * given code; only EDIT updates that row, and COPY inserts a new one that must differ in both
   * code and password.
   */
  public static final int MODE_ADD = 0;
  public static final int MODE_EDIT = 1;
  public static final int MODE_COPY = 2;

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private JPanel jPanelPrava = new JPanel();
  private TngLabel jLabelKod = new TngLabel();
  private TngLabel jLabelMeno = new TngLabel();
  private TngLabel jLabelHeslo = new TngLabel();
  private TngLabel jLabelXp = new TngLabel();
  private TngTextFieldUpperCase jKod = new TngTextFieldUpperCase(8);
  private TngTextField jMeno = new TngTextField(30);
  private TngPasswordField jHeslo = new TngPasswordField();
  /**
   * Holds the chosen branch codes as one string; jBtnXp_actionPerformed rejects a selection longer
   * than this field's maximum length.
   */
  private TngTextFieldUpperCase jXp = new TngTextFieldUpperCase(100);
  private TngButton jBtnXp = new TngButton();
  private TngCheckBox jPravoManazer = new TngCheckBox();
  private TngCheckBox jPravoPredaj = new TngCheckBox();
  private TngCheckBox jPravoVydajSaldoOffline = new TngCheckBox();
  private TngCheckBox jPravoMazat = new TngCheckBox();
  private TngCheckBox jPravoStorno = new TngCheckBox();
  private TngCheckBox jPravoCena = new TngCheckBox();
  private TngCheckBox jPravoZlava = new TngCheckBox();
  private TngCheckBox jPravoUzavX = new TngCheckBox();
  private TngCheckBox jPravoUzavDz = new TngCheckBox();
  private TngCheckBox jPravoKartaPridelit = new TngCheckBox();
  private TngCheckBox jPravoKartaPridat = new TngCheckBox();
  private TngCheckBox jPravoKartaZmenit = new TngCheckBox();
  private TngCheckBox jPravoKoniec = new TngCheckBox();
  //kontext
  private TngConnection connection;
  /**
   * One of the MODE_ constants, set by setData; it picks the title, the COPY checks in doSave and
   * whether doSave updates or inserts.
   */
  private int mode;
  /**
   * Code the form was opened with: the key for loadRecord, the WHERE value of the update, and in
   * COPY mode the value the new code must differ from.
   */
  private String codeOrig;
  /**
   * Code typed in the form, taken by doSave just before writing; it becomes the key of an inserted
   * row, the new key in an update, and the value runModal returns.
   */
  private String codeNew;
  /**
   * Password as loaded, so COPY can demand a different one; in ADD mode it stays null, so the COPY
   * comparison never applies.
   */
  private String password;

  public PanelPokladnikForm() throws Exception
  {
    jbInit();
  }

  private void jbInit() throws Exception
  {
    this.setLayout(gridBagLayout1);
    jPanelPrava.setLayout(gridBagLayout2);
    jPanelPrava.setOpaque(false);
    TngTitleBorder titleBorder = new TngTitleBorder(Nat.x("Práva"));
    jPanelPrava.setBorder(titleBorder);
    jLabelKod.setText(Nat.x("Meno pokladníka"));
    jLabelMeno.setText(Nat.x("Kód pokladníka"));
    jLabelHeslo.setText(Nat.x("Heslo"));
    jLabelXp.setText(Nat.x("Pobočky"));
    jPravoManazer.setText(Nat.x("Manažér"));
    jPravoPredaj.setText(Nat.x("Predaj"));
    jPravoVydajSaldoOffline.setText(Nat.x("Výdaj saldo offline"));
    jPravoMazat.setText(Nat.x("Zmazanie riadka"));
    jPravoStorno.setText(Nat.x("Storno"));
    jPravoCena.setText(Nat.x("Zmena ceny"));
    jPravoZlava.setText(Nat.x("Zmena zľavy"));
    jPravoUzavX.setText(Nat.x("Prehľadová uzávierka"));
    jPravoUzavDz.setText(Nat.x("Denná uzávierka"));
    jPravoKartaPridelit.setText(Nat.x("Prideliť zákaznícku kartu"));
    jPravoKartaPridat.setText(Nat.x("Pridať zákaznícku kartu"));
    jPravoKartaZmenit.setText(Nat.x("Zmeniť zákaznícku kartu"));
    jPravoKoniec.setText(Nat.x("Ukončenie programu"));
    // Grid row 0 holds jLabelMeno beside jKod and row 1 holds jLabelKod beside jMeno, so each
    // label text set above sits next to its matching field.
    this.add(jLabelKod, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(0, 0, 1, 10), 0, 0));
    this.add(jKod, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 0, 1, 0), 0, 0));
    this.add(jLabelMeno, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(0, 0, 1, 10), 0, 0));
    this.add(jMeno, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 1, 0), 0, 0));
    this.add(jLabelHeslo, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(0, 0, 1, 10), 0, 0));
    this.add(jHeslo, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 1, 0), 0, 0));
    this.add(jLabelXp, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 5), 0, 0));
    this.add(jXp, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0));
    this.add(jBtnXp, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 3, 0, 0), 0, 0));
    // The rights box has two columns: column 0 holds seven checkboxes in rows 0 to 6 and column 1
    // holds six in rows 0 to 5.
    jPanelPrava.add(jPravoManazer, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 3, 3, 0), 0, 0));
    jPanelPrava.add(jPravoPredaj, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 3, 3, 0), 0, 0));
    jPanelPrava.add(jPravoVydajSaldoOffline,new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 3, 3, 0), 0, 0));
    jPanelPrava.add(jPravoMazat, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 3, 3, 0), 0, 0));
    jPanelPrava.add(jPravoStorno, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 3, 3, 0), 0, 0));
    jPanelPrava.add(jPravoCena, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 3, 3, 0), 0, 0));
    jPanelPrava.add(jPravoZlava, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 3, 3, 0), 0, 0));
    jPanelPrava.add(jPravoUzavX, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 3, 3, 0), 0, 0));
    jPanelPrava.add(jPravoUzavDz, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 3, 3, 0), 0, 0));
    jPanelPrava.add(jPravoKartaPridelit, new GridBagConstraints(1, 2, 1, 1,
        1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 3, 3, 0), 0, 0));
    jPanelPrava.add(jPravoKartaPridat,
        new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 3, 3, 0), 0, 0));
    jPanelPrava.add(jPravoKartaZmenit,
        new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 3, 3, 0), 0, 0));
    jPanelPrava.add(jPravoKoniec, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 3, 3, 0), 0, 0));
    // The rights box spans all three grid columns and is the only child with vertical weight, so
    // extra height goes to it.
    this.add(jPanelPrava, new GridBagConstraints(0, 4, 3, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
    jBtnXp.setText(Nat.x("Vybrať"));
    // F3 triggers the branch selection as well as the button click.
    jBtnXp.setHitKey(KeyEvent.VK_F3);
    jBtnXp.setIcon(Icons.getIcon("filter.png"));
    jBtnXp.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jBtnXp_actionPerformed();
      }
    });

    jKod.setColumns(9);
    jMeno.setColumns(32);
    this.setOptimalSize();
  }

  /**
   * Opens the branch list with the current codes pre-marked and writes the marked codes back into
   * jXp when the dialog is confirmed.
   */
  private void jBtnXp_actionPerformed()
  {
    jXp.requestFocus();
    PanelPredajnaSelect p = new PanelPredajnaSelect(true, true);
    p.setData(connection);
    p.setMarked(jXp.getText());
    // On cancel the field keeps its previous text.
    if(! WindowDialog.runModal(p, 96))
    {
      return;
    }
    String selected = p.getMarked();
    // A null result passes through and empties the field; a result longer than the field's
    // maximum, for example 104 characters against 100, shows a warning and empties the field too.
    if(selected != null && selected.length()>jXp.getMaxLength())
    {
      TngSwing.msgWarning(Nat.x("Zvolených "+
          "pobočiek je priveľa"));
      selected = null;
    }
    jXp.setText(selected);
  }

  /**
   * Must run before the dialog is shown, because loadRecord and the later saves use the connection
   * and codeOrig stored here.
   */
  private void setData(int mode, String kod, TngConnection connection) throws
      Exception
  {
    this.mode = mode;
    this.codeOrig = kod;
    this.connection = connection;
    // In ADD mode nothing is read, so the fields stay empty and password stays null.
    if(this.mode != MODE_ADD)
    {
      loadRecord();
    }
    String title = Nat.x("Vloženie pokladníka");
    if (mode == MODE_EDIT) title = Nat.x("Úprava pokladníka");
    else if (mode == MODE_COPY)
    {
      title = Nat.x("Kopírovanie pokladníka");
    }
    this.setTitle(title);
  }

  /**
   * Reads the row keyed by codeOrig; if it no longer exists, the TngException reaches runModal,
   * which shows it and returns null without opening the dialog.
   */
  private void loadRecord() throws Exception
  {
    PreparedStatement st = null;
    try
    {
      String sql = "SELECT xx,nazov,heslo,xp,"+
          "pravo_manazer,pravo_predaj,pravo_vydaj_saloff,"+
          "pravo_mazat,pravo_storno,pravo_cena,pravo_zlava,"+
          "pravo_uzav_x,pravo_uzav_dz,"+
          "pravo_karta_pridel,pravo_karta_pridat,pravo_karta_zmenit,"+
          "pravo_koniec FROM pckasapokl WHERE xx=?";
      st = connection.prepareStatement(sql);
      st.setString(1, codeOrig);
      ResultSet rs = connection.executeQuery(st);
      if(! rs.next())
      {
        throw new TngException(Nat.x("Záznam %1 bol medzičasom "+
            "vymazaný", codeOrig));
      }
      // codeOrig equals column 1 here, because the WHERE clause matched on it.
      jKod.setText(codeOrig);
      jMeno.setText(rs.getString(2));
      jHeslo.setText(rs.getString(3));
      // The password is read back through getPass so that doSave compares it with a value taken in
      // the same way.
      password = jHeslo.getPass();
      jXp.setText(rs.getString(4));
      // Any non-NULL value counts as granted, which matches the "A" or NULL that the saves write.
      jPravoManazer.setSelected(rs.getString(5) != null);
      jPravoPredaj.setSelected(rs.getString(6) != null);
      jPravoVydajSaldoOffline.setSelected(rs.getString(7) != null);
      jPravoMazat.setSelected(rs.getString(8) != null);
      jPravoStorno.setSelected(rs.getString(9) != null);
      jPravoCena.setSelected(rs.getString(10) != null);
      jPravoZlava.setSelected(rs.getString(11) != null);
      jPravoUzavX.setSelected(rs.getString(12) != null);
      jPravoUzavDz.setSelected(rs.getString(13) != null);
      jPravoKartaPridelit.setSelected(rs.getString(14) != null);
      jPravoKartaPridat.setSelected(rs.getString(15) != null);
      jPravoKartaZmenit.setSelected(rs.getString(16) != null);
      jPravoKoniec.setSelected(rs.getString(17) != null);
    }
    finally
    {
      // The statement is closed even when the query fails or the row is missing.
      connection.close(st);
    }
  }

  /**
   * Checks run in order and the first failure returns the result of msgNovalid for its field; only
   * when all pass does the row get written.
   */
  public boolean doSave() throws Exception
  {
    String kod = jKod.getText();
    if(kod == null || kod.length() == 0)
    {
      return TngSwing.msgNovalid(Nat.x("Zadajte kód pokladníka"),
          jKod);
    }
    String meno = jMeno.getText();
    if(meno == null || meno.length() == 0)
    {
      return TngSwing.msgNovalid(Nat.x("Zadajte meno pokladníka"),
          jMeno);
    }
    String heslo = jHeslo.getPass();
    // The password may be empty, but longer than 20 characters is refused.
    if(heslo.length() > 20)
    {
      return TngSwing.msgNovalid(Nat.x("Heslo pokladníka môže mať " +
      "max. 20 znakov"),
              jHeslo);
    }
    // A copy must get its own code, otherwise the insert would collide with the source row.
    if(kod.equals(codeOrig) && mode == MODE_COPY)
    {
      return TngSwing.msgNovalid(Nat.x("Zadajte nový kód pokladníka"),
          jKod);
    }
    // A copy must also get a new password; the duplicate-key message of the insert covers an
    // existing password as well as an existing code.
    if(heslo.equals(password) && mode == MODE_COPY)
    {
      return TngSwing.msgNovalid(Nat.x("Zadajte nové heslo pokladníka"),
          jHeslo);
    }
    // EDIT updates the row found by codeOrig; ADD and COPY both insert.
    codeNew = jKod.getText();
    if(mode == MODE_EDIT) return updateRecord();
    else return insertRecord();
  }

  /**
   * Inserts a new row with xc fixed to 1, xio set to the current cashier's login and xid to the
   * database time, then commits.
   */
  private boolean insertRecord() throws Exception
  {
    PreparedStatement st = null;
    try
    {
      String sql = "INSERT INTO pckasapokl(xx,nazov,heslo,xp,xc,xio,xid,"+
          "pravo_manazer,pravo_predaj,pravo_vydaj_saloff,pravo_mazat,pravo_storno,pravo_cena,pravo_zlava,pravo_uzav_x,pravo_uzav_dz,"+
          "pravo_karta_pridel,pravo_karta_pridat,pravo_karta_zmenit,pravo_koniec)"+
          " VALUES(?,?,?,?,1,?,SYSDATE,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      st = connection.prepareStatement(sql);
      st.setString(1, codeNew);
      st.setString(2, jMeno.getText());
      st.setString(3, jHeslo.getPass());
      st.setString(4, jXp.getText());
      st.setString(5, KasaShare.getPokladnik().login);
      // Each granted right is stored as "A" and each refused one as NULL, the pair loadRecord
      // reads back.
      st.setString(6, jPravoManazer.isSelected() ? "A" : null);
      st.setString(7, jPravoPredaj.isSelected() ? "A" : null);
      st.setString(8, jPravoVydajSaldoOffline.isSelected() ? "A" : null);
      st.setString(9, jPravoMazat.isSelected() ? "A" : null);
      st.setString(10, jPravoStorno.isSelected() ? "A" : null);
      st.setString(11, jPravoCena.isSelected() ? "A" : null);
      st.setString(12, jPravoZlava.isSelected() ? "A" : null);
      st.setString(13, jPravoUzavX.isSelected() ? "A" : null);
      st.setString(14, jPravoUzavDz.isSelected() ? "A" : null);
      st.setString(15, jPravoKartaPridelit.isSelected() ? "A" : null);
      st.setString(16, jPravoKartaPridat.isSelected() ? "A" : null);
      st.setString(17, jPravoKartaZmenit.isSelected() ? "A" : null);
      st.setString(18, jPravoKoniec.isSelected() ? "A" : null);
      connection.executeUpdate(st);
      connection.commit();
      return true;
    }
    catch(TngSqlException ex)
    {
      if(! ex.isUniqueViolation()) throw ex;
      return TngSwing.msgError(Nat.x("Pokladník %1 už existuje, "+
          "alebo existuje zadané heslo", codeNew));
    }
    finally
    {
      connection.close(st);
    }
  }

  /**
   * Rewrites the row found by codeOrig; because xx is in the SET list, the code can be renamed to
   * codeNew in the same statement.
   */
  private boolean updateRecord() throws Exception
  {
    PreparedStatement st = null;
    try
    {
      String sql = "UPDATE pckasapokl SET xx=?,nazov=?,heslo=?,xp=?,"+
          "xuo=?,xud=sysdate,"+
          "pravo_manazer=?,pravo_predaj=?,pravo_vydaj_saloff=?,"+
          "pravo_mazat=?,pravo_storno=?,pravo_cena=?,pravo_zlava=?,"+
          "pravo_uzav_x=?,pravo_uzav_dz=?,"+
          "pravo_karta_pridel=?,pravo_karta_pridat=?,pravo_karta_zmenit=?,"+
          "pravo_koniec=? "+
          "WHERE xx=?";
      st = connection.prepareStatement(sql);
      st.setString(1, codeNew);
      st.setString(2, jMeno.getText());
      st.setString(3, jHeslo.getPass());
      st.setString(4, jXp.getText());
      // xuo and xud record who last changed the row and when, leaving the creation fields of
      // insertRecord untouched.
      st.setString(5, KasaShare.getPokladnik().login);
     st.setString(6, jPravoManazer.isSelected() ? "A" : null);
     st.setString(7, jPravoPredaj.isSelected() ? "A" : null);
      st.setString(8, jPravoVydajSaldoOffline.isSelected() ? "A" : null);
     st.setString(9, jPravoMazat.isSelected() ? "A" : null);
     st.setString(10, jPravoStorno.isSelected() ? "A" : null);
     st.setString(11, jPravoCena.isSelected() ? "A" : null);
     st.setString(12, jPravoZlava.isSelected() ? "A" : null);
     st.setString(13, jPravoUzavX.isSelected() ? "A" : null);
      st.setString(14, jPravoUzavDz.isSelected() ? "A" : null);
      st.setString(15, jPravoKartaPridelit.isSelected() ? "A" : null);
      st.setString(16, jPravoKartaPridat.isSelected() ? "A" : null);
      st.setString(17, jPravoKartaZmenit.isSelected() ? "A" : null);
      st.setString(18, jPravoKoniec.isSelected() ? "A" : null);
      st.setString(19, codeOrig);
      // Zero affected rows means the row was removed after loading; the message is returned and
      // nothing is committed.
      if (connection.executeUpdate(st) == 0)
        return TngSwing.msgError(Nat.x("Záznam %1 bol medzičasom vymazaný", codeOrig));
      connection.commit();
      return true;
    }
    catch(TngSqlException es)
    {
      if(! es.isUniqueViolation()) throw es;
      return TngSwing.msgError(Nat.x("Pokladník %1 už existuje, "+
          "alebo existuje zadané heslo", codeNew));
    }
    finally
    {
      connection.close(st);
    }
  }

  /**
   * Any code from a reader, whatever its device or type, replaces the password field's text.
   */
  public void codeReaded(Object device, String code, int type)
  {
    jHeslo.setText(code);
  }

  /**
   * Returns the saved cashier code, or null when the dialog is cancelled or anything thrown during
   * construction, loading or the dialog is shown to the user, so a caller cannot tell these cases
   * apart.
   */
  public static String runModal(int mode, String kod,
      TngConnection connection)
  {
    try
    {
      PanelPokladnikForm p = new PanelPokladnikForm();
      p.setData(mode, kod, connection);
      if(!WindowDialog.runModal(p, 19))
      {
        return null;
      }
      return p.codeNew;
    }
    catch(Throwable e)
    {
      TngSwing.exceptionShow(e);
      return null;
    }
  }
}
