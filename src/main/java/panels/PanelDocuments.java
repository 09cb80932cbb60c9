package panels;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import kasa.KasaUtilities;
import kasa.Voucher;
import kasa.WindowDialog;

import library.Nat;

import swing.TngSwing;
import swing.component.TngButton;
import swing.component.TngScrollPane;

/**
 * The documents of items that came with the central folder "items": product documents in
 * items/documents and safety instructions in items/safety, each file named by the item's code
 * (e.g. 1234.pdf, 1234_navod.pdf). A file opens in its program, or all go by mail.
 */
public class PanelDocuments extends TngPanel {

  private static final String PATH_DOCUMENTS = "items/documents";
  private static final String PATH_SAFETY = "items/safety";

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private DefaultListModel<File> model = new DefaultListModel<>();
  private JList<File> jList = new JList<>(model);
  private TngScrollPane jScrollPane = new TngScrollPane();
  private TngButton jOpen = new TngButton();
  private TngButton jMail = new TngButton();
  private String mailTo;

  public PanelDocuments() throws Exception {
    jbInit();
  }

  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    this.setSize(new Dimension(500, 300));
    jList.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
      @Override
      public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
        return super.getListCellRendererComponent(list, ((File)value).getName(), index, selected, focus);
      }
    });
    jScrollPane.getViewport().add(jList, null);
    jOpen.setText(Nat.x("Otvoriť"));
    jOpen.addActionListener(e -> {
      File file = jList.getSelectedValue();
      if (file != null) KasaUtilities.desktopOpenFile(file);
    });
    jMail.setText(Nat.x("Odoslať mailom"));
    jMail.addActionListener(e -> sendMail());
    this.add(jScrollPane, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));
    this.add(jOpen, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), 0, 0));
    this.add(jMail, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
  }

  private void sendMail() {
    List<File> files = new ArrayList<>();
    for (int i = 0; i < model.size(); i++) files.add(model.get(i));
    KasaUtilities.sendMail(getTitle(), mailTo, getTitle(), getTitle(), files);
  }

  /**
   * The files of the folder whose name is the code or starts with the code and a dot or an
   * underscore, sorted by name.
   */
  private static List<File> findFiles(String path, String kod) {
    List<File> found = new ArrayList<>();
    File[] files = new File(path).listFiles();
    if (files == null || kod == null) return found;
    Arrays.sort(files);
    for (File f : files) {
      String n = f.getName();
      if (f.isFile() && n.startsWith(kod) && (n.length() == kod.length() || n.charAt(kod.length()) == '.' || n.charAt(kod.length()) == '_'))
        found.add(f);
    }
    return found;
  }

  private static void runModal(String title, List<File> files, String mailTo) throws Exception {
    PanelDocuments p = new PanelDocuments();
    p.setTitle(title);
    p.mailTo = mailTo;
    for (File f : files) p.model.addElement(f);
    if (!files.isEmpty()) p.jList.setSelectedIndex(0);
    WindowDialog.runModal(p, WindowDialog.FLAG_CANCEL);
  }

  public static void runModalShowDocuments(String kod, String nazov, String mailTo) {
    try {
      List<File> files = findFiles(PATH_DOCUMENTS, kod);
      if (files.isEmpty()) {
        TngSwing.msgInfo(Nat.x("Tovar %1 nemá žiadne dokumenty", nazov));
        return;
      }
      runModal(Nat.x("Dokumenty tovaru %1", nazov), files, mailTo);
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * The safety instructions of every item of the voucher; with noneInfo an empty list is told.
   */
  public static void runModalShowSafetyInstructions(Voucher voucher, boolean noneInfo) {
    try {
      List<File> files = new ArrayList<>();
      for (int i = 0; i < voucher.count(); i++) {
        for (File f : findFiles(PATH_SAFETY, voucher.get(i).tovar.kod)) {
          if (!files.contains(f)) files.add(f);
        }
      }
      if (files.isEmpty()) {
        if (noneInfo) TngSwing.msgInfo(Nat.x("Položky dokladu nemajú žiadne bezpečnostné pokyny"));
        return;
      }
      runModal(Nat.x("Bezpečnostné pokyny"), files, null);
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }
}
