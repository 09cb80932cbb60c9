/*
 * Edits the settings for the attached devices and also reopens those devices from the saved
 * settings. The devices are barcode and card scanners, printers, a scale, a customer display, a
 * fiscal module, a payment terminal and an RFID reader. setData copies integer indexes and port
 * strings from a TngPrmTree into the controls, and doSave writes them back under the same keys,
 * saves them and runs openDevices on a worker. openDevices closes the shared devices in KasaShare
 * and reopens each one from these keys plus a per-device sub-tree named by the PARAMS_ constants.
 * The "Nastaviť" buttons edit those same sub-trees in modal dialogs. Each stored value is a combo
 * index, so the order of every model array must match the typ branches in both the open and the
 * button methods.
 */
package panels.config;

import devices.Display;
import devices.DisplayDsp800;
import devices.DisplayEd2500;
import devices.DisplayFl2024;
import devices.DisplayGvpos;
import devices.Fiskal;
import devices.FiskalCzech;
import devices.FiskalEasypos;
import devices.FiskalEfox;
import devices.FiskalEtrzby;
import devices.FiskalTraining;
import devices.FiskalUpos;
import devices.Readers;
import devices.RfidXr480;
import devices.TerminalAxa;
import devices.TerminalCsob;
import devices.TerminalPrintec;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

import kasa.FiskalUtilities;
import kasa.Kasa;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.PayTerminalUtilities;
import kasa.WindowDialog;
import kasa.WindowWorker;

import library.Nat;
import library.ReportFile;
import library.TngPorts;
import library.TngPrmTree;

import panels.TngPanel;
import panels.buttons.ToolsButtonDefault;

import swing.TngProgressable;
import swing.TngSwing;
import swing.TngWaitCursor;
import swing.component.TngComboBox;
import swing.component.TngLabel;
import swing.component.TngTextFieldInteger;

/**
 * The panel itself holds only the editing state. The static apply and applyWithWorker methods can
 * open devices from any TngPrmTree without building a panel.
 */
