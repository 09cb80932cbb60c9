package panels.tools;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;

import panels.TngPanel;

/**
 * Base of the menu cards that the main window shows on its desktop (Pokladňa, Uzávierky, ...).
 * Buttons added with add(component) line up in two columns from the top left; a card with its own
 * layout sets it over this one.
 */
public class ToolsPanel extends TngPanel
{
	private final JPanel jButtons = new JPanel(new GridLayout(0, 2, 10, 10));

	public ToolsPanel()
	{
		setOpaque(false);
		jButtons.setOpaque(false);
		setLayout(new FlowLayout(FlowLayout.LEFT, 20, 20));
		super.addImpl(jButtons, null, -1);
	}

	/**
	 * With the card's own layout the component goes into the card itself, otherwise into the next
	 * cell of the button columns.
	 */
	@Override
	protected void addImpl(java.awt.Component comp, Object constraints, int index)
	{
		if (getLayout() instanceof FlowLayout && comp != jButtons)
			jButtons.add(comp, constraints, index);
		else
			super.addImpl(comp, constraints, index);
	}

	/** Cards that rebuild their buttons on every show (Uzávierky, Terminál) clear the button columns. */
	@Override
	public void removeAll()
	{
		if (jButtons.getParent() == this)
			jButtons.removeAll();
		else
			super.removeAll();
	}

	@Override
	public void setLayout(java.awt.LayoutManager manager)
	{
		// A card's own layout replaces the button columns.
		if (jButtons != null && !(manager instanceof FlowLayout) && jButtons.getParent() == this)
			remove(jButtons);
		super.setLayout(manager);
	}
}
