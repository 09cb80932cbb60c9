package swing;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Zbiera chyby kontroly panelov (doValidate). Prva chyba sa zobrazi a jej komponent dostane fokus.
 */
public class TngValidationError
{
  private final List<Component> components = new ArrayList<>();
  private final List<String> messages = new ArrayList<>();

  public void addError(Component component, String message)
  {
    components.add(component);
    messages.add(message);
  }

  /**
   * Zobrazi prvu chybu a vrati false; bez chyb vrati true.
   */
  public boolean show()
  {
    if (messages.isEmpty())
      return true;
    return TngSwing.msgNovalid(messages.get(0), components.get(0));
  }
}
