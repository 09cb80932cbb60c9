/*
 * Drives the PanelMjEdit unit list and its edit form in real Swing dialogs, against an in-memory
 * H2 database holding three units. The modal list runs on a pool thread through CompletableFuture
 * while the test thread polls Window.getWindows for dialogs. Every read or change of Swing state
 * goes through onEdt so it happens on the event thread. Database checks use a separate plain JDBC
 * connection to the same named database, so they see what the panel committed. The test filters,
 * refuses an empty name, saves a new one, declines a delete reached by key and cancels the list.
 */
package panels.tables;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kasa.KasaShare;
import kasa.WindowDialog;

import library.TngConnection;

import swing.TngSwing;

/** Needs a display (xvfb-run). The list of units over the shipped schema on H2 (MODE=Oracle). */
class PanelMjEditTest {

  /**
   * DB_CLOSE_DELAY=-1 keeps the named database alive and shared between the plain JDBC connection
   * and the panel's connection.
   */
  private static final String URL = "jdbc:h2:mem:mjedit;MODE=Oracle;DB_CLOSE_DELAY=-1";
  private static Connection db;

  @BeforeAll
  static void database() throws Exception {
    // This plain connection autocommits by default, so the schema and the three units are visible
    // to the panel's connection.
    db = DriverManager.getConnection(URL);
    try (Statement st = db.createStatement()) {
      st.execute("RUNSCRIPT FROM 'classpath:/sql/eko.sql'");
      st.execute("INSERT INTO c_merjed(xc,xx,nazov) VALUES(1,'KS','KUS')");
      st.execute("INSERT INTO c_merjed(xc,xx,nazov) VALUES(1,'KG','KILOGRAM')");
      st.execute("INSERT INTO c_merjed(xc,xx,nazov) VALUES(1,'L','LITER')");
    }
    TngConnection local = new TngConnection();
    local.setHost(URL);
    local.setAutoCommit(false);
    local.connect();
    KasaShare.connectionLocal = local;
    TngSwing.waitMsg = false;
  }

  @Test
  void findsFiltersAndSavesAnEditedUnit() throws Exception {
    PanelMjEdit panel = onEdt(() -> new PanelMjEdit(true));
    // runModal blocks until the dialog closes, so it runs off the test thread and its result is
    // collected at the end.
    CompletableFuture<Boolean> list = CompletableFuture.supplyAsync(() -> WindowDialog.runModal(panel, 96));
    WindowDialog listDialog = waitDialog(w -> SwingUtilities.isDescendingFrom(panel, w));
    // The row count is polled, since the table may not be filled yet when the dialog first shows.
    waitUntil(() -> panel.getTable().getRowCount() == 3);

    onEdt(() -> {
      // The lowercase filter "kilo" must still match the name KILOGRAM, leaving one row.
      panel.filter.setString(PanelMjEdit.FILTER_NAZOV, "kilo");
      panel.tableRefresh();
      return null;
    });
    assertEquals(1, (int) onEdt(() -> panel.getTable().getRowCount()));
    assertEquals("KG", onEdt(() -> panel.getTable().getSelectedColumnValueAsString(0)));

    // tableEdit opens a modal form, so it is posted with invokeLater. invokeAndWait would block
    // the test until the form closed.
    SwingUtilities.invokeLater(panel::tableEdit);
    WindowDialog form = waitDialog(w -> find(w, PanelMjForm.class) != null);
    // texts looks only at direct children, so the fields keep the form's own order and index 1 is
    // the name.
    List<JTextComponent> fields = texts(find(form, PanelMjForm.class));
    assertEquals("KILOGRAM", onEdt(() -> fields.get(1).getText()));

    // An empty name is refused with the form's message; the form stays open and nothing is saved.
    onEdt(() -> { fields.get(1).setText(""); return null; });
    SwingUtilities.invokeLater(form::buttonOkAction);
    // Any visible dialog other than the form and the list is taken as the message.
    WindowDialog msg = waitDialog(w -> w != form && w != listDialog);
    assertTrue(onEdt(() -> hasText(msg, "Zadajte názov mernej jednotky")));
    SwingUtilities.invokeLater(msg::buttonNextAction);
    waitUntil(() -> !msg.isShowing());
    assertTrue(form.isShowing());
    assertEquals("KILOGRAM", query("SELECT nazov FROM c_merjed WHERE xx='KG'"));

    onEdt(() -> { fields.get(1).setText("KILOGRAMY"); return null; });
    SwingUtilities.invokeLater(form::buttonOkAction);
    waitUntil(() -> !form.isShowing());
    assertEquals("KILOGRAMY", query("SELECT nazov FROM c_merjed WHERE xx='KG'"));
    // After the save the list shows the new name in row 0, the only row left by the filter.
    waitUntil(() -> "KILOGRAMY".equals(panel.getTable().getTableModel().getObject(0, 1)));

    // F8 on the table reaches the delete button beside it; its question is declined
    SwingUtilities.invokeLater(() -> SwingUtilities.processKeyBindings(
        new KeyEvent(panel.getTable(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F8, KeyEvent.CHAR_UNDEFINED)));
    // Any visible dialog other than the list is the delete question, which must name the unit KG.
    WindowDialog ask = waitDialog(w -> w != listDialog);
    assertTrue(onEdt(() -> hasText(ask, "vymazať mernú jednotku KG")));
    SwingUtilities.invokeLater(ask::buttonCancelAction);
    waitUntil(() -> !ask.isShowing());

    SwingUtilities.invokeLater(listDialog::buttonCancelAction);
    // Cancelling the list makes runModal return false, and get waits at most 10 s for it.
    assertFalse(list.get(10, TimeUnit.SECONDS));
  }

  // ---------------------------------------------------------------------------

  private static String query(String sql) throws Exception {
    // assertTrue fails the test when the query finds no row.
    try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      assertTrue(rs.next());
      return rs.getString(1);
    }
  }

