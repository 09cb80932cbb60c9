package panels.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.SwingUtilities;

import kasa.AppInfo;
import kasa.KasaShare;
import kasa.KasaUtilities;

import library.Nat;
import library.TngConnection;
import library.TngUtilities;

import panels.TngPanel;
import panels.buttons.ToolsButtonDefault;

import swing.TngSwing;
import swing.TngValidationError;
import swing.TngWaitCursor;
import swing.component.TngLabel;
import swing.component.TngPasswordField;
import swing.component.TngTextField;

/**
 * Settings panel for the local database connection. The settings live in the file {@link #FILE}
 * beside the program, not in the database they point to, so they are readable before any
 * connection exists and the program update keeps them (*.ini). setData fills the fields from the
 * file, doSave writes it back and starts the loading of the program when it is not connected yet.
 */
public class PanelConfigDbLocal extends TngPanel {

  /** Súbor s nastavením lokálnej databázy, v adresári programu */
  public static File FILE = new File("pckasa.ini");

  private static final String KEY_HOST = "Host";
  private static final String KEY_SERVICE = "Service";
  private static final String KEY_SCHEMA = "Schema";
  private static final String KEY_USER = "User";
  private static final String KEY_PASSWORD = "Password";

  /** Predvolený používateľ a heslo lokálnej databázy vytvorenej zo súboru sql/eko.sql */
  public static final String DEF_USER = "EKO";
  public static final String DEF_PASSWORD = "EKO";

  /* *** params *** */

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jSpace = new TngLabel();
  private TngLabel jLabelPswd = new TngLabel();
  private TngLabel jLabelService = new TngLabel();
  private TngLabel jLabelUser = new TngLabel();
  private TngLabel jLabelHost = new TngLabel();
  private TngLabel jLabelSchema = new TngLabel();
  private TngTextField jHost = new TngTextField();
  private TngTextField jService = new TngTextField();
  private TngTextField jUser = new TngTextField();
  private TngPasswordField jPswd = new TngPasswordField();
  private TngTextField jSchema = new TngTextField();
  private ToolsButtonDefault btnTestConnection = new ToolsButtonDefault();

  /* *** constructor *** */

