package swing.component;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import library.TngUtilities;

import panels.PanelDateChooser;

/**
 * Pole pre datum v tvare dd.MM.yyyy. Pisat sa daju len cifry a bodky v tomto tvare; datum sa
 * da vybrat aj z kalendara (PanelDateChooser): dvojklik alebo F4, pri setSelectableOnly aj klik a
 * medzernik, ked sa datum pisat neda.
 */
public class TngTextFieldDate extends TngTextField
{
  private static final String FORMAT = "dd.MM.yyyy";
  private static final Pattern TYPED = Pattern.compile("\\d{0,2}(\\.\\d{0,2}(\\.\\d{0,4})?)?");

  private boolean selectableOnly = false;

  public TngTextFieldDate()
  {
    super(FORMAT.length());
    setColumns(FORMAT.length());
    addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if (isEnabled() && (e.getClickCount() == 2 || (selectableOnly && e.getClickCount() == 1)))
          choose();
      }
    });
    getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), "tngChoose");
    getActionMap().put("tngChoose", new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        choose();
      }
    });
  }

  /** Datum sa neda pisat, len vybrat z kalendara alebo posunut (changeDay). */
  public void setSelectableOnly(boolean selectableOnly)
  {
    this.selectableOnly = selectableOnly;
    setEditable(!selectableOnly);
    if (selectableOnly)
      getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "tngChoose");
    else
      getInputMap(JComponent.WHEN_FOCUSED).remove(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
  }

  @Override
  protected boolean accept(String text)
  {
    return super.accept(text) && TYPED.matcher(text).matches();
  }

  /** Datum, alebo null ak pole je prazdne alebo neobsahuje platny datum. */
  public Date getDate()
  {
    String t = getText().trim();
    if (t.isEmpty())
      return null;
    SimpleDateFormat f = new SimpleDateFormat(FORMAT);
    f.setLenient(false);
    try
    {
      // rok musi mat styri cifry, inak by "1.1.26" bol rok 26
      if (!t.matches("\\d{1,2}\\.\\d{1,2}\\.\\d{4}"))
        return null;
      return f.parse(t);
    }
    catch (ParseException e)
    {
      return null;
    }
  }

  /** null vyprazdni pole. */
  public void setDate(Date date)
  {
    setText(TngUtilities.dateToStr(date));
  }

  /** Posunie datum (prazdny od dnes) o pocet dni a vyvola akciu. */
  public void changeDay(int days)
  {
    Date d = getDate();
    setDate(TngUtilities.dateAddDays(d == null ? new Date() : d, days));
    fireAction();
  }

  /** Vyber z kalendara; zrusenie necha datum bez zmeny. */
  private void choose()
  {
    Date d = getDate();
    Date chosen = PanelDateChooser.runModal(d == null ? new Date() : d);
    if (chosen == null)
      return;
    setDate(chosen);
    fireAction();
  }
}
