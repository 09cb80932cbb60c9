/*
 * runModal raises the static showed flag and builds the panel. setData then adds one clickable row
 * per appeal and per message of the given date. The messages are marked read and committed before
 * the modal dialog opens, and the flag drops again in a finally block. A click runs the row's own
 * action. For an unconfirmed appeal that action can confirm it and redraw the same row.
 */
package panels;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

import kasa.Appeal;
import kasa.AppealUtilities;
import kasa.KasaShare;
import kasa.Message;
import kasa.MessageUtilities;
import kasa.WindowDialog;

import library.Nat;

import swing.TngSwing;
import swing.component.TngScrollPane;

/**
 * The day's messages of pckasalog and the appeals of the central service, newest first. Opening
 * it marks the messages read; a click on a row shows it whole, and an unconfirmed appeal can be
 * confirmed from there.
 */
public class PanelMessageViewer extends TngPanel {

  /**
   * Field initializers run before this body, so the fields declared below are ready for jbInit.
   * The constructor builds only the empty list; rows come from setData.
   */
  public PanelMessageViewer() throws Exception {
    jbInit();
  }
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngScrollPane jScrollPane = new TngScrollPane();
  private JPanel jList = new JPanel();

  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    // The size is fixed at 520 x 420, so long lists scroll inside jScrollPane.
    this.setSize(new Dimension(520, 420));
    this.setTitle(Nat.x("Správy"));
    jList.setLayout(new GridBagLayout());
    jScrollPane.getViewport().add(jList, null);
    this.add(jScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * Appeals are loaded only when KasaShare.isApi() is true; otherwise only local messages are
   * listed. Rows are numbered consecutively: appeals take 0..n-1 and messages follow, so with 2
   * appeals and 3 messages the rows are 0-4 and the filler sits in row 5.
   */
  private void setData(Date date) throws Exception {
    List<Message> messages = new ArrayList<>();
    MessageUtilities.addMessages(date, messages);
    List<Appeal> appeals = new ArrayList<>();
    if (KasaShare.isApi())
      AppealUtilities.addAppeals(KasaShare.getApi(), date, appeals);

    int row = 0;
    for (Appeal a : appeals) {
      PanelMessageViewerListItem item = new PanelMessageViewerListItem();
      item.setByAppeal(a);
      // The handler captures its own item so that showAppeal can refresh exactly this row after a
      // confirmation.
      addItem(item, row++, () -> showAppeal(a, item));
    }
    for (Message m : messages) {
      PanelMessageViewerListItem item = new PanelMessageViewerListItem();
      item.setByMessage(m);
      addItem(item, row++, () -> TngSwing.msgInfo(m.title, m.getFullInfo()));
    }
    // The rest of the height stays empty under the rows.
    jList.add(new JPanel(), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * The action fires on mouse press, not on click.
   */
  private void addItem(PanelMessageViewerListItem item, int row, Runnable onClick) {
    item.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        onClick.run();
      }
    });
    // weighty 0 keeps each row at its preferred height, and the filler below takes the spare
    // space.
    jList.add(item, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * A confirmed appeal is only shown, together with its reader. An unconfirmed one asks for
   * confirmation, and on yes it is confirmed and the row is rebuilt from the updated appeal.
   */
  private void showAppeal(Appeal a, PanelMessageViewerListItem item) {
    String info = Nat.x("Správu odoslal %1", a.getSender()) + "\n\n" + a.text;
    if (a.isConfirmed()) {
      TngSwing.msgInfo(Nat.x("Správa z centrály"), info + "\n\n" + Nat.x("Prečítal %1", a.getReader()));
      return;
    }
    if (TngSwing.msgAsk(info + "\n\n" + Nat.x("Potvrdiť prečítanie správy?"))) {
      AppealUtilities.confirm(a);
      item.setByAppeal(a);
    }
  }

  //--------------------------------------------------------------------
  private static volatile boolean showed = false;

  /**
   * The flag is volatile, so a read from another thread sees the latest value.
   */
  public static boolean isShowed() {
    return showed;
  }

  public static void runModal() {
    try {
      // The flag is raised before any work, and the finally block clears it even when building the
      // panel or loading data throws.
      showed = true;
      PanelMessageViewer p = new PanelMessageViewer();
      p.setData(new Date());
      // Whatever was listed now counts as read.
      MessageUtilities.setShowedAndCommit();
      WindowDialog.runModal(p, WindowDialog.FLAG_CANCEL);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    finally {
      showed = false;
    }
  }
}
