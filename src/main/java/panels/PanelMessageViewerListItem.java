/*
 * Renders one row of a message list: an icon column spanning two grid rows, then time, title and
 * status on the top row, a single-line detail below, and a separator under everything. jbInit
 * builds the grid with placeholder texts. Then setByMessage or setByAppeal overwrites every label
 * from a Message or an Appeal. Both setters share the one HH:mm:ss formatter.
 */
package panels;

import design.Design;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import kasa.Appeal;
import kasa.Message;

import library.Nat;
import library.TngUtilities;

import swing.Icons;
import swing.component.TngLabel;

public class PanelMessageViewerListItem extends TngPanel {

  public PanelMessageViewerListItem() throws Exception {
    jbInit();
  }
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jTime = new TngLabel();
  private TngLabel jTitle = new TngLabel();
  private TngLabel jStatus = new TngLabel();
  private TngLabel jDetail = new TngLabel();
  private TngLabel jType = new TngLabel();
  private JSeparator jSeparator1 = new JSeparator();

  private void jbInit() throws Exception {
    // The fixed 450x60 size is reused as the preferred size, so the layout asks for this exact row
    // size.
    this.setSize(new Dimension(450, 60));
    this.setLayout(gridBagLayout1);
    this.setPreferredSize(getSize());
        jTime.setText(Nat.nox("Čas"));
    jTime.changeFontAbsolute(Font.BOLD, 14);
    jTime.setHorizontalAlignment(SwingConstants.LEFT);
        jTitle.setText(Nat.nox("Titulok"));
    jTitle.changeFontAbsolute(Font.BOLD, 16);
    jTitle.setHorizontalAlignment(SwingConstants.LEFT);
        jStatus.setText(Nat.nox("Status"));
    jStatus.changeFontAbsolute(Font.ITALIC, 12);
    jStatus.setHorizontalAlignment(SwingConstants.RIGHT);
        jDetail.setText(Nat.nox("Detaily"));
    jDetail.changeFontAbsolute(Font.PLAIN, 12);
    jDetail.setHorizontalAlignment(SwingConstants.LEFT);
        jType.setText("");
    jType.setIcon(Icons.getIcon("msg_info.png"));
    jType.setBounds(new Rectangle(350, 15, 34, 14));
        // The icon cell spans rows 0 and 1 (gridheight 2) and fills vertically, so it sits beside
        // both the time/title/status row and the detail row.
        this.add(jType, new GridBagConstraints(0, 0, 1, 2, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 10), 0, 0));
        this.add(jTime, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 16), 0, 0));
        // Only the title has horizontal weight, so it absorbs extra width and pushes the status to
        // the right edge.
        this.add(jTitle, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        this.add(jStatus, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(5, 16, 0, 10), 0, 0));
        // The detail starts in column 1 and spans 3 columns, so it lines up under time, title and
        // status rather than under the icon.
        this.add(jDetail, new GridBagConstraints(1, 1, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));
        this.add(jSeparator1, new GridBagConstraints(0, 2, 4, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * Keeps only the time of day, e.g. 14:05:09; the date part is not shown.
   */
  private SimpleDateFormat fmtTime = new SimpleDateFormat("HH:mm:ss");

  public void setByMessage(Message message) {
    jTime.setText(TngUtilities.dateTimeToStr(message.time, fmtTime));
    jTitle.setText(message.title);
    // Plain messages have no status, so the label is cleared.
    jStatus.setText(null);
    // Newlines become spaces so multi-line details read as one line in the label; a null detail
    // stays null.
    jDetail.setText(message.details == null ? null : message.details.replace('\n', ' '));
    // 0 = info, 1 = warning, 2 = error
    switch (message.type) {
      case 0:
        jType.setIcon(Icons.getIcon("msg_info.png"));
        break;
      case 1:
        jType.setIcon(Icons.getIcon("msg_warning.png"));
        break;
      case 2:
        jType.setIcon(Icons.getIcon("msg_error.png"));
        break;
      // Any type outside 0..2 clears the icon, and the visibility check after the switch then
      // hides the icon label.
      default:
        jType.setIcon(null);
        break;
    }
    jType.setVisible(jType.getIcon() != null);
  }

  public void setByAppeal(Appeal appeal) {
    jTime.setText(TngUtilities.dateTimeToStr(appeal.sendTime, fmtTime));
    jTitle.setText(Nat.x("Správu odoslal %1", appeal.getSender()));
    // The colour distinguishes unread appeals (no readTime) from read ones.
    jStatus.setForeground(appeal.readTime == null ? Design.COLOR_VKLAD_VYBER : Design.COLOR_EXTRA_ZLAVA);
    // An unread appeal shows "nová". A read one shows its read time through dateTimeToStr without
    // fmtTime, so it uses that method's own format instead of HH:mm:ss.
    jStatus.setText(appeal.readTime == null ? Nat.x("nová") : Nat.x("prečítané %1", TngUtilities.dateTimeToStr(appeal.readTime)));
    jDetail.setText(appeal.text == null ? null : appeal.text.replace('\n', ' '));
    // Always shows the mail icon and forces it visible, so a row hidden by an earlier setByMessage
    // call reappears.
    jType.setIcon(Icons.getIcon("msg_mail.png"));
    jType.setVisible(true);
  }
  
  

}
