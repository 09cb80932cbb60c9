/*
 * Lets the user arrange desks on the editing workplace with the mouse. A press and drag on the
 * empty background draws a dashed rectangle: mousePressed anchors it, mouseDragged sizes it and
 * paintCustom draws it. On release, every desk the rectangle intersects becomes selected. The
 * deskComponent* methods handle clicks and drags on single desks: they select and raise a desk,
 * open its config dialog, or move the whole selection while keeping it inside the workplace.
 */
package panels.desks;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.MouseInputListener;

import kasa.Desk;
import kasa.WindowDialog;

import panels.config.PanelConfigDesk;

import swing.TngSwing;

/**
 * Panel tabuľky v dialógu stôl editor.
 */
public class PanelDeskEdit extends PanelDesk implements MouseInputListener {

	/** Adapter rieši presúvanie jedného stola s komponentom. */
	private DeskComponentDraggAdapter deskComponentAdapter
		= new DeskComponentDraggAdapter(this);
	/** Posledný aktívny DeskComponent. */
	private DeskComponent lastActiveDeskComponent;

	/** Či je panel v stave presúvania. */
	private boolean dragging;
	/** Kde sa začal presúvať panel na podklade. */
	private Point draggingStart;
	/** Rozmer presúvaného obdĺžnika. */
	private Dimension draggingSize;
	/** Rozdiel súradníc (ukazatele minus súradnice panela) pri začatí presúvania. */
	private Point offset;

