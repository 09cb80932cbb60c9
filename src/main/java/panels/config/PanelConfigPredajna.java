/*
 * Edits and applies the point-of-sale identity settings: register code, branch code, main
 * warehouse and hotkey set. setData takes both a parameter tree and a database connection, and the
 * connection feeds the branch picker dialog and the hotkey combo box. doValidate requires all four
 * values, doSave clears the tree and writes them back, and the static apply copies the tree into
 * KasaShare.config. loadKasaKodDirect reads the register code straight from the local database and
 * uses the same "PCKASA" default.
 */
package panels.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import kasa.HotkeysSada;
import kasa.KasaShare;
import kasa.WindowDialog;

import library.Nat;
import library.TngConnection;
import library.TngPrmSql;
import library.TngPrmTree;
import library.TngUtilities;

import panels.TngPanel;
import panels.buttons.ToolsButtonDefault;
import panels.tables.PanelPredajnaSelect;

import swing.TngSwing;
import swing.TngValidationError;
import swing.component.TngComboBox;
import swing.component.TngLabel;
import swing.component.TngTextFieldUpperCase;

public class PanelConfigPredajna extends TngPanel {

  /* *** params *** */

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabelKasaKod = new TngLabel();
  private TngLabel jLabelPredajnaKod = new TngLabel();
  private TngLabel jLabelSklad = new TngLabel();
  private TngLabel jLabelHotkeysSada = new TngLabel();
  private TngTextFieldUpperCase jKasaKod = new TngTextFieldUpperCase(6);
  private TngTextFieldUpperCase jPredajnaKod = new TngTextFieldUpperCase(6);
  private TngTextFieldUpperCase jSklad = new TngTextFieldUpperCase(3);
  private ToolsButtonDefault btnPobocky = new ToolsButtonDefault();
  private TngComboBox jHotkeysSada = new TngComboBox();

  private TngPrmTree params;
  /**
   * Connection from setData, used by the branch picker and the hotkey set; this class only holds
   * it and never opens or closes it.
   */
  private TngConnection connection;

  /* *** constructor *** */

  public PanelConfigPredajna() {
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
    jLabelKasaKod.setText(Nat.x("Kód pokladnice"));
    jLabelPredajnaKod.setText(Nat.x("Kód pobočky"));
    jLabelSklad.setText(Nat.x("Hlavný sklad"));
    jLabelHotkeysSada.setText(Nat.x("Rýchle klávesy"));

    this.add(jLabelKasaKod, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));

    this.add(jKasaKod, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

    this.add(jLabelPredajnaKod, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));

    this.add(jPredajnaKod, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));

    // The picker button sits in column 2 beside the branch code field, with a 5-pixel gap on its
    // left.
    this.add(btnPobocky, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 1, 0), 0, 0));

    this.add(jLabelSklad, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

    // The warehouse field keeps its preferred width (weight 0, no fill), unlike the two code
    // fields above it.
    this.add(jSklad, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    this.add(jLabelHotkeysSada, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

    this.add(jHotkeysSada, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    btnPobocky.setText(Nat.x("Vybrať"));
    btnPobocky.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        btnPobocky_actionPerformed();
      }
    });

    jKasaKod.setColumns(7);
    jPredajnaKod.setColumns(7);
    jSklad.setColumns(4);

    btnPobocky.setHightByComponent(jPredajnaKod);
  }

  /* *** events *** */

  private void btnPobocky_actionPerformed() {
    jPredajnaKod.requestFocus();
    PanelPredajnaSelect p = new PanelPredajnaSelect(true, false);
    // The picker gets the connection from setData; if runModal returns false the branch field
    // keeps its old text, otherwise it receives the chosen code.
    p.setData(connection);
    if (!WindowDialog.runModal(p, 96)) return;
    jPredajnaKod.setText(p.getKod());
  }

  public void setData(TngPrmTree params, TngConnection connection) {
    this.params = params;
    this.connection = connection;

    // The defaults "PCKASA", "0" and "SKL" are the same ones apply uses, so an empty tree shows
    // what would take effect.
    jKasaKod.setText(params.getString("KasaKod", "PCKASA"));
    jPredajnaKod.setText(params.getString("PredajnaKod", "0"));
    jSklad.setText(params.getString("HlavnySklad", "SKL"));
    String hotkeysSada = params.getString("HotkeysSada");
    // HotkeysSada.setSada receives the combo, the stored name (possibly absent) and the
    // connection, and sets up the selection from them.
    HotkeysSada.setSada(jHotkeysSada, hotkeysSada, connection);
  }

  @Override
  public void doValidate(TngValidationError errors) {
    if (jKasaKod.isEmpty()) errors.addError(jKasaKod, Nat.x("Zadajte kód pokladnice"));
    if (jPredajnaKod.isEmpty()) errors.addError(jPredajnaKod, Nat.x("Zadajte kód pobočky"));
    if (jSklad.isEmpty()) errors.addError(jSklad, Nat.x("Zadajte hlavný sklad"));
    // The combo is checked through its text, so an empty selection fails just like an empty text
    // field.
    if (jHotkeysSada.getText().isEmpty()) errors.addError(jHotkeysSada, Nat.x("Zvoľte rýchle klávesy"));
  }

  @Override
  public boolean doSave() throws Exception {
    // Clearing first leaves exactly these four keys in the tree.
    params.clear();
    params.setString("KasaKod", jKasaKod.getText());
    params.setString("PredajnaKod", jPredajnaKod.getText());
    params.setString("HlavnySklad", jSklad.getText());
    // The stored value comes from HotkeysSada.getSelectedSada, not from the combo text that
    // validation checks.
    params.setString("HotkeysSada", HotkeysSada.getSelectedSada(jHotkeysSada));

    return true;
  }

  /**
   * Copies into the shared KasaShare.config; missing codes fall back to their defaults, and an
   * empty hotkey set becomes null through emptyToNull.
   */
  public static void apply(TngPrmTree params) {
    KasaShare.config.kasaKod = params.getString("KasaKod", "PCKASA");
    KasaShare.config.predajnaKod = params.getString("PredajnaKod", "0");
    KasaShare.config.sklad = params.getString("HlavnySklad", "SKL");
    KasaShare.config.hotkeysSada = TngUtilities.emptyToNull(params.getString("HotkeysSada"));
  }

  /* *** methods *** */

  public static String loadKasaKodDirect() {
    // Reads the code without a parameter tree; loadKasaFromTncfg gives null after a failure, and
    // the result becomes "PCKASA" whenever TngUtilities.isEmpty reports it empty.
    String kasaKod = loadKasaFromTncfg();
    if (TngUtilities.isEmpty(kasaKod)) {
      kasaKod = "PCKASA";
    }
    return kasaKod;
  }

  private static String loadKasaFromTncfg() {
    try {
      // Path of the register code in the stored settings, read through KasaShare.connectionLocal
      // rather than any connection passed to setData.
      String key = "Kasa/Predajna/KasaKod";
      return TngPrmSql.load(KasaShare.connectionLocal, key) ;
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
      return null;
    }
  }
}
