package panels.buttons;

import java.awt.Dimension;

import swing.component.TngButton;

/**
 * Button of a submenu card (panels.tools.ToolsPanel): icon and text from the left, all of the
 * same size.
 */
public class ToolsButtonSubmenu extends TngButton
{
	public ToolsButtonSubmenu(String text)
	{
		setText(text);
		setFocusable(false);
		setHorizontalAlignment(LEFT);
		setPreferredSize(new Dimension(360, 56));
	}
}