  public PanelConfigDbLocal() {
    try {
      jbInit();
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    this.setTitle(Nat.x("Konfigurácia lokálnej databázy"));

    jLabelHost.setText(Nat.x("Host"));
    jLabelService.setText(Nat.x("Service"));
    jLabelPswd.setText(Nat.x("Heslo"));
    jLabelUser.setText(Nat.x("Používateľ"));
    jLabelSchema.setText(Nat.x("Schéma"));

    btnTestConnection.setText(Nat.x("Test pripojenia"));
    btnTestConnection.setHightByComponent(jHost);
    btnTestConnection.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        testConnection();
      }
    });

    this.add(jLabelHost, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
    this.add(jHost, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

    this.add(jLabelService, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
    this.add(jService, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

    this.add(jLabelUser, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
    this.add(jUser, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

    this.add(jLabelPswd, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
    this.add(jPswd, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

    this.add(jLabelSchema, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    this.add(jSchema, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    // jSpace takes the spare height and pushes the test button to the bottom.
    this.add(jSpace, new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0
            , GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    this.add(btnTestConnection, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));

    jHost.setColumns(32);
  }

  /* *** data *** */

  /**
   * Fills the fields from the settings file. A missing or unreadable file gives the shipped
   * defaults; a read error is shown.
   */
  public void setData() {
    Properties p;
    try {
      p = load();
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
      p = new Properties();
    }
    jHost.setText(p.getProperty(KEY_HOST, TngConnection.DEF_HOST));
    jService.setText(p.getProperty(KEY_SERVICE, TngConnection.DEF_SERVICE));
    jUser.setText(p.getProperty(KEY_USER, DEF_USER));
    jPswd.setText(decryptPassword(p));
    jSchema.setText(p.getProperty(KEY_SCHEMA, ""));
  }

  @Override
  public void doValidate(TngValidationError errors) {
    if (jHost.isEmpty()) errors.addError(jHost, Nat.x("Zadajte Host"));
    if (jService.isEmpty()) errors.addError(jService, Nat.x("Zadajte Service"));
    if (jUser.isEmpty()) errors.addError(jUser, Nat.x("Zadajte používateľa"));
  }

  @Override
  public boolean doSave() throws Exception {
    Properties p = new Properties();
    p.setProperty(KEY_HOST, jHost.getText().trim());
    p.setProperty(KEY_SERVICE, jService.getText().trim());
    p.setProperty(KEY_SCHEMA, jSchema.getText().trim());
    p.setProperty(KEY_USER, jUser.getText().trim());
    // Stored encrypted, as the master connection keeps its password.
    p.setProperty(KEY_PASSWORD, TngUtilities.encryptPassword(jPswd.getPass()));
    save(p);
    // Without a local connection the program loads with the new settings once this dialog is
    // closed. When it is already connected, loadAll only says the change takes effect after a
    // restart.
    SwingUtilities.invokeLater(KasaShare::loadAll);
    return true;
  }

  /**
   * Fills the connection from the settings file, or from the shipped defaults when the file is
   * missing. Only the settings are set here; no connect call is made.
   * @param connection lokálne pripojenie
   * @throws Exception ak súbor nie je možné prečítať
   */
  public static void setConnectionData(TngConnection connection) throws Exception {
    Properties p = load();
    connection.setHost(p.getProperty(KEY_HOST, TngConnection.DEF_HOST));
    connection.setService(p.getProperty(KEY_SERVICE, TngConnection.DEF_SERVICE));
    connection.setSchema(p.getProperty(KEY_SCHEMA, ""));
    connection.setUser(p.getProperty(KEY_USER, DEF_USER));
    connection.setPassword(decryptPassword(p));
  }

  /* *** methods *** */

  private static String decryptPassword(Properties p) {
    String h = p.getProperty(KEY_PASSWORD);
    if (h == null) return DEF_PASSWORD;
    return TngUtilities.decryptPassword(h, "");
  }

  private static Properties load() throws Exception {
    Properties p = new Properties();
    if (!FILE.isFile()) return p;
    try (InputStream is = new FileInputStream(FILE)) {
      p.load(is);
    }
    catch (Exception e) {
      throw new Exception(Nat.x("Chyba pri čítaní súboru %1", FILE.getAbsolutePath()), e);
    }
    return p;
  }

  private static void save(Properties p) throws Exception {
    try (OutputStream os = new FileOutputStream(FILE)) {
      p.store(os, AppInfo.APPLICATION_TITLE + " - " + Nat.x("Konfigurácia lokálnej databázy"));
    }
    catch (Exception e) {
      throw new Exception(Nat.x("Chyba pri zápise súboru %1", FILE.getAbsolutePath()), e);
    }
  }

  private void testConnection() {
    if (!this.validateContainerAndShow(this)) return;

    TngConnection connection = new TngConnection();
    try {
      TngWaitCursor.setOn();
      connection.setHost(jHost.getText());
      connection.setService(jService.getText());
      connection.setSchema(jSchema.getText());
      connection.setUser(jUser.getText());
      connection.setPassword(jPswd.getPass());
      connection.setAutoCommit(false);
      connection.connect();
      connection.setSessionName(AppInfo.APPLICATION_FULL, "Check connection");

      String h = KasaUtilities.checkSchemaVersion(connection, "EKO", AppInfo.VERSION);
      if (h != null) {
        TngSwing.msgWarning(h);
      }
      else {
        TngSwing.msgInfo(Nat.x("Test pripojenia k databáze prebehol úspešne"));
      }
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(new Exception(Nat.x("Test pripojenia k databáze neúspešný"), e));
    }
    finally {
      connection.close();
      TngWaitCursor.setOff();
    }
  }
}
