package swing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/** What the GUI tests look for in the windows of the program. */
public final class Gui {

	private Gui() {
	}

	/** The first component of this type inside c, or null. */
	public static Component find(Container c, Class<?> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return child;
			Component f = child instanceof Container ? find((Container) child, type) : null;
			if (f != null) return f;
		}
		return null;
	}

	/** The first component of this name inside c, or null. */
	public static Component findNamed(Container c, String name) {
		for (Component child : c.getComponents()) {
			if (name.equals(child.getName())) return child;
			Component f = child instanceof Container ? findNamed((Container) child, name) : null;
			if (f != null) return f;
		}
		return null;
	}

	/** The texts of the labels and text components inside c, a line each. */
	public static void collect(Container c, StringBuilder sb) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel) sb.append(((JLabel) child).getText()).append('\n');
			if (child instanceof JTextComponent) sb.append(((JTextComponent) child).getText()).append('\n');
			if (child instanceof Container) collect((Container) child, sb);
		}
	}

	/** Clicks the buttons with this text inside c. */
	public static void click(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) ((AbstractButton) child).doClick();
			else if (child instanceof Container) click((Container) child, text);
		}
	}
}
