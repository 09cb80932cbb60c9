package swing.component;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;

class TngTextFieldTest {

  /** Types text key by key at the end of the field. */
  private static void type(TngTextField field, String text) throws BadLocationException {
    Document d = field.getDocument();
    for (char c : text.toCharArray())
      d.insertString(d.getLength(), String.valueOf(c), null);
  }

  @Test
  void bigDecimalParsesTypedNumberAndRefusesOthers() throws Exception {
    TngTextFieldBigDecimal f = new TngTextFieldBigDecimal();
    f.setFieldSize('+', 11, 2);
    type(f, "12,5");
    assertEquals(new BigDecimal("12.5"), f.getBigDecimal());
    type(f, "7");
    type(f, "1");    // third decimal place
    type(f, "x");
    assertEquals("12,57", f.getText());
    f.empty();
    type(f, "-");    // only positive
    type(f, "abc");
    assertEquals("", f.getText());
    assertNull(f.getBigDecimalOrNull());
    assertEquals(BigDecimal.ZERO, f.getBigDecimal());
    type(f, "1234567890"); // at most 9 integer digits
    assertEquals("123456789", f.getText());
  }

  @Test
  void dateParsesTypedDateAndRefusesOthers() throws Exception {
    TngTextFieldDate f = new TngTextFieldDate();
    type(f, "17.12.2026");
    assertEquals(new SimpleDateFormat("dd.MM.yyyy").parse("17.12.2026"), f.getDate());
    type(f, "1");
    assertEquals("17.12.2026", f.getText());
    f.empty();
    type(f, "abc");
    assertEquals("", f.getText());
    type(f, "31.02.2026"); // no such day
    assertNull(f.getDate());
    f.empty();
    assertNull(f.getDate());
  }
}
