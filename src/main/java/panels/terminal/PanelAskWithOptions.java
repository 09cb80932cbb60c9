/*
 * Shows a modal question with one button per option and a countdown that cancels the dialog when
 * time runs out. runModal builds the panel, fills it through setData and blocks in
 * WindowDialog.runModal. It then returns the key char of the option pressed, or NO_CHOICE if the
 * dialog was cancelled, timed out or failed. Each option button stores its key in selectedKey
 * before confirming. The 300 ms timer is started only after the dialog is shown (doAfterShow) and
 * is stopped in dispose.
 */
package panels.terminal;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.Timer;

import kasa.WindowDialog;

import library.Nat;
import library.TngUtilities;

import panels.TngPanel;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngButton;
import swing.component.TngLabel;
import swing.component.TngScrollPane;
import swing.component.TngTextArea;

public class PanelAskWithOptions extends TngPanel {
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private TngScrollPane jScrollPaneText = new TngScrollPane();
  private TngLabel jIcon = new TngLabel();
  private TngTextArea jText = new TngTextArea();
  private JPanel jPanelOptions = new JPanel();
  private TngLabel jTime = new TngLabel();

  private PanelAskWithOptions() throws Exception {
    jbInit();
  }

  private void jbInit() throws Exception {
    setLayout(gridBagLayout1);
    setSize(new Dimension(600, 62));
    setTitle(TngUtilities.applicationTitle);
    jPanelOptions.setOpaque(false);
    jPanelOptions.setLayout(gridBagLayout2);
    jIcon.setIcon(Icons.getIcon("msg_question.png"));
    jText.setReadOnly(true);
    jText.setWrapStyleWord(true);
    jText.setLineWrap(true);
    jScrollPaneText.getViewport().add(jText, null);
    // The icon sits alone in column 0; the question, the countdown and the option buttons stack in
    // rows 0 to 2 of column 1, and only the question row grows vertically.
    add(jIcon, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));
    add(jScrollPaneText, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    add(jTime, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 0, 0));
    add(jPanelOptions, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));

    jText.setReadOnly(true);
    jText.setWrapStyleWord(true);
    jText.setLineWrap(true);
    
    jTime.setText(Nat.nox("time"));
    // Ticks every 300 ms so the whole-second countdown refreshes well within each second; the
    // timer is created here but not started.
    timer = new javax.swing.Timer(300, new ActionListener() { @Override public void actionPerformed(ActionEvent e) { timerTick(); } });
  }

  private Timer timer;
  private long timeEnds;
  /**
   * Written only by an option button's listener, so it stays NO_CHOICE when the dialog closes any
   * other way.
   */
  private char selectedKey;
  private static final char NO_CHOICE = 0;
  
  private void timerTick() {
    // Once no whole second remains, the dialog is cancelled and selectedKey keeps NO_CHOICE.
    if(!showTime())
      dlgCancelAction();
  }
  
  private boolean showTime() {
    // Integer division truncates: 2500 ms left gives 2, and 999 ms left gives 0, so the dialog
    // closes up to a second before timeEnds.
    long diff = (timeEnds-System.currentTimeMillis())/1000;
    jTime.setText(Nat.x("Zostávajúci počet sekúnd pre odpoveď: %1", diff));
    return diff>0;
  }
  
  private void setData(String question, String[] options, String keys, long timeEnds) {
    this.timeEnds = timeEnds;
    selectedKey = NO_CHOICE;
    final int len = options.length;
    for(int i=0; i<len; i++) {
      // keys must hold at least as many chars as there are options; a shorter string throws
      // StringIndexOutOfBoundsException, which runModal catches and turns into NO_CHOICE.
      addOption(options[i], keys.charAt(i), i, i==len-1);
    }
    // Fills the countdown label before the first timer tick; the boolean result is ignored here,
    // so a past timeEnds is handled by the first tick.
    showTime();
    TngSwing.setTextAreaWrapped(question, jText, jScrollPaneText, 800, 400);
    setOptimalSize();
  }
  
  private void addOption(String text, final char key, final int index, final boolean last) {
    TngButton option = new TngButton();
    option.setText(text);
    option.setIconTextGap(20);
    option.setIcon(Icons.getIcon("button_vydaj.png"));
    // VK_A to VK_Z have the codes of 'A' to 'Z', so an uppercase key maps to its own letter key,
    // e.g. 'C' gives VK_A+2 = VK_C.
    option.setHitKey(KeyEvent.VK_A+(key-'A'));
    option.addActionListener(new ActionListener() { @Override public void actionPerformed(ActionEvent e)  { 
      selectedKey = key;
      dlgOkAction();
    }});
    // Each button occupies its own grid row; every button but the last gets a 3-pixel gap below
    // it.
    jPanelOptions.add(option, new GridBagConstraints(0, index, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, last?0:3, 0), 0, 0));
  }
    
  @Override public void doAfterShow() {
    timer.start();    
  }
  
  @Override public void dispose() {
    if(timer!=null)
      timer.stop();
    // Clearing the field makes a repeated dispose skip the stop call.
    timer = null;
    super.dispose();
  }

  /**
   * 
   * @param options Volitene moznosti. Musia sa posktnut aj textove znaky ak sa pouzije aj uzivatelsky vstup
   * @return Znak z keys pre vybranu volbu, alebo NO_CHOICE ak nebola zvolena ziadna
   */
  public static char runModal(String question, String[] options, String keys, long timeEnds) {
    try {
      PanelAskWithOptions p = new PanelAskWithOptions();
      p.setTitle(TngUtilities.applicationTitle);
      p.setData(question, options, keys, timeEnds);
      WindowDialog.runModal(p, WindowDialog.FLAG_CANCEL);
      // Read after the modal call returns, when a button listener may have set it.
      return p.selectedKey;
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
      return NO_CHOICE;
    }
  }

}
