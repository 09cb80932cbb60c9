package swing.component;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Textove pole programu. Enter vyvola akciu a posunie fokus na dalsi komponent; akcia sa vyvola aj
 * pri strate fokusu, ak sa text zmenil. Pisany text kontroluje accept (najvacsia dlzka, v podtriedach
 * cislo alebo datum); odmietnuty vstup sa neprejavi a pipne. Text nastaveny programom (setText) sa
 * nekontroluje.
 */
public class TngTextField extends JTextField
{
  private int maxLength = 0;
  private boolean enterTransferFocus = true;
  private boolean actionLostFocus = true;
  private boolean programmatic = false;
  private String textAtFocus = "";

  public TngTextField()
  {
    this(0);
  }

  /** maxLength 0 znamena bez obmedzenia. */
  public TngTextField(int maxLength)
  {
    super();
    this.maxLength = maxLength;
    ((AbstractDocument)getDocument()).setDocumentFilter(new Filter());
    // vlastna akcia pre Enter: JTextField by ju bez posluchaca akcie nevyvolal a fokus by neposunul
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "tngEnter");
    getActionMap().put("tngEnter", new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        postActionEvent();
      }
    });
    addFocusListener(new FocusAdapter()
    {
      public void focusGained(FocusEvent e)
      {
        textAtFocus = getText();
      }

      public void focusLost(FocusEvent e)
      {
        if (actionLostFocus && !e.isTemporary() && isEditable() && !getText().equals(textAtFocus))
          fireAction();
      }
    });
  }

  public int getMaxLength()
  {
    return maxLength;
  }

  /** Enter len vyvola akciu, fokus ostane v poli. */
  public void enterNotTransferFocus()
  {
    enterTransferFocus = false;
  }

  /** Strata fokusu akciu nevyvola. */
  public void actionNotLostFocus()
  {
    actionLostFocus = false;
  }

  public void setReadOnly(boolean readOnly)
  {
    setEditable(!readOnly);
    setFocusable(!readOnly);
  }

  public boolean isEmpty()
  {
    return getText().trim().isEmpty();
  }

  public void empty()
  {
    setText("");
  }

  @Override
  public void setText(String text)
  {
    programmatic = true;
    try
    {
      super.setText(text);
    }
    finally
    {
      programmatic = false;
    }
  }

  /** Enter: akcia a posun fokusu. */
  @Override
  public void postActionEvent()
  {
    fireAction();
    if (enterTransferFocus && isFocusOwner())
      transferFocus();
  }

  /** Vyvola akciu bez posunu fokusu. */
  protected void fireAction()
  {
    textAtFocus = getText();
    super.postActionEvent();
  }

  /** Uprava pisaneho textu (napr. velke pismena). */
  protected String convert(String text)
  {
    return text;
  }

  /** Moze pole obsahovat tento text? */
  protected boolean accept(String text)
  {
    return (maxLength <= 0) || (text.length() <= maxLength);
  }

  private class Filter extends DocumentFilter
  {
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException
    {
      replace(fb, offset, 0, text, attr);
    }

    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException
    {
      replace(fb, offset, length, "", null);
    }

    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
    {
      text = (text == null) ? "" : convert(text);
      if (!programmatic)
      {
        String old = fb.getDocument().getText(0, fb.getDocument().getLength());
        String result = old.substring(0, offset) + text + old.substring(offset + length);
        if (!accept(result))
        {
          UIManager.getLookAndFeel().provideErrorFeedback(TngTextField.this);
          return;
        }
      }
      fb.replace(offset, length, text, attrs);
    }
  }
}
