package kasa;

import java.awt.Color;

/**
 * Item that PanelToolsMatrixGrid shows as one button: label, background colour and the key that
 * presses it.
 */
public interface Buttonable {

	String getLabel();

	/** null keeps the button's default background. */
	Color getColor();

	/** KeyEvent key code, 0 when the item has no key. */
	int getKeyCode();

	/** KeyEvent modifiers of getKeyCode, 0 for none. */
	int getKeyModifier();
}
