/*
 * Shows one button per Option in a vertical, scrollable list and returns the index of the one
 * clicked. Each button's listener stores its own index and fires the OK action, so a click closes
 * the dialog at once. runModal returns that index, or -1 when the dialog is not confirmed.
 */
package panels;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JPanel;

import kasa.Option;
import kasa.WindowDialog;

import swing.TngSwing;
import swing.component.TngButton;
import swing.component.TngScrollPane;

public class PanelOptions extends TngPanel {

  public PanelOptions() {
    try {
      jbInit();
    } catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private TngScrollPane jScrollPane1 = new TngScrollPane();
  private JPanel jPanelOptions = new JPanel();

  private void jbInit() throws Exception {
    this.setSize(new Dimension(300, 100));
    this.setLayout(gridBagLayout1);
    jPanelOptions.setOpaque(false);
    jPanelOptions.setLayout(gridBagLayout2);
    jScrollPane1.getViewport().add(jPanelOptions, null);
    // The minimum size keeps the scroll area at least 200x150 even for a short list.
    jScrollPane1.setMinimumSize(new Dimension(200, 150));
    jScrollPane1.setBorder(null);
    this.add(jScrollPane1, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
            GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }

  private int selectedOption;

  private void setData(List<Option> options) {
    // last marks the final button so only it gets no bottom gap. For an empty list last is -1 and
    // no buttons are added.
    int last = options.size() - 1;
    for (int i = 0; i < options.size(); i++) {
      addOption(options.get(i), i, i == last);
    }
    setOptimalSize();
  }

  private void addOption(Option option, final int index, boolean last) {
    TngButton btn = new TngButton();
    btn.setText(option.text);
    btn.setIcon(option.icon);
    btn.setIconTextGap(20);
    btn.setMargin(new Insets(5, 0, 5, 0));
    // the first 26 options get the hot keys A..Z
    if (index <= 25) {
      // 'A' + index is an int char code, e.g. index 2 gives 'C'.
      btn.setHitKey('A' + index);
    }
    btn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        selectAndExit(index);
      }
    });
    // The grid row equals the list index, so button order follows the list; all but the last
    // button get a 3-pixel gap below.
    jPanelOptions.add(btn, new GridBagConstraints(0, index, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, last ? 0 : 3, 0), 0, 0));
  }

  private void selectAndExit(int index) {
    selectedOption = index;
    dlgOkAction();
  }

  public static int runModal(String title, List<Option> options, boolean canCancel) {
    return runModal(title, options, canCancel, null);
  }
  
  public static int runModal(String title, List<Option> options, boolean canCancel, Component contextFor ) {
    PanelOptions p = new PanelOptions();
    p.setTitle(title);
    p.setData(options);
    // canCancel chooses the dialog flags (2 or 0), and contextFor is passed through unchanged; an
    // unconfirmed dialog yields -1.
    if (!WindowDialog.runModal(p, canCancel ? 2 : 0, 0, 0, contextFor)) {
      return -1;
    }
    return p.selectedOption;
  }
}
