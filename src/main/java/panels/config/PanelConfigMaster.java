/*
 * Edits and applies the settings for an optional second database connection, which a checkbox
 * turns on and which takes its host, service, user, password and schema from fields. setData loads
 * a parameter tree into the fields, and doValidate checks them only while the section is on.
 * doSave clears the tree, writes the fields back with the password encrypted, stores the tree
 * through KasaShare and then calls the static apply. apply rebuilds a TngConnection from the tree
 * and hands it, or null, to KasaShare.setMaster. The test button connects with the typed values
 * and checks the schema version.
 */
package panels.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import kasa.AppInfo;
import kasa.KasaShare;
import kasa.KasaUtilities;

import library.Nat;
import library.TngConnection;
import library.TngPrmTree;
import library.TngUtilities;

import panels.TngPanel;
import panels.buttons.ToolsButtonDefault;

import swing.TngSwing;
import swing.TngValidationError;
import swing.TngWaitCursor;
import swing.component.TngCheckBox;
import swing.component.TngLabel;
import swing.component.TngPasswordField;
import swing.component.TngTextField;

public class PanelConfigMaster extends TngPanel {

  /* *** params *** */

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * Empty label in row 6 with weight 1.0 in both directions, so it takes all spare space, keeping
   * the fields at the top and the test button at the bottom.
   */
  private TngLabel jSpace = new TngLabel();
  private TngLabel jLabelPswd = new TngLabel();
  private TngLabel jLabelService = new TngLabel();
  private TngLabel jLabelUser = new TngLabel();
  private TngLabel jLabelHost = new TngLabel();
  private TngLabel jLabelSchema = new TngLabel();
  private TngCheckBox jEnabled = new TngCheckBox();
  private TngTextField jHost = new TngTextField();
  private TngTextField jService = new TngTextField();
  private TngTextField jUser = new TngTextField();
  private TngPasswordField jPswd = new TngPasswordField();
  private TngTextField jSchema = new TngTextField();
  private ToolsButtonDefault btnTestConnection = new ToolsButtonDefault();

  /**
   * Tree given to setData; doSave clears and rewrites this same object, so setData must run before
   * doSave.
   */
  private TngPrmTree params;

  /* *** constructor *** */

  public PanelConfigMaster() {
    try {
      jbInit();
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * Builds a two-column grid: rows 1 to 5 pair a right-aligned label (column 0, weight 0) with a
   * field that stretches horizontally (column 1, weight 1.0), the checkbox spans both columns in
   * row 0, and the button sits alone in column 1 of row 7.
   */
  private void jbInit() throws Exception {
//This method is called by the constructor to initialize the component's drawing area.
    this.setLayout(gridBagLayout1);
    jEnabled.setText(Nat.x("Povoliť pripojenie pre košíkový predaj a otvorené účty"));

    jLabelHost.setText(Nat.x("Host"));
    jLabelService.setText(Nat.x("Service"));
    jLabelPswd.setText(Nat.x("Heslo"));
    jLabelUser.setText(Nat.x("Používateľ"));
    jLabelSchema.setText(Nat.x("Schéma"));

    // Every toggle of the checkbox re-syncs the enabled state of the fields and the test button.
    jEnabled.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        jEnabled_itemStateChanged();
      }
    });

