package swing.component;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class TngComboBoxTest {

  /** Text typed into an editable list counts before it is confirmed (OK pressed at once). */
  @Test
  void editableGivesTypedTextNotYetConfirmed() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      TngComboBox<String> c = new TngComboBox<>();
      c.setModel(new DefaultComboBoxModel<>(new String[] {"Darček"}));
      c.setEditable(true);
      c.setSelectedItem(null);
      ((JTextComponent) c.getEditor().getEditorComponent()).setText("bez tašky");
      assertNull(c.getSelectedItem());
      assertEquals("bez tašky", c.getText());
    });
  }
}
