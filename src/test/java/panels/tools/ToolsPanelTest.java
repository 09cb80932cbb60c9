package panels.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/** The menu cards that rebuild their buttons on every show (Uzávierky, Terminál). */
class ToolsPanelTest {

	@Test
	void rebuiltButtonsStayInTheButtonColumns() {
		ToolsPanel p = new ToolsPanel();
		p.add(new JButton("A"));
		p.removeAll();
		p.add(new JButton("B"));
		p.add(new JButton("C"));
		assertEquals(1, p.getComponentCount());
		Container columns = (Container) p.getComponent(0);
		assertEquals(2, columns.getComponentCount());
		assertEquals("B", ((JButton) columns.getComponent(0)).getText());
	}
}