    btnTestConnection.setText(Nat.x("Test pripojenia"));
    btnTestConnection.setHightByComponent(jHost);
    btnTestConnection.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        testConnection();
      }
    });

    this.add(jEnabled, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
            , GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));

    this.add(jLabelHost, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
    this.add(jHost, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

    this.add(jLabelService, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
    this.add(jService, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

    this.add(jLabelUser, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
    this.add(jUser, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

    this.add(jLabelPswd, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
    this.add(jPswd, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

    this.add(jLabelSchema, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    this.add(jSchema, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    this.add(jSpace, new GridBagConstraints(0, 6, 2, 1, 1.0, 1.0
            , GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    this.add(btnTestConnection, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));

    // Only the host field gets a column count; all fields share column 1 with horizontal fill, so
    // this width drives the preferred width of that column.
    jHost.setColumns(32);
  }

  /* *** events *** */

  private void jEnabled_itemStateChanged() {
    // The checkbox itself is left enabled, so the section can be switched back on after being
    // switched off.
    boolean enabled = jEnabled.isSelected();
    jHost.setEnabled(enabled);
    jService.setEnabled(enabled);
    jUser.setEnabled(enabled);
    jPswd.setEnabled(enabled);
    jSchema.setEnabled(enabled);
    btnTestConnection.setEnabled(enabled);
  }

  public void setData(TngPrmTree params) {
    this.params = params;
    // A missing key means the connection is off.
    jEnabled.setSelected(params.getBoolean("Povolene", false));
    // Called directly because setSelected raises an item event only when the selection changes; if
    // the stored value equals the current state the listener would not run and the fields would
    // keep a stale enabled state.
    jEnabled_itemStateChanged();
    // Host and service fall back to TngConnection defaults; user, password and schema have none.
    jHost.setText(params.getString("Host", TngConnection.DEF_HOST));
    jService.setText(params.getString("Service", TngConnection.DEF_SERVICE));
    jUser.setText(params.getString("User"));
    // The tree holds only the encrypted form; it is decrypted for display here and encrypted again
    // in doSave.
    jPswd.setText(TngUtilities.decryptPassword(params.getString("Password"), ""));
    jSchema.setText(params.getString("Schema"));
  }

  @Override
  public void doValidate(TngValidationError errors) {
    // When the connection is off nothing is checked, so a disabled section saves with blank
    // fields; schema is never required.
    if (!jEnabled.isSelected()) return;
    if (jHost.isEmpty()) errors.addError(jHost, Nat.x("Zadajte Host"));
    if (jService.isEmpty()) errors.addError(jService, Nat.x("Zadajte Service"));
    if (jUser.isEmpty()) errors.addError(jUser, Nat.x("Zadajte používateľa"));
    if (jPswd.isEmpty()) errors.addError(jPswd, Nat.x("Zadajte heslo"));
  }

  @Override
  public boolean doSave() throws Exception {
    // Clearing first leaves exactly these six entries in the tree, dropping any other key it held.
    params.clear();
    params.setBoolean("Povolene", jEnabled.isSelected());
    params.setString("Host", jHost.getText());
    params.setString("Service", jService.getText());
    params.setString("User", jUser.getText());
    params.setString("Schema", jSchema.getText());
    params.setString("Password", TngUtilities.encryptPassword(jPswd.getPass()));

    // The tree is stored and then applied, so the master connection is rebuilt as soon as the
    // settings are saved.
    KasaShare.saveParams(params);
    apply(params);
    return true;
  }

  /**
   * Static so it can be given any loaded tree; it configures the connection object but does not
   * call connect.
   */
  public static void apply(TngPrmTree params) {
    // Stays null when the section is off, so KasaShare.setMaster receives null in that case.
    TngConnection connection = null;
    try {
      boolean enabled = params.getBoolean("Povolene", false);
      if (enabled) {
        connection = new TngConnection();
        connection.setHost(params.getString("Host", TngConnection.DEF_HOST));
        connection.setService(params.getString("Service", TngConnection.DEF_SERVICE));
        connection.setSchema(params.getString("Schema", ""));
        connection.setUser(params.getString("User", ""));
        connection.setPassword(TngUtilities.decryptPassword(params.getString("Password"), ""));
        connection.setAutoCommit(false);
      }
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
      // A failure while configuring also leaves the master null rather than half configured.
      connection = null;
    }
    // Reached on every path: an enabled setup that configured without error installs the new
    // connection, anything else installs null.
    KasaShare.setMaster(connection);
  }


  /* *** methods *** */

  private void testConnection() {
    // Stops before connecting if validation of this panel fails.
    if (!this.validateContainerAndShow(this)) return;

    // Uses the values typed into the fields, not the saved tree, so settings can be tried before
    // saving; the password comes in plain form from getPass.
    TngConnection connection = new TngConnection();
    try {
      TngWaitCursor.setOn();
      connection.setHost(jHost.getText());
      connection.setService(jService.getText());
      connection.setSchema(jSchema.getText());
      connection.setUser(jUser.getText());
      connection.setPassword(jPswd.getPass());
      connection.setAutoCommit(false);
      // Unlike apply, this path really connects; the session name set next labels this short
      // check.
      connection.connect();
      connection.setSessionName(AppInfo.APPLICATION_FULL, "Check connection");

      // A non-null result is a message from comparing the schema against AppInfo.VERSION and is
      // shown as a warning; null means the check passed.
      String h = KasaUtilities.checkSchemaVersion(connection, "EKO", AppInfo.VERSION);
      if (h != null) {
        TngSwing.msgWarning(h);
      }
      else {
        TngSwing.msgInfo(Nat.x("Test pripojenia k databáze prebehol úspešne"));
      }
    }
    catch (Throwable e) {
      // Catching Throwable turns any failure, errors included, into one message that wraps the
      // cause.
      TngSwing.exceptionShow(new Exception(Nat.x("Test pripojenia k databáze neúspešný"), e));
    }
    finally {
      // Runs after success and after failure, closing the test connection and resetting the
      // cursor.
      connection.close();
      TngWaitCursor.setOff();
    }
  }
}
