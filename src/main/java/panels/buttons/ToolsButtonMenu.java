package panels.buttons;

import java.awt.Font;

import swing.component.TngButton;

/**
 * Button of the main menu. It names the card of the desktop it shows (null for a button that only
 * runs an action) and shows whether its card is the active one.
 */
public class ToolsButtonMenu extends TngButton
{
	private String cardName;

	public ToolsButtonMenu()
	{
		setFocusable(false);
		setHorizontalAlignment(LEFT);
	}

	public void setCardName(String cardName)
	{
		this.cardName = cardName;
	}

	public String getCardName()
	{
		return cardName;
	}

	/**
	 * The selected (active) menu button is written in bold.
	 */
	@Override
	public void setSelected(boolean selected)
	{
		super.setSelected(selected);
		Font f = getFont();
		if (f != null)
			setFont(f.deriveFont(selected ? Font.BOLD : Font.PLAIN));
	}
}
