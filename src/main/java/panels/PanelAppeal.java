package panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import kasa.Appeal;
import kasa.AppealUtilities;
import kasa.WindowDialog;

import library.Nat;
import library.TngUtilities;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngLabel;
import swing.component.TngScrollPane;
import swing.component.TngTextArea;

/**
 * An appeal sent from the central service to this till. OK confirms it as read by the logged-in
 * cashier; Cancel leaves it for later.
 */
public class PanelAppeal extends TngPanel {

  public PanelAppeal() throws Exception {
    jbInit();
  }
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jIcon = new TngLabel();
  private TngLabel jSender = new TngLabel();
  private TngScrollPane jScrollPaneText = new TngScrollPane();
  private TngTextArea jText = new TngTextArea();

  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    this.setSize(new Dimension(450, 200));
    this.setTitle(Nat.x("Správa z centrály"));
    jIcon.setIcon(Icons.getIcon("msg_mail.png"));
    jSender.setHorizontalAlignment(TngLabel.LEFT);
    jText.setReadOnly(true);
    Color c = jText.getBackground();
    jText.setReadOnly(false);
    jText.setEditable(false);
    jText.setBackground(c);
    jScrollPaneText.getViewport().add(jText, null);
    this.add(jIcon, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0
            , GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));
    this.add(jSender, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), 0, 0));
    this.add(jScrollPaneText, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
            , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }

  private Appeal appeal;

  private void setData(Appeal appeal) {
    this.appeal = appeal;
    jSender.setText(Nat.x("Správu odoslal %1 %2", appeal.getSender(), TngUtilities.dateTimeToStr(appeal.sendTime)));
    TngSwing.setTextAreaWrapped(appeal.text, jText, jScrollPaneText, 600, 300);
    setOptimalSize();
  }

  public boolean doSave() throws Exception {
    AppealUtilities.confirm(appeal);
    return appeal.isConfirmed();
  }

  //--------------------------------------------------------------------
  private static volatile boolean showed = false;

  public static boolean isShowed() {
    return showed;
  }

  public static void runModal(Appeal appeal) {
    try {
      showed = true;
      PanelAppeal p = new PanelAppeal();
      p.setData(appeal);
      WindowDialog.runModal(p, WindowDialog.FLAG_OK | WindowDialog.FLAG_CANCEL);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    finally {
      showed = false;
    }
  }
}
