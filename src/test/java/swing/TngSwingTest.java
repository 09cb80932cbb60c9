package swing;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import kasa.WindowDialog;

/** Needs a display (xvfb-run). */
class TngSwingTest {

  /** Runs msgAsk off the event thread, presses a button of the shown dialog, returns the answer. */
  private static boolean askAndPress(Consumer<WindowDialog> press) throws Exception {
    TngSwing.waitMsg = false;
    CompletableFuture<Boolean> answer = CompletableFuture.supplyAsync(() -> TngSwing.msgAsk("Otázka?"));
    WindowDialog dialog = null;
    for (int i = 0; i < 100 && dialog == null; i++) {
      Thread.sleep(100);
      for (Window w : Window.getWindows())
        if (w instanceof WindowDialog && w.isShowing())
          dialog = (WindowDialog) w;
    }
    assertNotNull(dialog, "msgAsk shows a WindowDialog");
    WindowDialog d = dialog;
    SwingUtilities.invokeLater(() -> press.accept(d));
    return answer.get(10, TimeUnit.SECONDS);
  }

  @Test
  void msgAskIsTrueForOkAndFalseForCancel() throws Exception {
    assertTrue(askAndPress(WindowDialog::buttonOkAction));
    assertFalse(askAndPress(WindowDialog::buttonCancelAction));
  }

  @Test
  void everyIconNameInTheCodeLoads() throws Exception {
    Pattern p = Pattern.compile("Icons\\.getIcon\\(\"([^\"]+)\"");
    Set<String> names = new TreeSet<>();
    try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
      for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
        Matcher m = p.matcher(Files.readString(f));
        while (m.find())
          names.add(m.group(1));
      }
    }
    assertFalse(names.isEmpty());
    for (String name : names)
      assertFalse(Icons.isUnknown(Icons.getIcon(name)), name);
    assertTrue(Icons.isUnknown(Icons.getIcon("no_such_icon.png")));
  }
}