	public PanelDeskEdit() {
		try {
			jbInit();
		} catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void jbInit() throws Exception {
		// The panel gets background events only, because Swing sends presses on a desk to that
		// desk's own listener, deskComponentAdapter, which is registered in addDeskComponent.
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Pridá stôl do panela, nastaví listener pre mouse.
	 */
	@Override
	public void addDeskComponent(DeskComponent deskComponent) {
		// A newly added desk becomes the last active one, so the next createDesk copies its size.
		lastActiveDeskComponent = deskComponent;
		deskComponent.addMouseListener(deskComponentAdapter);
		deskComponent.addMouseMotionListener(deskComponentAdapter);
		super.addDeskComponent(deskComponent);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// nothing
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// nothing
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// nothing
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// nothing
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The press point is the anchor: mouseDragged subtracts it to get the signed drag extent,
		// and deskDraggingStart copies it as the rectangle's corner.
		offset = e.getPoint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		offset = null;
		// A release after a drag finishes rubber-band selection, while a plain single click on the
		// background clears the selection.
		if (dragging) {
			dragging = false;
			deskDraggingEnd(e);
		}
		else if (e.getClickCount() == 1) {
			deselectAllDeskComponents();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Only the first drag event after a press records the start corner; later ones update the
		// size.
		if (!dragging) {
			deskDraggingStart(e);
		}
		dragging = true;

		// This is the signed extent from the press point. For example, a press at (100, 50) and a
		// drag to (60, 80) give (-40, 30).
		int newX = e.getX() - offset.x;
		int newY = e.getY() - offset.y;
		deskDragged(e, new Dimension(newX, newY));
	}

	/**
	 * Začiatok presúvania obdĺžnika na podklade.
	 */
	protected void deskDraggingStart(MouseEvent mouseEvent) {
		draggingStart = new Point(offset);
	}

	/**
	 * Presúvanie obdĺžnika na podklade.
	 */
	protected void deskDragged(MouseEvent mouseEvent, Dimension dimension) {
		draggingSize = dimension;
		repaint();
	}

	/**
	 * Koniec presúvania obdĺžnika na podklade.
	 */
	protected void deskDraggingEnd(MouseEvent mouseEvent) {
		// Rubber-band selection replaces the previous selection rather than adding to it.
		deselectAllDeskComponents();

		Rectangle dragRect = getDragRectangle();
		for (DeskComponent deskComponent : deskComponents) {
			Rectangle deskComponentRect =
					deskComponent.getTranslatedRectangle(workPlaceX, workPlaceY, workPlaceFactor);
			if (dragRect.intersects(deskComponentRect)) {
				deskComponent.setSelected(true);
			}
		}

		// Clearing the start stops paintCustom from drawing the rectangle.
		draggingStart = null;
		repaint();
	}

	/**
	 * Začiatok presúvania jedného stola na podklade.
	 */
	protected void deskComponentDraggingStart(MouseEvent mouseEvent, DeskComponent deskComponent) {
		lastActiveDeskComponent = deskComponent;
		// Dragging a desk raises it and makes it the size template for createDesk.
		topDeskComponent(deskComponent);
	}

	/**
	 * Koniec presúvania jedneho stola na podklade.
	 */
	protected void deskComponentDraggingEnd(MouseEvent mouseEvent, DeskComponent deskComponentDragged) {
		// nothing
	}

	/**
	 * Nastane klik na stôl v podklade.
	 */
	protected void deskComponentClicked(MouseEvent mouseEvent, DeskComponent deskComponent) {
		lastActiveDeskComponent = deskComponent;
		topDeskComponent(deskComponent);
		// A double click selects the desk and opens PanelConfigDesk for it alone. The panel
		// repaints only if setData and the modal dialog both return true.
		if (mouseEvent.getClickCount() == 2) {
			deskComponent.setSelected(true);
			PanelConfigDesk form = new PanelConfigDesk();
			List<Desk> deskItems = new ArrayList<Desk>();
			deskItems.add(deskComponent.getDeskItem());
			if (form.setData(this, deskItems) && WindowDialog.runModal(form, 3)) {
				repaint();
			}
		}
		else if (mouseEvent.isControlDown()) {
			deskComponent.setSelected(!deskComponent.isSelected());
		}
		else {
			// A plain click deselects the other desks. If any were selected, this desk ends up
			// selected; otherwise its selection toggles.
			boolean otherSelected = false;
			for (DeskComponent c : deskComponents) {
				if (c != deskComponent && c.isSelected()) {
					otherSelected = true;
					c.setSelected(false);
				}
			}
			deskComponent.setSelected(otherSelected ? true : !deskComponent.isSelected());
		}
	}

	/**
	 * Presúvaný stôl v podklade.
	 */
	public void deskComponentDragged(MouseEvent mouseEvent, DeskComponent deskComponentDragged, Dimension dimension) {
		// Pixel deltas become desk units. For example, 30 px at factor 0.1 gives 300.
		int addX = (int) (dimension.width / workPlaceFactor);
		int addY = (int) (dimension.height / workPlaceFactor);

		// Dragging an unselected desk makes it the only selection; dragging a selected desk moves
		// the whole selection.
		if (!deskComponentDragged.isSelected()) {
			deselectAllDeskComponents();

			deskComponentDragged.setSelected(true);
		}

		// The moved selection's bounds are clamped to the workplace. The shift between the clamped
		// and unclamped origins is added to every selected desk, so the group moves together.
		Rectangle boundedRectangle = getBoundRectangle(addX, addY);
		Rectangle translatedRectangle = new Rectangle(boundedRectangle);
		transformByWorkPlaceRange(translatedRectangle);

		for (DeskComponent deskComponent : getDeskComponentsSelected()) {
			Desk deskItem = deskComponent.getDeskItem();
			int newX = deskItem.x + addX + (translatedRectangle.x - boundedRectangle.x);
			int newY = deskItem.y + addY + (translatedRectangle.y - boundedRectangle.y);
			deskItem.x = newX;
			deskItem.y = newY;
			deskComponent.translate(workPlaceX, workPlaceY, workPlaceFactor);
		}
	}

	/**
	 * Vráti ohraničovací obdĺžnik vybraných stolov.
	 */
	private Rectangle getBoundRectangle(int addX, int addY) {
		// x, y, maxX, maxY
		int[] p = new int[4];
		// This accumulates the min x, min y, max right and max bottom of the selected desks,
		// shifted by addX and addY, starting from 0.
		for (DeskComponent deskComponent : getDeskComponentsSelected()) {
			Desk deskItem = deskComponent.getDeskItem();
			int newX = deskItem.x + addX;
			int newY = deskItem.y + addY;
			int newMaxX = newX + deskItem.width;
			int newMaxY = newY + deskItem.height;

			p[0] = Math.min(p[0], newX);
			p[1] = Math.min(p[1], newY);
			p[2] = Math.max(p[2], newMaxX);
			p[3] = Math.max(p[3], newMaxY);
		}
		Rectangle dim = new Rectangle(p[0], p[1], p[2], p[3]);
		return dim;
	}

	/**
	 * Transformuje obdĺžnik podľa rozmeru a rozlíšenia reálneho stola.
	 */
	private void transformByWorkPlaceRange(Rectangle dim) {
		// Edges are scaled to workplace pixels, and any overflow is scaled back and subtracted.
		// For example, with x2 1100, width 1000 and factor 0.1, x moves left by 1000. A negative
		// origin is pinned to 0 instead.
		int x2 = (int) ((dim.x + dim.width) * workPlaceFactor);
		if (dim.x < 0) {
			dim.x = 0;
		}
		else if (x2 > workPlaceWidth) {
			dim.x = (int) (dim.x - (x2 - workPlaceWidth) / workPlaceFactor);
		}
		int y2 = (int) ((dim.y + dim.height) * workPlaceFactor);
		if (dim.y < 0) {
			dim.y = 0;
		}
		else if (y2 > workPlaceHeight) {
			dim.y = (int) (dim.y - (y2 - workPlaceHeight) / workPlaceFactor);
		}
	}

	/**
	 * Vytvorí nový stôl.
	 */
	public Desk createDesk() {
		// A new desk starts at the origin with the default size and an unused code.
		Desk deskItem = new Desk();
		deskItem.x = 0;
		deskItem.y = 0;

		Dimension size = createDefaultSize();
		deskItem.width = size.width;
		deskItem.height = size.height;

		deskItem.code = generateCode();

		return deskItem;
	}

	private int generateCode() {
		// The method tries 1, 2, 3 and so on, and returns the first code that isCodeUsed rejects.
		// For example, codes {1, 2, 4} give 3.
		int code = 0;
		// exisitujuce kody
		Set<Integer> codes = new HashSet<Integer>();
		for (Desk entry : getDeskItems()) {
			codes.add(entry.code);
		}
		// nastav kod tak aby sa nepouzil
		while (true) {
			code++;
			if (!isCodeUsed(code)) {
				break;
			}
		}
		return code;
	}

	/**
	 * Vráti true ak kód stola je už použitý.
	 */
	public boolean isCodeUsed(int code) {
		// The set of codes is rebuilt from getDeskItems on every call.
		Set<Integer> codes = new HashSet<Integer>();
		for (Desk entry : getDeskItems()) {
			codes.add(entry.code);
		}
		return codes.contains(code);
	}

	/**
	 * This is the fallback size when there is no last active desk or it has no desk item.
	 */
	private static final Dimension DEFAULT_SIZE = new Dimension(1500, 800);

	/**
	 * Vráti predvolený rozmer stola.
	 */
	private Dimension createDefaultSize() {
		if (lastActiveDeskComponent == null) {
			return DEFAULT_SIZE;
		}
		Desk deskItem = lastActiveDeskComponent.getDeskItem();
		if (deskItem == null) {
			return DEFAULT_SIZE;
		}

		return new Dimension(deskItem.width, deskItem.height);
	}

	/** Stroke na režim malovania na podklade editovania. */
	private final Stroke drawingStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0,
			new float[] {6f}, 0f);

	/**
	 * Kreslí plátno na podklad editovania.
	 */
	@Override
	public void paintCustom(Graphics g) {
		// The method draws only during a background drag.
		if (draggingStart == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.setStroke(drawingStroke);
		g2.setColor(Color.BLACK);

		Rectangle rect = getDragRectangle();
		g2.drawRect(rect.x, rect.y, rect.width, rect.height);
	}

	/**
	 * Vráti obdĺžnik ktorý reprezentuje presúvanie.
	 */
	private Rectangle getDragRectangle() {
		Rectangle rectangle = new Rectangle();
		// A negative extent is normalised. For example, start (100, 50) with size (-40, 30) gives
		// x 60, y 50, width 40 and height 30.
		rectangle.x = (draggingSize.width >= 0) ? draggingStart.x : draggingStart.x + draggingSize.width;
		rectangle.width = Math.abs(draggingSize.width);
		rectangle.y = (draggingSize.height >= 0) ? draggingStart.y : draggingStart.y + draggingSize.height;
		rectangle.height = Math.abs(draggingSize.height);
		return rectangle;
	}

}
