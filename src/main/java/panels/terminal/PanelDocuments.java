/*
 * Lets the operator browse the payment-terminal receipts stored for one date and print the one on
 * screen. The date field, with previous/next day buttons, selects the day; changedDatum reloads
 * the documents list for it through PayTerminalUtilities.readDocuments. The time arrows move
 * actualDoc through that list, and showDocument fills the read-only fields and the receipt text
 * from the selected entry. On opening, doBeforeShow sets today's date and jumps to the last
 * receipt. On save, doSave sends the shown receipt text to the fiscal printer.
 */
package panels.terminal;

import design.Design;

import devices.TerminalDocument;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JPanel;

import kasa.FiskalUtilities;
import kasa.KasaShare;
import kasa.PayTerminalUtilities;
import kasa.Pokladnik;
import kasa.WindowDialog;

import library.Nat;
import library.TngUtilities;

import panels.TngPanel;

import swing.Icons;
import swing.TngSwing;
import swing.TngWaitCursor;
import swing.component.TngButton;
import swing.component.TngLabel;
import swing.component.TngScrollPane;
import swing.component.TngTextArea;
import swing.component.TngTextField;
import swing.component.TngTextFieldDate;

public class PanelDocuments extends TngPanel {
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private GridBagLayout gridBagLayout3 = new GridBagLayout();
  private GridBagLayout gridBagLayout4 = new GridBagLayout();
  private JPanel jPanelDatum = new JPanel();
  private JPanel jPanelCas = new JPanel();
  private TngButton btnDatumDec = new TngButton();
  private TngButton btnDatumInc = new TngButton();
  private TngButton jCasDec = new TngButton();
  private TngButton jCasInc = new TngButton();
  private TngLabel jLabelDatum = new TngLabel();
  private TngLabel jLabelStav = new TngLabel();
  private TngLabel jLabelOperacia = new TngLabel();
  private TngLabel jLabelCas = new TngLabel();
  private TngLabel jLabelPokladnik = new TngLabel();
  private TngTextFieldDate jDatum = new TngTextFieldDate();
  private TngTextField jCas = new TngTextField();
  private TngTextField jOperacia = new TngTextField();
  private TngTextField jStav = new TngTextField();
  private TngTextField jPokladnik = new TngTextField();
  private TngTextArea jDoklad = new TngTextArea();
  private TngScrollPane jScrollPane1 = new TngScrollPane();

  public PanelDocuments() throws Exception {
    jbInit();
  }

