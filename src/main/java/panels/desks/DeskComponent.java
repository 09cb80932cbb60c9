package panels.desks;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;

import kasa.Desk;

import swing.component.TngButton;

/**
 * One desk in a PanelDesk: a button with the desk's code, marked (selected) in another colour.
 */
public class DeskComponent extends TngButton {

	private static final Color COLOR_SELECTED = new Color(214, 53, 0);
	private static final Color COLOR_NORMAL = new Color(238, 238, 238);

	private final Desk deskItem;

	public DeskComponent(Desk deskItem) {
		this.deskItem = deskItem;
		setMargin(new Insets(0, 0, 0, 0));
		setFocusable(false);
		setSelected(false);
		refreshText();
	}

	public Desk getDeskItem() {
		return deskItem;
	}

	/** Shows the desk's code again, after it was edited. */
	private void refreshText() {
		setText(Integer.toString(deskItem.code));
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		setBackground(selected ? COLOR_SELECTED : COLOR_NORMAL);
		setForeground(selected ? Color.WHITE : Color.BLACK);
	}

	/** The desk's rectangle in panel pixels for a workplace at x, y with factor pixels per unit. */
	public Rectangle getTranslatedRectangle(int x, int y, double factor) {
		return new Rectangle(
			x + (int) (deskItem.x * factor),
			y + (int) (deskItem.y * factor),
			Math.max(1, (int) (deskItem.width * factor)),
			Math.max(1, (int) (deskItem.height * factor)));
	}

	/** Moves and sizes the button to the desk's place in the workplace. */
	public void translate(int x, int y, double factor) {
		setBounds(getTranslatedRectangle(x, y, factor));
		refreshText();
	}
}