  /**
   * Runs c on the event thread and hands back its result. The Runnable cannot throw checked
   * exceptions, so one thrown by c is carried out in an array and rethrown on the calling thread.
   */
  private static <T> T onEdt(Callable<T> c) throws Exception {
    Object[] r = new Object[1];
    Exception[] e = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try { r[0] = c.call(); } catch (Exception x) { e[0] = x; }
    });
    if (e[0] != null) throw e[0];
    @SuppressWarnings("unchecked") T t = (T) r[0];
    return t;
  }

  private static void waitUntil(Callable<Boolean> condition) throws Exception {
    // 100 tries, 100 ms apart, give the 10 s limit. Each check runs on the event thread.
    for (int i = 0; i < 100; i++) {
      if (onEdt(condition)) return;
      Thread.sleep(100);
    }
    fail("condition not met in 10 s");
  }

  private static WindowDialog waitDialog(Predicate<Window> which) throws Exception {
    WindowDialog[] found = new WindowDialog[1];
    waitUntil(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof WindowDialog && w.isShowing() && which.test(w)) found[0] = (WindowDialog) w;
      return found[0] != null;
    });
    return found[0];
  }

  /**
   * Checks c itself first, then its children depth-first, and returns the first match or null.
   */
  private static <T> T find(Component c, Class<T> type) {
    if (type.isInstance(c)) return type.cast(c);
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents()) {
        T t = find(child, type);
        if (t != null) return t;
      }
    return null;
  }

  private static List<JTextComponent> texts(Container c) {
    List<JTextComponent> list = new ArrayList<>();
    for (Component child : c.getComponents())
      if (child instanceof JTextComponent) list.add((JTextComponent) child);
    return list;
  }

  private static boolean hasText(Component c, String text) {
    if (c instanceof JTextComponent && ((JTextComponent) c).getText().contains(text)) return true;
    // String.valueOf turns a null label text into "null", so contains never sees null.
    if (c instanceof JLabel && String.valueOf(((JLabel) c).getText()).contains(text)) return true;
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents())
        if (hasText(child, text)) return true;
    return false;
  }
}
