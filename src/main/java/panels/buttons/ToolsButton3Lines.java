package panels.buttons;

import java.awt.Dimension;

import swing.component.TngButton;

/**
 * Button of a hotkey grid: its label wraps to at most three centred lines, and it carries the
 * object it stands for (e.g. a Buttonable), which the grid hands to its listener.
 */
public class ToolsButton3Lines extends TngButton
{
	public Object userObject;

	public ToolsButton3Lines()
	{
		setFocusable(false);
		setHorizontalAlignment(CENTER);
		setPreferredSize(new Dimension(120, 64));
	}

	/**
	 * Plain text; html is added here so the label wraps, and lines past the third are dropped.
	 */
	@Override
	public void setText(String text)
	{
		if (text == null || text.length() == 0)
		{
			super.setText(text);
			return;
		}
		String[] lines = text.split("\n", -1);
		StringBuilder h = new StringBuilder("<html><center>");
		for (int i = 0; i < lines.length && i < 3; i++)
		{
			if (i > 0)
				h.append("<br>");
			h.append(lines[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		h.append("</center></html>");
		super.setText(h.toString());
	}

	/**
	 * Names the key that works the button (without binding it), shown in its tool tip.
	 */
	public void setHitKeyText(String hitKeyText)
	{
		setToolTipText(hitKeyText);
	}
}
