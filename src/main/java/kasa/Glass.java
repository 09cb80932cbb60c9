package kasa;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * Glass pane of Kasa and WindowDialog. While visible (Kasa while a dialog is open above it) it
 * dims the window lightly and swallows its mouse and keyboard input.
 */
public class Glass extends JComponent {

	private static final Color SHADE = new Color(128, 128, 128, 40);

	public Glass() {
		setOpaque(false);
		MouseAdapter mouse = new MouseAdapter() {};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addMouseWheelListener(mouse);
		addKeyListener(new KeyAdapter() {});
		setFocusTraversalKeysEnabled(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(SHADE);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
