package panels.buttons;

import java.awt.Dimension;

import swing.component.TngButton;

/**
 * Large button of a dialog that offers several ways to finish it (e.g. save and print, save only,
 * cancel); the text sits under the icon.
 */
public class ToolsButtonDlg extends TngButton
{
	public ToolsButtonDlg()
	{
		setFocusable(false);
		setVerticalTextPosition(BOTTOM);
		setHorizontalTextPosition(CENTER);
		setMinimumSize(new Dimension(120, 60));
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