public class PanelConfigDevices extends TngPanel {

// Ziskatelne parametre ukladame do podadresare:
public static final String PARAMS_DISPLEJ_ED2500 = "Displej/Ed2500";
/**
 * Each path is passed to KasaShare.getSubParams twice: by a static open method when the device
 * starts, and by the matching button handler when its dialog edits the sub-tree. Both therefore
 * read and write one branch.
 */
public static final String PARAMS_DISPLEJ_GVPOS = "Displej/Gvpos";
public static final String PARAMS_DISPLEJ_FL2024 = "Displej/Fl2024";
public static final String PARAMS_DISPLEJ_DSP800 = "Displej/Dsp800";
public static final String PARAMS_VAHA_CASED = "Vaha/CASED";
public static final String PARAMS_KITCHEN_PRINTER = "KitchenPrinter/Text";
public static final String PARAMS_RFID_MOTOROLA = "Rfid/Motorola";
public static final String PARAMS_RFID_TSS = "Rfid/Tss";
public static final String PARAMS_FISKAL_TRENING = "Fiskal/Trening";
public static final String PARAMS_FISKAL_EASYPOS = "Fiskal/Easypos";
public static final String PARAMS_FISKAL_EFOX = "Fiskal/Efox";
public static final String PARAMS_FISKAL_UPOS = "Fiskal/Upos";
public static final String PARAMS_FISKAL_CZECH = "Fiskal/Czech";
public static final String PARAMS_FISKAL_ETRZBY = "Fiskal/Etrzby";
public static final String PARAMS_TERMINAL_AXA = "Terminal/Axa";
public static final String PARAMS_TERMINAL_PRINTEC = "Terminal/Printec";
public static final String PARAMS_TERMINAL_CSOB = "Terminal/Csob";

/**
 * gridBagLayout1 lays out the whole panel. gridBagLayout2 and gridBagLayout3 lay out the two card
 * reader sub-panels.
 */
private GridBagLayout gridBagLayout1 = new GridBagLayout();
private GridBagLayout gridBagLayout2 = new GridBagLayout();
private GridBagLayout gridBagLayout3 = new GridBagLayout();

/**
 * Each sub-panel puts a reader model combo and its port combo into one cell of the main grid, so
 * both share the row of their label.
 */
private JPanel panelCardReader1 = new JPanel();
private JPanel panelCardReader2 = new JPanel();

private TngLabel jLabelBarcode1 = new TngLabel();
private TngLabel jLabelBarcode2 = new TngLabel();
private TngLabel jLabelCardReader1 = new TngLabel();
private TngLabel jLabelCardReader2 = new TngLabel();
private TngLabel jLabelRfidReader = new TngLabel();
private TngLabel jLabelZakaznickyDisplej = new TngLabel();
private TngLabel jLabelMouseCursor = new TngLabel();
private TngLabel jLabelVaha = new TngLabel();
private TngLabel jLabelCardBits = new TngLabel();
private TngLabel jLabelTouchPanel = new TngLabel();
private TngLabel jLabelDisplayNazovPlu = new TngLabel();
private TngLabel jLabelFiskal = new TngLabel();
private TngLabel jLabelTerminal = new TngLabel();
private TngLabel jLabelKitchenPrinter = new TngLabel();
private TngLabel jLabelDocPrinter = new TngLabel();

private ToolsButtonDefault btnFiskal = new ToolsButtonDefault();
private ToolsButtonDefault btnTerminal = new ToolsButtonDefault();
private ToolsButtonDefault btnDisplej = new ToolsButtonDefault();
private ToolsButtonDefault btnVaha = new ToolsButtonDefault();
private ToolsButtonDefault btnKitchenPrinter = new ToolsButtonDefault();
private ToolsButtonDefault btnRfidReader = new ToolsButtonDefault();

/**
 * The accepted range is set to 0..40 in jbInit. openReaders passes the stored value to
 * Readers.setCardBits.
 */
private TngTextFieldInteger jCardBits = new TngTextFieldInteger();

/**
 * The model combos store their selected index, while the barcode, port and printer combos are read
 * and written as text through getText and setText.
 */
private TngComboBox jBarcode1 = new TngComboBox();
private TngComboBox jBarcode2 = new TngComboBox();
private TngComboBox jCardReader1 = new TngComboBox();
private TngComboBox jCardReader1Com = new TngComboBox();
private TngComboBox jCardReader2 = new TngComboBox();
private TngComboBox jCardReader2Com = new TngComboBox();
private TngComboBox jRfidReader = new TngComboBox();
private TngComboBox jTouchPanel = new TngComboBox();
private TngComboBox jMouseCursor = new TngComboBox();
private TngComboBox jFiskal = new TngComboBox();
private TngComboBox jTerminal = new TngComboBox();
private TngComboBox jZakaznickyDisplej = new TngComboBox();
private TngComboBox jVaha = new TngComboBox();
private TngComboBox jDisplayNazovPlu = new TngComboBox();
private TngComboBox jKitchenPrinter = new TngComboBox();
private TngComboBox jDocPrinter = new TngComboBox();

/**
 * Set only by setData, and cleared and refilled by doSave, so setData must run before doSave.
 */
private TngPrmTree params;

/**
 * Any failure while building is shown with exceptionShow instead of being thrown, so the caller
 * always gets a panel, which may then be only partly built.
 */
public PanelConfigDevices()
{
try {
    jbInit();
    }
catch(Exception e) {
    TngSwing.exceptionShow(e);
    }
}

/**
 * Builds a three-column grid: right-aligned labels in column 0, fields in column 1, and "Nastaviť"
 * buttons in column 2. The grid has one row per device setting, from gridy 1 to 15.
 */
private void jbInit() throws Exception
{
setTitle(Nat.x("Konfigurácia zariadení"));
this.setLayout(gridBagLayout1);
panelCardReader1.setLayout(gridBagLayout2);
panelCardReader1.setOpaque(false);
panelCardReader2.setLayout(gridBagLayout3);
panelCardReader2.setOpaque(false);

// Labels
jLabelBarcode1.setText(Nat.x("1. skener čiarového kódu"));
jLabelBarcode2.setText(Nat.x("2. skener čiarového kódu"));
jLabelCardReader1.setText(Nat.x("1. skener čipových kariet"));
jLabelCardReader2.setText(Nat.x("2. skener čipových kariet"));
jLabelCardBits.setText(Nat.x("Platné bity karty"));
jLabelZakaznickyDisplej.setText(Nat.x("Zákaznícky displej"));
jLabelMouseCursor.setText(Nat.x("Kurzor myši"));
jLabelVaha.setText(Nat.x("Váha"));
jLabelTouchPanel.setText(Nat.x("Dotykový displej"));
jLabelDisplayNazovPlu.setText(Nat.x("Názov tovaru"));
jLabelFiskal.setText(Nat.x("Fiškálny modul"));
jLabelTerminal.setText(Nat.x("Platobný terminál"));
jLabelKitchenPrinter.setText(Nat.x("Kuchynská tlačiareň"));
jLabelDocPrinter.setText(Nat.x("Tlačiareň"));
jLabelRfidReader.setText(Nat.x("RFID skener"));

// The row order is barcode 1, barcode 2, card reader 1, card reader 2, card bits, printer, kitchen
// printer, scale, display, display name, touch panel, mouse cursor, fiscal module, terminal and
// RFID. The last row drops the bottom inset of 1.
this.add(jLabelBarcode1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
this.add(jLabelBarcode2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 1, 5), 0, 0));
this.add(jLabelCardReader1, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
this.add(jLabelCardReader2, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
this.add(jLabelCardBits, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
this.add(jLabelDocPrinter, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
this.add(jLabelKitchenPrinter, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
this.add(jLabelVaha, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
this.add(jLabelZakaznickyDisplej, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
this.add(jLabelDisplayNazovPlu, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
this.add(jLabelTouchPanel, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
this.add(jLabelMouseCursor, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
this.add(jLabelFiskal, new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
this.add(jLabelTerminal, new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
this.add(jLabelRfidReader, new GridBagConstraints(0, 15, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

// Fields
this.add(jBarcode1, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
this.add(jBarcode2, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
// Rows without a button span columns 1 and 2 (gridwidth 2). Rows with a button use width 1 and
// leave column 2 free. A weightx of 1.0 lets the fields take all extra width.
this.add(panelCardReader1, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0
    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
this.add(panelCardReader2, new GridBagConstraints(1, 4, 2, 1, 1.0, 0.0
    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
// Fill NONE keeps the card bits field at its preferred two-column width instead of stretching it
// across the grid.
this.add(jCardBits, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
this.add(jDocPrinter, new GridBagConstraints(1, 6, 2, 1, 1.0, 0.0
    ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
this.add(jKitchenPrinter, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0
    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
this.add(jVaha, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0
    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
this.add(jZakaznickyDisplej, new GridBagConstraints(1, 9, 1, 1, 1.0, 0.0
    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
this.add(jDisplayNazovPlu, new GridBagConstraints(1, 10, 1, 1, 1.0, 0.0
    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
this.add(jTouchPanel, new GridBagConstraints(1, 11, 1, 1, 1.0, 0.0
    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
this.add(jMouseCursor, new GridBagConstraints(1, 12, 1, 1, 1.0, 0.0
    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
this.add(jFiskal, new GridBagConstraints(1, 13, 1, 1, 1.0, 0.0
    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
this.add(jTerminal, new GridBagConstraints(1, 14, 1, 1, 1.0, 0.0
    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
this.add(jRfidReader, new GridBagConstraints(1, 15, 1, 1, 1.0, 0.0
    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

// Button
this.add(btnKitchenPrinter, new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 1, 0), 0, 0));
// Buttons have weightx 0, so column 2 is only as wide as its widest button, and fill HORIZONTAL
// makes all the buttons that wide.
this.add(btnVaha, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 1, 0), 0, 0));
this.add(btnDisplej, new GridBagConstraints(2, 9, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 1, 0), 0, 0));
this.add(btnFiskal, new GridBagConstraints(2, 13, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 1, 0), 0, 0));
this.add(btnTerminal, new GridBagConstraints(2, 14, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 1, 0), 0, 0));
this.add(btnRfidReader, new GridBagConstraints(2, 15, 1, 1, 0.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

// CardReader1
panelCardReader1.add(jCardReader1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
// The port combo takes the rest of the sub-panel width, 6 pixels to the right of the fixed-width
// model combo.
panelCardReader1.add(jCardReader1Com, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 6, 0, 0), 0, 0));
// Both readers share one handler, which tells them apart by the event source.
jCardReader1.addItemListener(new ItemListener() {
    public void itemStateChanged(ItemEvent e) {
        cardReader_itemStateChanged(e);
        }
    });
// CardReader2
panelCardReader2.add(jCardReader2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
panelCardReader2.add(jCardReader2Com, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
    ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 6, 0, 0), 0, 0));
jCardReader2.addItemListener(new ItemListener() {
    public void itemStateChanged(ItemEvent e) {
        cardReader_itemStateChanged(e);
        }
    });

// These listeners keep dependent controls enabled or disabled as selections change. They are
// registered before the models are set, so they also react to the selections that setData makes
// later.
jTouchPanel.addItemListener(new java.awt.event.ItemListener()
    {public void itemStateChanged(ItemEvent e) {touchPanel_itemStateChanged(e);}});

// btnFiskal gets no enabling listener. The fiscal list has no "none" entry because index 0 is the
// training module, so a dialog always exists for it.
btnFiskal.setText(Nat.x("Nastaviť"));
btnFiskal.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) { btnFiskal_actionPerformed();
    }});
jTerminal.addItemListener(new java.awt.event.ItemListener()
    {public void itemStateChanged(ItemEvent e) { terminal_itemStateChanged(e);}});
btnTerminal.addActionListener(new java.awt.event.ActionListener()
    {public void actionPerformed(ActionEvent e)   {btnTerminal_actionPerformed();  }});
btnTerminal.setText(Nat.x("Nastaviť"));
jZakaznickyDisplej.addItemListener(new java.awt.event.ItemListener()
    {public void itemStateChanged(ItemEvent e)    {zakaznickyDisplej_itemStateChanged(e);}});
btnDisplej.setText(Nat.x("Nastaviť"));
btnDisplej.addActionListener(new java.awt.event.ActionListener()
    {public void actionPerformed(ActionEvent e)   {btnDisplej_actionPerformed();   }});
jVaha.addItemListener(new java.awt.event.ItemListener()
    {public void itemStateChanged(ItemEvent e) {vaha_itemStateChanged(e);  }}); btnVaha.setText(Nat.x("Nastaviť"));
btnVaha.addActionListener(new java.awt.event.ActionListener()
    {public void actionPerformed(ActionEvent e)   {btnVaha_actionPerformed();   }});
btnKitchenPrinter.setText(Nat.x("Nastaviť"));
btnKitchenPrinter.addActionListener(new java.awt.event.ActionListener()
    {public void actionPerformed(ActionEvent e)   {btnKitchenPrinter_actionPerformed();  }});
jKitchenPrinter.addItemListener(new java.awt.event.ItemListener()
    {public void itemStateChanged(ItemEvent e) {kitchenPrinter_itemStateChanged(e);}});
btnRfidReader.setText(Nat.x("Nastaviť"));
btnRfidReader.addActionListener(new java.awt.event.ActionListener()
    {public void actionPerformed(ActionEvent e)   {btnRfidReader_actionPerformed();   }});
jRfidReader.addItemListener(new java.awt.event.ItemListener()
    {public void itemStateChanged(ItemEvent e)    {rfidReader_itemStateChanged(e);}});

//Zarovnam vysky buttonov s poliami
btnFiskal.setHightByComponent(jFiskal);
btnTerminal.setHightByComponent(jTerminal);
btnDisplej.setHightByComponent(jZakaznickyDisplej);
btnVaha.setHightByComponent(jVaha);
btnKitchenPrinter.setHightByComponent(jKitchenPrinter);

// Nastavim datove modely comboboxov
jKitchenPrinter.setModel(new DefaultComboBoxModel<String>(new String[]{Nat.x("Áno"), Nat.x("Nie")}));
// doSave stores an empty printer name when the selection is index 0 or -1, where -1 means no list
// entry matches.
jDocPrinter.setModel(new DefaultComboBoxModel<String>(ReportFile.getPrinters()));
jTouchPanel.setModel(new DefaultComboBoxModel<String>(new String[]{Nat.x("Áno"), Nat.x("Nie")}));
// Index 0 shows the cursor. openDevices hides it only when this is 1 and the touch panel is
// enabled.
jMouseCursor.setModel(new DefaultComboBoxModel<String>(new String[]{Nat.x("Zobraziť"), Nat.x("Skryť")}));
jCardReader1.setModel(new DefaultComboBoxModel<String>(CARD_READER_MODELS));
jCardReader2.setModel(new DefaultComboBoxModel<String>(CARD_READER_MODELS));
// The index order (0 none, 1 ED-2500, 2 GVPOS, 3 FL-2024MW, 4 DSP-800) must match the typ checks
// in openDisplay and btnDisplej_actionPerformed.
jZakaznickyDisplej.setModel(new DefaultComboBoxModel<String>(new String[]{
    Nat.x("žiaden"), "ED-2500", "GVPOS", "FL-2024MW", "DSP-800"}));
jVaha.setModel(new DefaultComboBoxModel<String>(new String[]{Nat.x("žiadna"), "CAS-ED"}));
jDisplayNazovPlu.setModel(new DefaultComboBoxModel<String>(new String[]{
    Nat.x("Skrátený"), Nat.x("Dlhý")}));
// Index 0 is training and 1 to 5 follow this list. openFiskal and btnFiskal_actionPerformed use
// training for any index outside 1..5, -1 included.
jFiskal.setModel(new DefaultComboBoxModel<String>(new String[]{
    FiskalTraining.NAME, FiskalEasypos.NAME, FiskalEfox.NAME, FiskalUpos.NAME, FiskalCzech.NAME, FiskalEtrzby.NAME}));
// Index 0 opens no terminal. Indexes 1 to 3 match the Axa, Printec and Csob branches in
// openTerminal and btnTerminal_actionPerformed.
jTerminal.setModel(new DefaultComboBoxModel<String>(new String[]{
    Nat.x("žiaden"), TerminalAxa.NAME, TerminalPrintec.NAME, TerminalCsob.NAME}));
// Index 1 opens an RfidXr480 by host name. Index 2 opens a "TSS" reader through Readers on a COM
// port.
jRfidReader.setModel(new DefaultComboBoxModel<String>(new String[]{
    Nat.x("žiaden"), "Motorola RX480", "TSS"}));

// 	Barcode ports
TngPorts.refreshSerialPorts();
// The serial ports are refreshed first, so both barcode lists and the later card reader port
// lookups start from the current set of ports.
jBarcode1.setModel(new DefaultComboBoxModel<String>(TngPorts.getSerialPorts("9600,N,8,1"))); // iba tie sved na skenere
jBarcode2.setModel(new DefaultComboBoxModel<String>(TngPorts.getSerialPorts("9600,N,8,1"))); // iba tie sved na skenere

// Two columns give room for two digits, which covers the maximum of 40.
jCardBits.setMinValue(0);
jCardBits.setMaxValue(40);
jCardBits.setColumns(2);
// A text field's minimum width is only its caret, and GridBagLayout falls back to it when short of room.
jCardBits.setMinimumSize(jCardBits.getPreferredSize());

setOptimalSize();

// Umoznim rucny typ mena portu
jBarcode1.setEditable(true);
// The port combos are made editable after their models are set. setText and getText can then carry
// port names that are not in the list.
jBarcode2.setEditable(true);
jCardReader1Com.setEditable(true);
jCardReader2Com.setEditable(true);
}



/**
 * Loads stored values into the controls and keeps the tree for doSave. Every integer key falls
 * back to 0 except KuchynskaTlaciaren, which falls back to 1.
 */
public void setData(TngPrmTree params) {
this.params = params;
// The combo is reset to -1 first so that the next setSelectedIndex is a real change and fires a
// SELECTED event even when the stored index equals the current one. The enable listeners then
// always recompute their buttons.
jCardReader1.setSelectedIndex(-1);
jCardReader2.setSelectedIndex(-1);
jZakaznickyDisplej.setSelectedIndex(-1);
jVaha.setSelectedIndex(-1);
jKitchenPrinter.setSelectedIndex(-1);
jTerminal.setSelectedIndex(-1);
jRfidReader.setSelectedIndex(-1);

// Port and printer values go through setText, so names not in the current list are kept as typed.
jBarcode1.setText(params.getString("Barcode1Port"));
jBarcode2.setText(params.getString("Barcode2Port"));
// The reader model must be selected before its port is set, because the selection listener
// replaces the port model and clears the port to "". Swapping these two lines would lose the
// stored port.
jCardReader1.setSelectedIndex(params.getInt("CardReader", 0));
jCardReader1Com.setText(params.getString("CardReaderPort"));
jCardReader2.setSelectedIndex(params.getInt("CardReader2", 0));
jCardReader2Com.setText(params.getString("CardReader2Port"));
// When the key is missing, 0 is used, which is the lower bound of the field.
jCardBits.setInteger(params.getInt("CardBits", 0));
jTouchPanel.setSelectedIndex(params.getInt("DotykovyDisplej", 0));
jMouseCursor.setSelectedIndex(params.getInt("KurzorMysi", 0));
jZakaznickyDisplej.setSelectedIndex(params.getInt("ZakaznickyDisplej", 0));
jDisplayNazovPlu.setSelectedIndex(params.getInt("ZakaznickyDisplejNazovPlu", 0));
jVaha.setSelectedIndex(params.getInt("Vaha", 0));
jFiskal.setSelectedIndex(params.getInt("FiskalnyModul", 0));
jTerminal.setSelectedIndex(params.getInt("PlatobnyTerminal", 0));
jDocPrinter.setText(params.getString("Tlaciaren"));
jKitchenPrinter.setSelectedIndex(params.getInt("KuchynskaTlaciaren", 1));
jRfidReader.setSelectedIndex(params.getInt("RfidReader", 0));
}


/**
 * Moje zavyslosti na vedlajsich nastaveniach, zneplatnujem tlacidlo cancel
 * aby nemohol pouzit neplatnu konfiguraciu.
 */
private void subconfigChanged()
{
// getTopLevelAncestor is null or another window while the panel is not inside a WindowDialog, and
// in that case nothing is disabled. Nothing in this class enables Cancel again.
if(!(this.getTopLevelAncestor() instanceof WindowDialog)) return;
WindowDialog dlg = (WindowDialog)this.getTopLevelAncestor();
dlg.jCancel.setEnabled(false);
}

//-----------------------------------------------------------------------------
public boolean doSave() throws Exception
{
// Pri ulozeni musim poznat servisne heslo !!!
if(!KasaUtilities.verifyServicePassword()) return false;

// Runs only after the service password check passes; otherwise it returns false and leaves params
// untouched. Clearing first means that after a save the tree holds only the keys written below.
params.clear();
 // Ulozim nastavenia zariadeni do beznych parametrov
params.setString("Barcode1Port", jBarcode1.getText());
params.setString("Barcode2Port", jBarcode2.getText());
params.setInt("CardReader", jCardReader1.getSelectedIndex());
params.setString("CardReaderPort", jCardReader1Com.getText());
params.setInt("CardReader2", jCardReader2.getSelectedIndex());
params.setString("CardReader2Port", jCardReader2Com.getText());
params.setInt("CardBits", jCardBits.getInteger());
params.setInt("DotykovyDisplej", jTouchPanel.getSelectedIndex());
params.setInt("KurzorMysi", jMouseCursor.getSelectedIndex());
params.setInt("ZakaznickyDisplej", jZakaznickyDisplej.getSelectedIndex());
params.setInt("ZakaznickyDisplejNazovPlu", jDisplayNazovPlu.getSelectedIndex());
params.setInt("Vaha", jVaha.getSelectedIndex());
params.setInt("FiskalnyModul", jFiskal.getSelectedIndex());
params.setInt("PlatobnyTerminal", jTerminal.getSelectedIndex());

// Example: selecting index 0 stores "" and selecting index 3 stores the name of the third printer,
// so openDevices puts an empty string into config.docPrinter for the first case.
boolean useDefPrinter =  jDocPrinter.getSelectedIndex() < 1;
params.setString("Tlaciaren", useDefPrinter ? "" : jDocPrinter.getText());
params.setInt("KuchynskaTlaciaren", jKitchenPrinter.getSelectedIndex());
params.setInt("RfidReader", jRfidReader.getSelectedIndex());

// The settings are saved before any device is opened, so they persist even if opening fails.
// applyWithWorker reports its own errors, so doSave still returns true.
KasaShare.saveParams(params);
applyWithWorker(params);      // Aplikujem nastavenia

Kasa.getInstance().configChanged(false);
return true;
}

//-----------------------------------------------------------------------------
// Spusti otvorenie zariadeni vo vlakne.
//-----------------------------------------------------------------------------
public static void applyWithWorker(TngPrmTree params)
{
// Runs openDevices through WindowWorker.execute, which supplies the progress object. Anything
// thrown by execute itself is shown, not rethrown.
try {
    WindowWorker.execute(Nat.x("Zmena konfigurácie"), (progress) -> {
        openDevices(params, progress);
        });
    }
catch(Throwable e) {
    TngSwing.exceptionShow(e);
    }
}
//-----------------------------------------------------------------------------
public static void apply(TngPrmTree params, TngProgressable progress)
{
// Same work as applyWithWorker but on the caller's thread, with the caller's progress object.
try {
    openDevices(params, progress);
    }
catch(Throwable e) {
    TngSwing.exceptionShow(e);
    }
}
//-----------------------------------------------------------------------------
// Otvorim vsetky zariadenia.
//-----------------------------------------------------------------------------
private static void openDevices(TngPrmTree params, TngProgressable progress)
{
// Publishes the general flags to KasaShare.config, closes every device, and then opens each kind
// of device from params in a fixed order.
progress.setStatus(Nat.x("Inicializácia zariadení"));
Kasa.setMemoryStatus(-1      );

// Nastavim dotykovy displej alebo mys
boolean touchPanel = params.getInt("DotykovyDisplej", 0)==0;
KasaShare.config.touchPanel = touchPanel;
KasaShare.config.displayNazovPlu = params.getInt("ZakaznickyDisplejNazovPlu", 0)==0;
boolean mouseCursor = params.getInt("KurzorMysi", 0)==0;
KasaShare.config.docPrinter = params.getString("Tlaciaren");

// With the example above, touchPanel && !mouseCursor is true and hidden mode is on. Any other pair
// of values turns it off.
TngWaitCursor.setHiddenMode(touchPanel && !mouseCursor);

// Zatvorim vsetky zariadenia
KasaShare.closeDevices();

// Readers must come before the RFID reader, because a TSS RFID reader is added through
// readers.openNext after the barcode and card reader slots. Each open method from openRfidReader
// onward catches and shows its own errors, so one failed device does not stop the ones after it.
openReaders(params);
openRfidReader(params);
openDisplay(params);
openFiskal(params);
openTerminal(params);
openWeightReader(params);
openKitchenPrinter(params);
}
//-----------------------------------------------------------------------------
private static void openReaders(TngPrmTree params)
{
Readers readers = KasaShare.readers;

// Card bits are set before any reader is opened. openNext is called four times: two "EAN" barcode
// ports, then the two card readers. A card reader whose index is 0 or out of range gets a null
// type from getCardReaderType.
readers.setCardBits(params.getInt("CardBits", 0));
readers.openNext("EAN", params.getString("Barcode1Port"));
readers.openNext("EAN", params.getString("Barcode2Port"));
readers.openNext(getCardReaderType(params.getInt("CardReader", 0)), params.getString("CardReaderPort"));
readers.openNext(getCardReaderType(params.getInt("CardReader2", 0)), params.getString("CardReader2Port"));
}
//-----------------------------------------------------------------------------
private static void openDisplay(TngPrmTree params)
{
try {
    // A typ of 0, or any value outside 1..4, leaves KasaShare.display2 as it is. Any failure is
    // wrapped in an exception with a display-specific message and shown, not thrown.
    int typ = params.getInt("ZakaznickyDisplej", 0);

    if(typ == 1) KasaShare.display2 = openDisplayEd2500();
    else if(typ == 2) KasaShare.display2 = openDisplayGvpos();
    else if(typ == 3) KasaShare.display2 = openDisplayFl2024();
    else if(typ == 4) KasaShare.display2 = openDisplayDsp800();
    }
catch(Throwable e) {
    Throwable e1 = new Exception(Nat.x("Chyba pri inicializácii zákazníckeho displeja"), e);
    TngSwing.exceptionShow(e1);
    }
}
//-----------------------------------------------------------------------------
private static Display openDisplayEd2500() throws Exception
{
// Creates the driver, configures it from its sub-tree and opens it. If any step throws, the driver
// is closed before the error is rethrown, so a half-opened port is released and openDisplay
// reports the error. A nonzero PriUkonceni becomes the true flag of setConfig.
DisplayEd2500 ed2500 = new DisplayEd2500();
try {
    TngPrmTree par = KasaShare.getSubParams(PARAMS_DISPLEJ_ED2500);
    ed2500.setComPort(par.getString("ComPort"));
    ed2500.setConfig(par.getString("Riadok1"), par.getString("Riadok2"), par.getInt("PriUkonceni", 0)!=0 );
    ed2500.open();
    return ed2500;
    }
catch(Throwable e) {
    ed2500.close();
    throw e;
    }
}
//-----------------------------------------------------------------------------
private static Display openDisplayGvpos() throws Exception
{
// Same close-and-rethrow pattern as the ED-2500 display, but only the COM port is configured.
DisplayGvpos gvpos = new DisplayGvpos();
try {
    TngPrmTree par = KasaShare.getSubParams(PARAMS_DISPLEJ_GVPOS);
    gvpos.setComPort(par.getString("ComPort"));
    gvpos.open();
    return gvpos;
    }
catch(Throwable e) {
    gvpos.close();
    throw e;
    }
}
//-----------------------------------------------------------------------------
private static Display openDisplayFl2024() throws Exception
{
// Same pattern and the same Riadok1, Riadok2 and PriUkonceni keys as the ED-2500 display, read
// from the FL-2024 sub-tree.
DisplayFl2024 fl = new DisplayFl2024();
try {
    TngPrmTree par = KasaShare.getSubParams(PARAMS_DISPLEJ_FL2024);
    fl.setComPort( par.getString("ComPort") );
    fl.setConfig( par.getString("Riadok1"), par.getString("Riadok2"), par.getInt("PriUkonceni", 0)!=0 );
    fl.open();
    return fl;
    }
catch(Throwable e) {
    fl.close();
    throw e;
    }
}
//-----------------------------------------------------------------------------
private static Display openDisplayDsp800() throws Exception
{
// Same pattern and keys as the ED-2500 display, read from the DSP-800 sub-tree.
DisplayDsp800 gigatek = new DisplayDsp800();
try {
    TngPrmTree par = KasaShare.getSubParams(PARAMS_DISPLEJ_DSP800);
    gigatek.setComPort( par.getString("ComPort") );
    gigatek.setConfig( par.getString("Riadok1"), par.getString("Riadok2"), par.getInt("PriUkonceni", 0)!=0 );
    gigatek.open();
    return gigatek;
    }
catch(Throwable e) {
    gigatek.close();
    throw e;
    }
}
//-----------------------------------------------------------------------------
private static void openRfidReader(TngPrmTree params)
{
try {
    // Type 1 assigns KasaShare.rfid. Type 2 does not touch KasaShare.rfid and instead adds a "TSS"
    // reader to the shared Readers on the stored COM port. Any other value opens nothing.
    int typ = params.getInt("RfidReader", 0);

    if(typ == 1) KasaShare.rfid = openRfidMotorola();
    if(typ == 2) {
        TngPrmTree par = KasaShare.getSubParams(PARAMS_RFID_TSS);
        KasaShare.readers.openNext("TSS", par.getString("ComPort") );
        }
    }
catch(Throwable e) {
    Throwable e1 = new Exception(Nat.x("Chyba pri inicializácii RFID skenera"), e);
    TngSwing.exceptionShow(e1);
    }
}
//-----------------------------------------------------------------------------
private static RfidXr480 openRfidMotorola() throws Exception
{
// The host comes from the Motorola sub-tree. On failure the driver is closed and the error is
// rethrown to openRfidReader, which wraps and shows it.
RfidXr480 rx480 = new RfidXr480();
try {
    TngPrmTree par = KasaShare.getSubParams(PARAMS_RFID_MOTOROLA);
    rx480.setHost(par.getString("Host"));
    rx480.open();
    return rx480;
    }
catch(Throwable e) {
    rx480.close();
    throw e;
    }
}
//-----------------------------------------------------------------------------
private static void openFiskal(TngPrmTree params)
{
try {
    // Each branch stores the new fiscal object in KasaShare.fiskal before configuring it, so
    // tryOpenFiskal and initFiskal, which read KasaShare.fiskal, see the same object. Example: a
    // stored value of 7 matches no branch and gives a FiskalTraining. If initializeFiskal throws,
    // tryOpenFiskal is skipped.
    int typ = params.getInt("FiskalnyModul", 0);

    if(typ == 1) {
        FiskalEasypos fiskal = new FiskalEasypos();
        KasaShare.fiskal = fiskal;
        PanelConfigFiskalEasypos.initializeFiskal(fiskal, KasaShare.getSubParams(PARAMS_FISKAL_EASYPOS));
        }
    else if(typ == 2) {
        FiskalEfox fiskal = new FiskalEfox();
        KasaShare.fiskal = fiskal;
        PanelConfigFiskalEfox.initializeFiskal(fiskal, KasaShare.getSubParams(PARAMS_FISKAL_EFOX));
        }
    else if(typ == 3) {
        FiskalUpos fiskal = new FiskalUpos();
        KasaShare.fiskal = fiskal;
        PanelConfigFiskalUpos.initializeFiskal(fiskal, KasaShare.getSubParams(PARAMS_FISKAL_UPOS));
        }
    else if(typ == 4) {
        FiskalCzech fiskal = new FiskalCzech();
        KasaShare.fiskal = fiskal;
        PanelConfigFiskalCzech.initializeFiskal(fiskal, KasaShare.getSubParams(PARAMS_FISKAL_CZECH));
        }
    else if(typ == 5) {
        FiskalEtrzby fiskal = new FiskalEtrzby();
        KasaShare.fiskal = fiskal;
        PanelConfigFiskalEtrzby.initializeFiskal(fiskal, KasaShare.getSubParams(PARAMS_FISKAL_ETRZBY));
        }
    else {
        FiskalTraining fiskal = new FiskalTraining();
        KasaShare.fiskal = fiskal;
        PanelConfigFiskalTraining.initializeFiskal(fiskal, KasaShare.getSubParams(PARAMS_FISKAL_TRENING));
        }

    tryOpenFiskal(KasaShare.fiskal);
    }
catch(Throwable e) {
    Throwable e1 = new Exception(Nat.x("Chyba pri inicializácii fiškálneho modulu"), e);
    TngSwing.exceptionShow(e1);
    }
}
//-----------------------------------------------------------------------------
private static void tryOpenFiskal(Fiskal fiskal)
{
// Returns at once for null or for a module that is already open. Otherwise it keeps trying to open
// until the module is open, and then runs initFiskal, or until the user answers no, which leaves
// the module closed. A failed open is closed and shown before the user is asked. The isOpened
// check reads KasaShare.fiskal, which is the passed object when called from openFiskal.
if(fiskal == null || fiskal.isOpened()) return;
for(;;) {
    try {
        fiskal.open();
        }
    catch(Throwable e) {
        fiskal.close();
        TngSwing.exceptionShow(e);
        }
    if(KasaShare.fiskal.isOpened()) {
        initFiskal();
        return;
        }
    if(!TngSwing.msgAsk(
        Nat.x("Došlo k chybe pri otváraní fiškálneho modulu %1", KasaShare.fiskal.getName()) + ".\n" +
        Nat.x("Skontrolujte či je fiškálny modul zapnutý a či je správne pripojený") + ".\n" +
        Nat.x("Želáte si zopakovať otvorenie fiškálneho modulu?") )) return;
    }
}
//-----------------------------------------------------------------------------
private static void initFiskal()
{
Fiskal fiskal = KasaShare.fiskal;

// Both checks run between join and unjoin with the same "Initialize" tag. unjoin is called on both
// the normal and the error path so the pairing stays intact.
try {
    fiskal.join("Initialize");
    FiskalUtilities.getAndShowFreeMemoryInJoin(fiskal);
    FiskalUtilities.fiskalCheckInJoin(fiskal);
    fiskal.unjoin("Initialize");
    }
catch(Throwable e) {
    fiskal.unjoin("Initialize");
    TngSwing.exceptionShow(e);
    }
}
//-----------------------------------------------------------------------------
private static void openTerminal(TngPrmTree params)
{
try {
    // Types 1 to 3 create a terminal from their sub-tree. Any other type leaves KasaShare.terminal
    // as it is, and that value is still passed to PayTerminalUtilities.tryOpen.
    int typ = params.getInt("PlatobnyTerminal", 0);

    if(typ == 1)  KasaShare.terminal = PanelConfigTerminalAxa.createTerminal(KasaShare.getSubParams(PARAMS_TERMINAL_AXA));
    else if(typ == 2)  KasaShare.terminal = PanelConfigTerminalPrintec.createTerminal(KasaShare.getSubParams(PARAMS_TERMINAL_PRINTEC));
    else if(typ == 3)  KasaShare.terminal = PanelConfigTerminalCsob.createTerminal(KasaShare.getSubParams(PARAMS_TERMINAL_CSOB));

    PayTerminalUtilities.tryOpen(KasaShare.terminal);
    }
catch(Throwable e) {
    Throwable e1 = new Exception(Nat.x("Chyba pri inicializácii platobného terminálu"), e);
    TngSwing.exceptionShow(e1);
    }
}
//-----------------------------------------------------------------------------
private static void openWeightReader(TngPrmTree params)
{
// Only type 1 (CAS-ED) configures and opens the shared scaleCasEd. A RezimVazenia of exactly 1
// turns on setProcessShown.
int typ = params.getInt("Vaha", 0);

try {
    if(typ == 1) {
        TngPrmTree par = KasaShare.getSubParams(PARAMS_VAHA_CASED);
        KasaShare.scaleCasEd.setConfig(par.getString("ComPort"));
        KasaShare.scaleCasEd.setProcessShown(par.getInt("RezimVazenia", 0) == 1);
        KasaShare.scaleCasEd.open();
        }
    }
catch(Throwable e) {
    Throwable e1 = new Exception(Nat.x("Chyba pri inicializácii váhy"), e);
    TngSwing.exceptionShow(e1);
    }
}
//-----------------------------------------------------------------------------
private static void openKitchenPrinter(TngPrmTree params)
{
try {
    // The printer is opened only when the stored index is 0 ("Áno"). Because the default is 1, a
    // missing key leaves it unopened.
    boolean enabled = params.getInt("KuchynskaTlaciaren", 1)==0;
    if(enabled)
        KasaShare.kitchenPrinter = PanelConfigKitchenPrinter.openPrinter(
            KasaShare.getSubParams(PARAMS_KITCHEN_PRINTER));
    }
catch(Throwable e) {
    TngSwing.exceptionShow(e);
    }
}
//-----------------------------------------------------------------------------
private void btnTerminal_actionPerformed()
{
// Opens the dialog for the terminal selected now, on its own sub-tree. Index 0 opens nothing. Only
// a dialog that returns true from runModal disables Cancel.
int typ = jTerminal.getSelectedIndex();

if(typ == 1) {
    PanelConfigTerminalAxa p = new PanelConfigTerminalAxa();
    p.setData(KasaShare.getSubParams(PARAMS_TERMINAL_AXA));
    if(WindowDialog.runModal(p, 3)) subconfigChanged();
    }
if(typ == 2) {
    PanelConfigTerminalPrintec p = new PanelConfigTerminalPrintec();
    p.setData(KasaShare.getSubParams(PARAMS_TERMINAL_PRINTEC));
    if(WindowDialog.runModal(p, 3)) subconfigChanged();
    }
if(typ == 3) {
    PanelConfigTerminalCsob p = new PanelConfigTerminalCsob();
    p.setData(KasaShare.getSubParams(PARAMS_TERMINAL_CSOB));
    if(WindowDialog.runModal(p, 3)) subconfigChanged();
    }
}
//-----------------------------------------------------------------------------
private void terminal_itemStateChanged(ItemEvent e)
{
// A selection change fires a DESELECTED event for the old item and a SELECTED event for the new
// one. Only the SELECTED event is handled, so the state is computed once from the new index.
if(e.getStateChange() != ItemEvent.SELECTED) return;
boolean enabled = (jTerminal.getSelectedIndex() > 0);
btnTerminal.setEnabled(enabled);
}
//-----------------------------------------------------------------------------
private void btnFiskal_actionPerformed()
{
// The else branch covers index 0 and any other index outside 1..5, so training gets its dialog
// exactly as openFiskal opens it.
int typ = jFiskal.getSelectedIndex();

if(typ == 1) {
    PanelConfigFiskalEasypos p = new PanelConfigFiskalEasypos();
    p.setData(KasaShare.getSubParams(PARAMS_FISKAL_EASYPOS));
    if(WindowDialog.runModal(p, 3)) subconfigChanged();
    }
else if(typ == 2) {
    PanelConfigFiskalEfox p = new PanelConfigFiskalEfox();
    p.setData(KasaShare.getSubParams(PARAMS_FISKAL_EFOX));
    if(WindowDialog.runModal(p, 3)) subconfigChanged();
    }
else if(typ == 3) {
    PanelConfigFiskalUpos p = new PanelConfigFiskalUpos();
    p.setData(KasaShare.getSubParams(PARAMS_FISKAL_UPOS));
    if(WindowDialog.runModal(p, 3)) subconfigChanged();
    }
else if(typ == 4) {
    PanelConfigFiskalCzech p = new PanelConfigFiskalCzech();
    p.setData(KasaShare.getSubParams(PARAMS_FISKAL_CZECH));
    if(WindowDialog.runModal(p, 3)) subconfigChanged();
    }
else if(typ == 5) {
    PanelConfigFiskalEtrzby p = new PanelConfigFiskalEtrzby();
    p.setData(KasaShare.getSubParams(PARAMS_FISKAL_ETRZBY));
    if(WindowDialog.runModal(p, 3)) subconfigChanged();
    }
else {
    PanelConfigFiskalTraining p = new PanelConfigFiskalTraining();
    p.setData(KasaShare.getSubParams(PARAMS_FISKAL_TRENING));
    if(WindowDialog.runModal(p, 3)) subconfigChanged();
    }
}
//-----------------------------------------------------------------------------
private void btnDisplej_actionPerformed()
{
// Index 0 ("žiaden") matches no branch and shows nothing. The button is disabled in that case
// anyway.
int typ = jZakaznickyDisplej.getSelectedIndex();

if(typ == 1) {
    PanelConfigDisplayEd2500 p = new PanelConfigDisplayEd2500();
    p.setData( KasaShare.getSubParams(PARAMS_DISPLEJ_ED2500));
    if(WindowDialog.runModal(p, 3)) subconfigChanged();
    }
if(typ == 2) {
    PanelConfigDisplayGvpos p = new PanelConfigDisplayGvpos();
    p.setData( KasaShare.getSubParams(PARAMS_DISPLEJ_GVPOS));
    if(WindowDialog.runModal(p, 3)) subconfigChanged();
    }
if(typ == 3) {
    PanelConfigDisplayFl2024 p = new PanelConfigDisplayFl2024();
    p.setData( KasaShare.getSubParams(PARAMS_DISPLEJ_FL2024));
    if(WindowDialog.runModal(p, 3)) subconfigChanged();
    }
if(typ == 4) {
    PanelConfigDisplayDsp800 p = new PanelConfigDisplayDsp800();
    p.setData( KasaShare.getSubParams(PARAMS_DISPLEJ_DSP800));
    if(WindowDialog.runModal(p, 3)) subconfigChanged();
    }
}
//-----------------------------------------------------------------------------
private void zakaznickyDisplej_itemStateChanged(ItemEvent e)
{
// The display-name choice only takes effect together with a display, so it is enabled and disabled
// along with the display button.
if(e.getStateChange() != ItemEvent.SELECTED) return;
boolean enabled = (jZakaznickyDisplej.getSelectedIndex() > 0);
jDisplayNazovPlu.setEnabled(enabled);
btnDisplej.setEnabled(enabled);
}
//-----------------------------------------------------------------------------
private void kitchenPrinter_itemStateChanged(ItemEvent e)
{
if(e.getStateChange() != ItemEvent.SELECTED) return;
// The check is the reverse of the other rows: index 0 ("Áno") enables the button and 1 ("Nie")
// disables it.
boolean enabled = (jKitchenPrinter.getSelectedIndex() == 0);
btnKitchenPrinter.setEnabled(enabled);
}
//-----------------------------------------------------------------------------
private void btnKitchenPrinter_actionPerformed()
{
// Checks the index again, so clicking while "Nie" is selected does nothing.
if(jKitchenPrinter.getSelectedIndex() == 0) {
    PanelConfigKitchenPrinter p = new PanelConfigKitchenPrinter();
    p.setData(KasaShare.getSubParams(PARAMS_KITCHEN_PRINTER));
    if(WindowDialog.runModal(p, 3)) subconfigChanged();
    }
}
//-----------------------------------------------------------------------------
private void rfidReader_itemStateChanged(ItemEvent e)
{
if(e.getStateChange() != ItemEvent.SELECTED) return;
// Index 0 ("žiaden") disables the button, and any real reader enables it.
boolean enabled = (jRfidReader.getSelectedIndex() > 0);
btnRfidReader.setEnabled(enabled);
}
//-----------------------------------------------------------------------------
private void btnRfidReader_actionPerformed()
{
// Index 1 edits the Motorola sub-tree (host) and index 2 the TSS sub-tree (COM port), matching
// what openRfidReader reads.
int typ = jRfidReader.getSelectedIndex();

if(typ == 1) {
    PanelConfigRfidXr480 p = new PanelConfigRfidXr480();
    p.setData(KasaShare.getSubParams(PARAMS_RFID_MOTOROLA));
    if(WindowDialog.runModal(p, 3)) subconfigChanged();
    }
if(typ == 2) {
    PanelConfigRfidTss p = new PanelConfigRfidTss();
    p.setData(KasaShare.getSubParams(PARAMS_RFID_TSS));
    if(WindowDialog.runModal(p, 3)) subconfigChanged();
    }
}
//-----------------------------------------------------------------------------
private void touchPanel_itemStateChanged(ItemEvent e)
{
// The mouse cursor choice is used by openDevices only together with the touch panel, so it is
// enabled only while the touch panel is "Áno" (index 0).
if(e.getStateChange() != ItemEvent.SELECTED) return;
boolean enabled = (jTouchPanel.getSelectedIndex() == 0);
jMouseCursor.setEnabled(enabled);
}

//-----------------------------------------------------------------------------
private void btnVaha_actionPerformed()
{
// Only index 1 (CAS-ED) has a dialog, and it edits the same sub-tree that openWeightReader reads.
int typ = jVaha.getSelectedIndex();

if(typ == 1) {
    PanelConfigScaleCasEd p = new PanelConfigScaleCasEd();
    p.setData( KasaShare.getSubParams(PARAMS_VAHA_CASED));
    if(WindowDialog.runModal(p, 3)) subconfigChanged();
    }
}
//-----------------------------------------------------------------------------
private void vaha_itemStateChanged(ItemEvent e)
{
if(e.getStateChange() != ItemEvent.SELECTED) return;
// Index 0 ("žiadna") disables the button, and index 1 enables it.
boolean enabled = (jVaha.getSelectedIndex() > 0);
btnVaha.setEnabled(enabled);
}

//=============================================================================
// CARD-READER SERIAL
//=============================================================================
private static final String []  CARD_READER_MODELS = // Pri zmene modelov pozri Readers.java !!!
    new String[]{Nat.x("žiaden"), "AR", "GP", "KABA", "DUHA", "AHL", "DIP"};

/**
 * Maps a stored combo index to the reader type name passed to Readers. Example: 3 gives "KABA",
 * while 0 ("žiaden"), negative values and values of 7 or more give null.
 */
private static String getCardReaderType(int index) {
if(index >= 1 && index < CARD_READER_MODELS.length) return CARD_READER_MODELS[index];
return null;
}

private void cardReader_itemStateChanged(ItemEvent e)
{
                            // Swaps the port list of the changed reader for ports matching that
                            // reader type's default COM parameters, clears the chosen port, and
                            // updates whether card bits can be edited.
                            if(e.getStateChange() != ItemEvent.SELECTED) return;
// Both readers share this handler, so the event source picks the model and port pair to update.
TngComboBox      reader =   (e.getSource() == jCardReader1) ? jCardReader1 : jCardReader2;
TngComboBox      com    = (e.getSource() == jCardReader1) ? jCardReader1Com : jCardReader2Com;
String           type   = getCardReaderType(reader.getSelectedIndex());
// The type is null for "žiaden", and Readers.getDefComportParams is called with it in that case as
// well.
String           comportParams = Readers.getDefComportParams(type);

// Upravim porty
String []        serialPorts = TngPorts.getSerialPorts(comportParams);

// When no port list comes back, the old model is kept, but the port is still cleared to "" and the
// combo is disabled. Example: switching reader 1 to a type with a port list installs that list,
// selects "" and enables the port combo.
if(serialPorts!=null)com.setModel(new DefaultComboBoxModel<String>(serialPorts));
com.setSelectedItem("");
com.setEnabled(serialPorts != null);

// Zaplad bitov je aktivny len ak je niektori reader zapnuty
jCardBits.setEnabled(jCardReader1.getSelectedIndex() != 0 || jCardReader2.getSelectedIndex() != 0);
}

} // PanelConfigDevices
