package panels.desks;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import kasa.Desk;
import kasa.Desks;

import panels.TngPanel;

/**
 * Room with desks: the workplace (room) is drawn as large as the panel allows, keeping its
 * proportions, and every desk is a DeskComponent placed by its room units times workPlaceFactor.
 */
public class PanelDesk extends TngPanel {

	private static final int MARGIN = 6;

	/** Desks in the order they were added. */
	protected List<DeskComponent> deskComponents = new ArrayList<>();

	/** Workplace rectangle in panel pixels. */
	protected int workPlaceX;
	protected int workPlaceY;
	protected int workPlaceWidth;
	protected int workPlaceHeight;
	/** Pixels per room unit. */
	protected double workPlaceFactor = 0.1;

	private Dimension roomSize = new Dimension(Desks.DEF_ROOM_SIZE);
	private Color workPlaceColor = Desks.DEF_COLOR;
	private ImageIcon workPlaceImage;

	public PanelDesk() {
		setLayout(null);
		setPreferredSize(new Dimension(800, 480));
	}

	public void setWorkPlaceImage(ImageIcon image) {
		workPlaceImage = image;
		repaint();
	}

	public void setWorkPlaceColor(Color color) {
		workPlaceColor = color;
		repaint();
	}

	public void setRoomSize(Dimension size) {
		roomSize = new Dimension(size);
		revalidate();
		repaint();
	}

	public void addDeskItems(List<Desk> desks) {
		for (Desk desk : desks) {
			addDeskComponent(new DeskComponent(desk));
		}
	}

	public void addDeskComponent(DeskComponent deskComponent) {
		deskComponents.add(deskComponent);
		add(deskComponent);
		deskComponent.translate(workPlaceX, workPlaceY, workPlaceFactor);
		repaint();
	}

	public void removeDeskComponent(DeskComponent deskComponent) {
		deskComponents.remove(deskComponent);
		remove(deskComponent);
		repaint();
	}

	public List<DeskComponent> getDeskComponents() {
		return deskComponents;
	}

	public List<DeskComponent> getDeskComponentsSelected() {
		List<DeskComponent> selected = new ArrayList<>();
		for (DeskComponent c : deskComponents) {
			if (c.isSelected()) selected.add(c);
		}
		return selected;
	}

	public List<Desk> getDeskItems() {
		List<Desk> desks = new ArrayList<>();
		for (DeskComponent c : deskComponents) {
			desks.add(c.getDeskItem());
		}
		return desks;
	}

	public void deselectAllDeskComponents() {
		for (DeskComponent c : deskComponents) {
			c.setSelected(false);
		}
	}

	/** Brings the desk above the others. */
	public void topDeskComponent(DeskComponent deskComponent) {
		setComponentZOrder(deskComponent, 0);
		repaint();
	}

	/**
	 * Fits the room into the panel, centred, and places the desks again.
	 */
	@Override
	public void doLayout() {
		int w = Math.max(1, getWidth() - 2 * MARGIN);
		int h = Math.max(1, getHeight() - 2 * MARGIN);
		workPlaceFactor = Math.min((double) w / Math.max(1, roomSize.width), (double) h / Math.max(1, roomSize.height));
		workPlaceWidth = (int) (roomSize.width * workPlaceFactor);
		workPlaceHeight = (int) (roomSize.height * workPlaceFactor);
		workPlaceX = (getWidth() - workPlaceWidth) / 2;
		workPlaceY = (getHeight() - workPlaceHeight) / 2;
		for (DeskComponent c : deskComponents) {
			c.translate(workPlaceX, workPlaceY, workPlaceFactor);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(workPlaceColor);
		g.fillRect(workPlaceX, workPlaceY, workPlaceWidth, workPlaceHeight);
		if (workPlaceImage != null) {
			g.drawImage(workPlaceImage.getImage(), workPlaceX, workPlaceY, workPlaceWidth, workPlaceHeight, this);
		}
		g.setColor(Color.DARK_GRAY);
		g.drawRect(workPlaceX, workPlaceY, workPlaceWidth - 1, workPlaceHeight - 1);
		paintCustom(g);
	}

	/** Drawn over the workplace, under the desks; nothing here. */
	public void paintCustom(Graphics g) {
	}
}
