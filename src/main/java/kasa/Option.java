package kasa;

import javax.swing.Icon;

/**
 * One choice offered by PanelOptions: the text of its button and an optional icon.
 */
public class Option {

	public final String text;
	public final Icon icon;

	public Option(String text) {
		this(text, null);
	}

	public Option(String text, Icon icon) {
		this.text = text;
		this.icon = icon;
	}

	@Override
	public String toString() {
		return text;
	}
}
