package panels.buttons;

import java.awt.Insets;

import swing.component.TngButton;

/**
 * Small toolbar button (icon with its hit key) of the list panels and forms; it takes no focus,
 * so the keys stay with the table or field that has it.
 */
public class ToolsButtonDefault extends TngButton
{
	public ToolsButtonDefault()
	{
		setFocusable(false);
		setMargin(new Insets(2, 4, 2, 4));
	}

	/**
	 * Names the key that works the button (without binding it, see setHitKey): shown in its tool
	 * tip, and as its text when it has none (an icon-only button).
	 */
	public void setHitKeyText(String hitKeyText)
	{
		setToolTipText(hitKeyText);
		if (getText() == null || getText().length() == 0)
			setText(hitKeyText);
	}
}
