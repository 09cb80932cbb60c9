package panels.desks;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Mouse on one desk of PanelDeskEdit: a click goes to deskComponentClicked, a drag moves the desk
 * (or the selected desks) by the distance the mouse moved since the last drag event.
 */
public class DeskComponentDraggAdapter extends MouseInputAdapter {

	private final PanelDeskEdit panel;
	private boolean dragging;
	private int lastX;
	private int lastY;

	public DeskComponentDraggAdapter(PanelDeskEdit panel) {
		this.panel = panel;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		dragging = false;
		// screen coordinates, because the desk moves under the mouse
		lastX = e.getXOnScreen();
		lastY = e.getYOnScreen();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (!(e.getSource() instanceof DeskComponent)) return;
		DeskComponent deskComponent = (DeskComponent) e.getSource();
		if (!dragging) {
			dragging = true;
			panel.deskComponentDraggingStart(e, deskComponent);
		}
		int dx = e.getXOnScreen() - lastX;
		int dy = e.getYOnScreen() - lastY;
		if (dx == 0 && dy == 0) return;
		lastX = e.getXOnScreen();
		lastY = e.getYOnScreen();
		panel.deskComponentDragged(e, deskComponent, new Dimension(dx, dy));
		panel.repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (dragging && e.getSource() instanceof DeskComponent) {
			panel.deskComponentDraggingEnd(e, (DeskComponent) e.getSource());
		}
		dragging = false;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() instanceof DeskComponent) {
			panel.deskComponentClicked(e, (DeskComponent) e.getSource());
		}
	}
}
