/*
 * Edits and applies the settings for the Nike plugin: an on/off checkbox, an organization
 * identifier, an authorization key, a payout limit and flags for test mode and logging. setData
 * fills the fields from a parameter tree, doValidate requires organization and key only while
 * enabled, and doSave clears the tree and writes the fields back. The static apply copies the same
 * keys from a tree into static fields of the Nike class. The test button passes the typed values
 * to Nike.testConnection.
 */
package panels.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import library.Nat;
import library.TngConnection;
import library.TngPrmTree;

import panels.TngPanel;
import panels.buttons.ToolsButtonDefault;

import plugin.Nike;

import swing.TngSwing;
import swing.TngValidationError;
import swing.TngWaitCursor;
import swing.component.TngCheckBox;
import swing.component.TngLabel;
import swing.component.TngTextField;
import swing.component.TngTextFieldBigDecimal;

public class PanelConfigNike extends TngPanel {

  /* *** params *** */

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelOrganization = new TngLabel();
  private TngLabel jLabelKey = new TngLabel();
  private TngLabel jLabelLimit = new TngLabel();
  private TngCheckBox jEnabled = new TngCheckBox();
  private TngTextField jOrganization = new TngTextField();
  private TngTextField jKey = new TngTextField();
  /**
   * Decimal field for the payout limit; its format and width are set at the end of jbInit.
   */
  private TngTextFieldBigDecimal jLimit = new TngTextFieldBigDecimal();
  private TngCheckBox jTest = new TngCheckBox();
  private TngCheckBox jLog = new TngCheckBox();
  private ToolsButtonDefault btnTestConnection = new ToolsButtonDefault();

  /**
   * Tree passed to setData and rewritten by doSave, so setData must run first.
   */
  private TngPrmTree params;

  /* *** constructor *** */

  public PanelConfigNike() {
    try {
      jbInit();
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
//This method is called by the constructor to initialize the component's drawing area.
    this.setLayout(gridBagLayout1);
    jEnabled.setText(Nat.x("Povoliť vyplácanie žrebov Niké"));
    jEnabled.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        jEnabled_itemStateChanged();
      }
    });

    jLabelOrganization.setText(Nat.x("Identifikátor organizácie"));
    jLabelKey.setText(Nat.x("Autorizačný kľúč"));
    jLabelLimit.setText(Nat.x("Maximálna suma výplaty výhry"));
    jTest.setText(Nat.x("Testovacia prevádzka"));
    jLog.setText(Nat.x("Zapisovať priebeh komunikácie do log súboru"));

    btnTestConnection.setText(Nat.x("Test pripojenia"));
    btnTestConnection.setHightByComponent(jOrganization);
    btnTestConnection.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        testConnection();
      }
    });

    // The checkbox spans both columns in row 0; the next rows pair right-aligned labels in column
    // 0 with inputs in column 1, and the two flags and the button sit in column 1 alone.
    this.add(jEnabled, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

    this.add(jLabelOrganization, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
    this.add(jOrganization, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

    this.add(jLabelKey, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
    this.add(jKey, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

    this.add(jLabelLimit, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
    // Unlike the text fields, the limit field does not stretch (weight 0, no fill), so its width
    // comes from setColumns(10) below.
    this.add(jLimit, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));

    this.add(jTest, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));

    this.add(jLog, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));

    this.add(btnTestConnection, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));

    jOrganization.setColumns(32);
    jLimit.setFieldSize('+', 8, 2);
    jLimit.setMinDecimals(2);
    jLimit.setColumns(10);
  }

  /* *** events *** */

  private void jEnabled_itemStateChanged() {
    boolean enabled = jEnabled.isSelected();
    // The checkbox is turned back on right after enableContent, so it stays usable even when the
    // rest of the panel is switched off.
    TngPanel.enableContent(this, enabled);
    this.jEnabled.setEnabled(true);
  }

  public void setData(TngPrmTree params) {
    this.params = params;
    jEnabled.setSelected(params.getBoolean("Povolene", false));
    // Called directly because setSelected fires no item event when the state does not change.
    jEnabled_itemStateChanged();
    jOrganization.setText(params.getString("Organization"));
    jKey.setText(params.getString("Key"));
    // The limit falls back to Nike.DEF_LIMIT; organization and key have no default, and both flags
    // default to off.
    jLimit.setBigDecimal(params.getBigDecimal("Limit", Nike.DEF_LIMIT));
    jTest.setSelected(params.getBoolean("Test", false));
    jLog.setSelected(params.getBoolean("Log", false));
  }

  @Override
  public void doValidate(TngValidationError errors) {
    // Nothing is required while payouts are off, and the limit is not checked even when they are
    // on.
    if (!jEnabled.isSelected()) return;
    if (jOrganization.isEmpty()) errors.addError(jOrganization, Nat.x("Zadajte identifikátor organizácie"));
    if (jKey.isEmpty()) errors.addError(jKey, Nat.x("Zadajte autorizačný kľúč"));
  }

  @Override
  public boolean doSave() throws Exception {
    params.clear();
    params.setBoolean("Povolene", jEnabled.isSelected());
    // Organization and key are trimmed before storing, so surrounding spaces never reach the tree
    // or, through apply, the Nike fields.
    params.setString("Organization", jOrganization.getText().trim());
    params.setString("Key", jKey.getText().trim());
    params.setBigDecimal("Limit", jLimit.getBigDecimal());
    params.setBoolean("Test", jTest.isSelected());
    params.setBoolean("Log", jLog.isSelected());

    // Only the tree is updated; this method neither stores it nor calls apply.
    return true;
  }

  public static void apply(TngPrmTree params) {
    // Writes static state read through the Nike class; the defaults match setData, so a missing
    // key means the same in the form and in use.
    Nike.enabled = params.getBoolean("Povolene", false);
    Nike.organization = params.getString("Organization");
    Nike.key = params.getString("Key");
    Nike.limit = params.getBigDecimal("Limit", Nike.DEF_LIMIT);
    Nike.test = params.getBoolean("Test", false);
    Nike.log = params.getBoolean("Log", false);
  }

  /* *** methods *** */

  private void testConnection() {
    // Stops before contacting the server if validation of this panel fails.
    if (!this.validateContainerAndShow(this)) return;

    TngConnection connection = new TngConnection();
    try {
      TngWaitCursor.setOn();
      // Takes the typed values as they stand, without the trimming doSave applies, and leaves the
      // limit out.
      String organization = jOrganization.getText();
      String key = jKey.getText();
      boolean test = jTest.isSelected();
      boolean log = jLog.isSelected();

      // Success is any return without an exception; each failure reaches the catch below and is
      // shown as one wrapped message.
      Nike.testConnection(organization, key, test, log);

      TngSwing.msgInfo(Nat.x("Test pripojenia na server Niké prebehol úspešne"));
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(new Exception(Nat.x("Test pripojenia na server Niké API neúspešný"), e));
    }
    finally {
      // Runs after both outcomes, so the wait cursor is reset whether the test passed or failed.
      connection.close();
      TngWaitCursor.setOff();
    }
  }
}