  private void jbInit() throws Exception {
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Prezeranie a tlač potvrdeniek"));
    setSize(new Dimension(384, 311));
    jPanelDatum.setLayout(gridBagLayout3);
    jPanelDatum.setOpaque(false);
    jPanelCas.setLayout(gridBagLayout4);
    jPanelCas.setOpaque(false);
    jLabelDatum.setText(Nat.x("Dátum"));
    jLabelCas.setText(Nat.x("Čas"));
    jLabelStav.setText(Nat.x("Stav"));
    jLabelPokladnik.setText(Nat.x("Pokladník"));
    jLabelOperacia.setText(Nat.x("Operácia"));
    // A date chosen in the field reloads that day's documents, starting at the first one.
    jDatum.addActionListener(new java.awt.event.ActionListener() { @Override public void actionPerformed(ActionEvent e) { changedDatum(false); } });
    jPanelDatum.add(btnDatumDec, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    jPanelDatum.add(jDatum, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 6, 0, 6), 0, 0));
    jPanelDatum.add(btnDatumInc, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    jPanelCas.add(jCasDec, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    jPanelCas.add(jCas, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 6, 0, 6), 0, 0));
    jPanelCas.add(jCasInc, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    add(jLabelDatum, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 10), 0, 0));
    add(jPanelDatum, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
    add(jLabelCas, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 10), 0, 0));
    add(jPanelCas, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
    add(jLabelOperacia, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 10), 0, 0));
    add(jOperacia, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    add(jLabelPokladnik, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 10), 0, 0));
    add(jPokladnik, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    add(jLabelStav, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    add(jStav, new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // Row 10 spans both columns and takes all spare space, so the receipt text grows with the
    // dialog while the rows above keep their size.
    add(jScrollPane1, new GridBagConstraints(0, 10, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

    btnDatumDec.setIcon(Icons.getIcon("shift_begin.png"));
    // The day buttons only shift the date field by one day; they do not call changedDatum here.
    btnDatumDec.addActionListener(new java.awt.event.ActionListener() { @Override public void actionPerformed(ActionEvent e) { jDatum.changeDay(-1); } });
    btnDatumInc.setIcon(Icons.getIcon("shift_end.png"));
    btnDatumInc.addActionListener(new java.awt.event.ActionListener() { @Override public void actionPerformed(ActionEvent e) { jDatum.changeDay(1); } });
    jCasDec.setIcon(Icons.getIcon("shift_begin.png"));
    // The time arrows do not move the time itself; they step to the previous or next document in
    // the loaded list.
    jCasDec.addActionListener(new java.awt.event.ActionListener() { @Override public void actionPerformed(ActionEvent e) { jCasDec_actionPerformed(); } });
    jCasInc.setIcon(Icons.getIcon("shift_end.png"));
    jCasInc.addActionListener(new java.awt.event.ActionListener() { @Override public void actionPerformed(ActionEvent e) { jCasInc_actionPerformed(); } });
    jScrollPane1.getViewport().add(jDoklad, null);

    jDatum.setSelectableOnly(true);
    // Keeps the receipt's font size but switches to a monospaced face, so the receipt's
    // fixed-width columns stay aligned.
    jDoklad.setFont(new java.awt.Font("Monospaced", Font.PLAIN, jDoklad.getFont().getSize()));
    jDoklad.setEditable(false);
    jCas.setReadOnly(true);
    jOperacia.setReadOnly(true);
    jStav.setReadOnly(true);
    jPokladnik.setReadOnly(true);
    jDatum.setColumns(7);
    jCas.setColumns(7);
    jOperacia.setColumns(28);

    setOptimalSize();
  }
  
  private void jCasDec_actionPerformed() {
    // Stops at the first document; the arrow is also disabled there by showDocument.
    if(actualDoc<=0) return;
    actualDoc--;
    showDocument();
  }

  private void jCasInc_actionPerformed() {
    // Stops at the last document, so actualDoc never goes past documents.size()-1.
    if(actualDoc>=documents.size()-1) return;
    actualDoc++;
    showDocument();
  }

  @Override public boolean doBeforeShow() {
    try {
      jDatum.setDate(new java.util.Date());
      // Passing true selects the newest receipt of today rather than the first.
      changedDatum(true);
    }catch(Throwable e){
      TngSwing.exceptionShow(e);
    }
    return true;
  }

  @Override public boolean doSave() throws Exception {
    // Printing happens only when this check passes; otherwise the save is refused with false.
    if(!FiskalUtilities.checkBeforePrintText()) return false;
    String doklad = jDoklad.getText();
    // Prints exactly the text currently shown in the receipt area, including the warning text when
    // no receipt is loaded.
    return FiskalUtilities.fiskalPrintText(doklad, 4);
  }

  /**
   * Only the time part is formatted, because the date is already shown by the date field.
   */
  private final SimpleDateFormat fmtTime = new SimpleDateFormat("HH:mm:ss");
  /**
   * Index into documents of the receipt on screen; it is -1 right after loading an empty list with
   * showLast, which showDocument copes with by checking for emptiness first.
   */
  private int actualDoc;
  
  private void showDocument() {
    jCas.empty();
    jOperacia.empty();
    jStav.empty();
    jPokladnik.empty();
    // With no documents both arrows are disabled and the fields stay empty, so actualDoc is not
    // used.
    if(documents.isEmpty()) {
      jCasDec.setEnabled(false);
      jCasInc.setEnabled(false);
      jDoklad.setText(Nat.x("Nenačítaná žiadna potvrdenka"));
      jDoklad.setForeground(Design.COLOR_WARNING);
      return;
    }
    // With 5 documents and actualDoc 4, the back arrow is enabled and the forward arrow disabled.
    jCasDec.setEnabled(actualDoc>0);
    jCasInc.setEnabled(actualDoc<documents.size()-1);
    TerminalDocument document = documents.get(actualDoc);
    jCas.setText(fmtTime.format(document.datetime));
    jDoklad.setText(document.body);
    // A null foreground makes the text area inherit its parent's colour, so only receipts with an
    // error are drawn in the warning colour.
    jDoklad.setForeground(document.error==null?null:Design.COLOR_WARNING);
    jOperacia.setText(document.operation);
    String h;
    // The state line is built from comma-separated parts: "OK" or the error, then the
    // authorization code when present, then whether the document was exported.
    h = document.error==null?"OK":Nat.x("Chyba: %1", document.error);
    if(document.ac!=null) {
      h += ", " + Nat.x("AC: %1", document.ac);
    }
    h += ", " + (document.exported?  Nat.x("exportované"):Nat.x("neexportované"));
    jStav.setText(h);
    showPokladnik(document.cashier);
  }
  
  private void showPokladnik(String login) {
    try {
      // The document stores only the cashier's login; the displayed name comes from the local
      // database.
      Pokladnik pokladnik = Pokladnik.loadByLogin(KasaShare.connectionLocal, login);
      jPokladnik.setText(pokladnik.toString());
    }catch(Throwable e){
      // A failed lookup leaves "?" in the field and shows the exception, but the rest of the
      // document stays displayed.
      jPokladnik.setText("?");
      TngSwing.exceptionShow(e);
    }
  }
  
  /**
   * Refilled in place by changedDatum; readDocuments appends into it.
   */
  private ArrayList<TerminalDocument> documents = new ArrayList<>();
  
  private void changedDatum(boolean showLast) { 
    try {
      TngWaitCursor.setOn();
      // Cleared before loading, so a failed read leaves only what readDocuments added before it
      // threw.
      documents.clear();
      Date datum = jDatum.getDate();
      // Moving to the next day is allowed only for dates before today, so the user cannot browse
      // into the future.
      btnDatumInc.setEnabled(TngUtilities.dateCompare(datum, new Date())<0);
      PayTerminalUtilities.readDocuments(datum, documents);
    }catch(Throwable e){
      TngSwing.exceptionShow(e);
    
    } finally {
      TngWaitCursor.setOff();
    }
    // showLast selects the newest receipt (index size-1), otherwise the first; with 3 documents
    // that gives 2 or 0.
    actualDoc = showLast? documents.size()-1 : 0;
    showDocument();
  }

  public static void runModal() {
    try {
      PanelDocuments p = new PanelDocuments();
      // Opens the panel modally; any exception from construction or the dialog is only shown to
      // the user.
      WindowDialog.runModal(p, 67);
    }catch(Exception e){
      TngSwing.exceptionShow(e);
    }
  }
  
}
