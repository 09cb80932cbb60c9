/*
 * Shows an "about" screen with a logo, an HTML block of installation and runtime facts, and a
 * localized help page, plus a button that launches a bundled remote-support executable. The facts
 * label is built by getInfo at construction and rebuilt each time the panel is shown, so memory
 * and connection details stay current. Links clicked in the help pane load into the same pane
 * through showUrl. The launch button checks that the executable exists, then hands a task to
 * WindowWorker that looks for an already running copy with tasklist, optionally kills it with
 * taskkill after asking the user, and opens the file.
 */
package panels.tools;

import design.Design;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

import kasa.AppInfo;
import kasa.KasaShare;
import kasa.WindowWorker;

import library.CommandLine;
import library.Nat;
import library.TngUtilities;
import library.api.Api;
import library.api.DataInfo;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngButton;
import swing.component.TngLabel;
import swing.component.TngScrollPane;

/**
 * Pohľad o programe.
 */

public final class ToolsPanelOPrograme extends ToolsPanel {
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabelTangram = new TngLabel();
  /**
   * HTML text from getInfo; replaced on every show rather than updated field by field.
   */
  private TngLabel jLabelInfo = new TngLabel();
	private TngScrollPane jScrollPane1 = new TngScrollPane();
  /**
   * Read-only HTML viewer for the help pages; its hyperlink listener reuses it, so navigation
   * never leaves the panel.
   */
  private JEditorPane jHelp = new JEditorPane();
  private JPanel jPanel1 = new JPanel();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private TngButton jTeamViewer = new TngButton();

	
  public ToolsPanelOPrograme() {
    try {
      jbInit();
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * The top strip (jPanel1) holds the logo in column 0 with the launch button below it, and the
   * info label in column 1 spanning both rows. The scroll pane sits below the strip with weight 1
   * but fill NONE, so it stays at its 770x330 preferred size and is centered rather than
   * stretched.
   */
  private void jbInit() throws Exception {
    this.setSize(new Dimension(941, 522));
    this.setLayout(gridBagLayout1);
    jPanel1.setLayout(gridBagLayout2);
    jPanel1.setOpaque(false);
    jLabelTangram.setHorizontalAlignment(SwingConstants.LEFT);
    jLabelTangram.setIcon(Icons.getIcon("logo_tng.png"));
    jLabelInfo.setForeground(new Color(33, 69, 109));
    jLabelInfo.setHorizontalAlignment(SwingConstants.LEFT);
    jTeamViewer.setIcon(Icons.getIcon("teamviewer.png"));
    jTeamViewer.setText(Nat.x("Spustiť TeamViewer"));
    jTeamViewer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        runTeamViewer();
      }
    });
    jPanel1.add(jLabelTangram,      new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
    jPanel1.add(jLabelInfo,         new GridBagConstraints(1, 1, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 0), 0, 0));
    jPanel1.add(jTeamViewer,        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
    jScrollPane1.setPreferredSize(new Dimension(770, 330));
    jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    jHelp.setFocusable(false);
    jHelp.setEditable(false);
    jHelp.setContentType("text/html");
    jHelp.setEditorKit(new HTMLEditorKit());
    jHelp.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        HyperlinkEvent.EventType type = e.getEventType();
        // Only clicks are acted on; hover ENTERED and EXITED events are ignored.
        if (type.equals(HyperlinkEvent.EventType.ACTIVATED)) {
          showUrl(e.getURL());
        }
      }
    });
    jScrollPane1.getViewport().add(jHelp, null);
    this.add(jScrollPane1,     new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    this.add(jPanel1,  new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
    jLabelInfo.setText(getInfo());
    showIndex();
  }

  @Override
  public void setVisible(boolean b) {
    if (b) {
      jLabelInfo.setText(getInfo());
    }

    super.setVisible(b);
  }

  /**
   * Pieces that cannot be read degrade to placeholders: the address stays "?.?.?.?" if the local
   * host lookup fails, and the memory figure becomes "---" when out of range.
   */
  private String getInfo() {
    String computerName = System.getenv("COMPUTERNAME");
    String computerIps = "?.?.?.?";
    
    try {
      InetAddress inetAddress = InetAddress.getLocalHost();
      computerIps = inetAddress.getHostAddress();
    }
    catch (Exception e) {
      TngUtilities.exceptionLog(e);
    }

    // Free memory is measured against the maximum heap, not the currently allocated heap. Example:
    // max 1000 MB, total 400 MB, free 150 MB gives used 250, free 750, p 75.0, shown as "75%".
    long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    long max = Runtime.getRuntime().maxMemory();
    long free = max - used;
    float p = (free * 1f / max * 100);
    
    String freeMemoryInPercent = "---";
    
    // A value of exactly 100 (nothing used) or a negative value falls back to "---".
    if (p >= 0 && p < 100) {
      freeMemoryInPercent = (int) p + "%";
    }

    StringBuffer info = new StringBuffer();
  
    info.append("<html>"); 

    // Ak je načítaná konfigurácia.
    if (KasaShare.isConfigLoaded()) {
     
      // The server line is added only when an API connection exists; before its first data
      // exchange getLastDataInfo returns null and the line says it is not connected yet.
      if (KasaShare.isApi()) {
        Api api = KasaShare.getApi();
        DataInfo dataInfo = api.getLastDataInfo();

        if (dataInfo == null) {
          info.append("<b>" + Nat.x("Centrála:") + "</b> " + Nat.x("zatiaľ nepripojená"));
        }
        else {
          info.append("<b>" + Nat.x("Centrála:") + "</b> " + api.host);
          info.append(", <b>" + Nat.x("Databáza:") + "</b> " + dataInfo.oracleHost);
          info.append(", <b>" + Nat.x("Schéma:") + "</b> " + dataInfo.schemaNames);
        }
        
        info.append("<br>");
      }
      
      info.append("<b>" + Nat.x("Pokladnica:") + "</b> " + KasaShare.config.kasaKod);
      info.append(", <b>" + Nat.x("Pobočka:") + "</b> " + KasaShare.config.predajnaKod);
      info.append(", <b>" + Nat.x("Sklad:") + "</b> " + KasaShare.config.sklad);
      
      // The wholesale warehouse is optional and omitted when null.
      if (KasaShare.config.vosklad != null) {
        info.append(", <b>" + Nat.x("Veľkosklad:") + "</b> " + KasaShare.config.vosklad);
      }

      info.append("<br>");
    }
  
    info.append("<b>" + Nat.x("Program:") + "</b> " + AppInfo.APPLICATION_FULL + "<br>");
    
    info.append("<b>" + Nat.x("Java:") + "</b> " + System.getProperty("java.vendor") + " " + System.getProperty("java.version") + ", <b>" + Nat.x("Voľná pamäť:") + "</b> " + freeMemoryInPercent + "<br>");
    info.append("<b>" + Nat.x("Počítač:") + "</b> " + computerName + " (" + computerIps + ")<br>");
    info.append("<b>" + Nat.x("Rozlíšenie:") + "</b> " + Design.width + " x " + Design.height);

    info.append("</html>");    

    return info.toString();
  }

  /**
   * Picks the help page for the current language, lowercased, e.g. "SK" maps to
   * /design/html/sk/index.html. A missing language folder or empty language falls back to the
   * Slovak page.
   */
  private void showIndex() {
    URL url = null;

    String lang = Nat.getLang();

    if (lang != null && lang.length() != 0) {
      url = getClass().getResource("/design/html/" + lang.toLowerCase() + "/index.html");
    }

    if (url == null) {
      url = getClass().getResource("/design/html/sk/index.html");
    }

    showUrl(url);
  }

  /**
   * If the resource was not found at all, url is null; setPage then fails and the catch shows a
   * not-found message, logging an empty file name.
   */
  private void showUrl(URL url) {
    try {
      jHelp.setPage(url);
    }
    catch (Exception e) {
      jHelp.setText(Nat.x("Stránka nebola nájdená"));
      TngUtilities.errorLog(Nat.x("Stránka helpu %1 nebola nájdená", url == null ? "" : url.getFile()));
    }
  }

  private void runTeamViewer() {
    try {
      // Relative path, so the executable is looked up in the process working directory.
      File TeamViewerExe = new File("teamviewer_quicksupport.exe");

      if (!TeamViewerExe.isFile()) {
        TngSwing.msgInfo(Nat.x("TeamViewer nie je možné spustiť pretože súbor %1 neexistuje", TeamViewerExe.getAbsolutePath()));
        return;
      }

      // The running-process check and the open both happen inside the task, so any user prompt
      // from canRunTeamViewer comes from within WindowWorker's execution.
      WindowWorker.Task r = () -> {
        if (canRunTeamViewer()) {
          Desktop.getDesktop().open(TeamViewerExe);
        }
      };

      WindowWorker.execute(Nat.x("Spúšťanie programu TeamViewer"), r);
    }
    catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * Returns true when nothing is running, when the user agrees to end the running copy, or when
   * querying or killing throws; only an explicit "no" from the user blocks the launch.
   */
  private boolean canRunTeamViewer() {
    try {
      String taskProcessName = findRunningTeamViewer();

      if (taskProcessName == null) {
        return true;
      }

      if (!TngSwing.msgAsk(Nat.x("Program %1 je už spustený, želáte si ho ukončiť a použiť vzdialené pripojenie Tangram?", taskProcessName))) {
        return false;
      }

      killRunningTeamViewer(taskProcessName);

      return true;
    }
    catch (Throwable e) {
      TngUtilities.exceptionLog(e);
      return true;
    }
  }

  private String findRunningTeamViewer() throws Exception {
    // CSV without header makes each matching process a line starting with the quoted image name,
    // e.g. "TeamViewer.exe","1234",...; with no match the output is an informational message that
    // does not start that way.
    String cmd = "tasklist /FO \"CSV\" /NH /FI \"IMAGENAME eq TeamViewer.exe\"";
    CommandLine c = new CommandLine();
    c.runProcessAndWait(cmd, 30, TimeUnit.SECONDS);

    List<String> lines = c.getOutputLines();

    for (int i = 0; i < lines.size(); i++) {
      String line = lines.get(i);
      // Lowercasing makes the match independent of how the image name is capitalized.
      line = line.toLowerCase();

      if (line.startsWith("\"teamviewer.exe")) {
        return "TeamViewer.exe";
      }
    }

    return null;
  }

  private void killRunningTeamViewer(String taskProcessName) throws Exception {
    // /F forces termination and /IM matches by image name, so every process with that name is
    // ended.
    String cmd = "taskkill /F /IM " + taskProcessName;
    CommandLine commander = new CommandLine();
    commander.runProcessAndWait(cmd, 30, TimeUnit.SECONDS);
  }
}
