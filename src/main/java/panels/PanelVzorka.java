/*
 * One tile of the sample book, filled by its owner. The owner sets the hot key, the listener, and
 * an item through setKod, or empties the tile with clear. A mouse press on the tile, or the hot
 * key anywhere in the focused window while the tile is visible, calls fire. fire notifies the
 * listener only while a code is set. The field kod is shared by setKod, clear and fire, and it
 * decides whether the tile reacts at all.
 */
package panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import kasa.KasaUtilities;

import library.TngConnection;

import swing.Icons;
import swing.component.TngLabel;
import swing.component.TngPicture;

/**
 * One tile of the sample book: the item's picture and name under its hot key letter. A click or
 * the letter picks the item.
 */
@SuppressWarnings("serial")
public class PanelVzorka extends JPanel {
	private TngLabel jKey = new TngLabel();
	private TngPicture jPicture = new TngPicture();
	private TngLabel jNazov = new TngLabel();
	/**
	 * Only one listener is held; each setListener call replaces the previous one.
	 */
	private ActionListener listener;
	/**
	 * A null code marks an empty tile; fire then does nothing.
	 */
	private String kod;
	private char hotKey;

	public PanelVzorka() {
		setLayout(new BorderLayout());
		setBackground(Color.white);
		setBorder(BorderFactory.createLineBorder(Color.lightGray));
		jKey.changeFontAbsolute(Font.BOLD, 14);
		jKey.setHorizontalAlignment(SwingConstants.LEFT);
		jNazov.setHorizontalAlignment(SwingConstants.CENTER);
		jPicture.setHorizontalAlignment(SwingConstants.CENTER);
		add(jKey, BorderLayout.NORTH);
		add(jPicture, BorderLayout.CENTER);
		add(jNazov, BorderLayout.SOUTH);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				fire();
			}
		});
	}
	public void setHotKey(char hotKey) {
		this.hotKey = hotKey;
		jKey.setText(String.valueOf(hotKey));
		// WHEN_IN_FOCUSED_WINDOW lets the bare letter, with no modifier, work wherever focus is in
		// the window. The binding is not limited to this tile having focus.
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.getExtendedKeyCodeForChar(hotKey), 0), "vzorka");
		getActionMap().put("vzorka", new javax.swing.AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Hidden tiles in the same window ignore the key, so only a shown tile picks its
				// item.
				if (isVisible()) fire();
			}
		});
	}
	public void setListener(ActionListener listener) {
		this.listener = listener;
	}
	private void fire() {
		// The tile is the event source, so the listener can call getKod on it. The command is the
		// hot key as text, e.g. 'A' gives "A".
		if (listener != null && kod != null) listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(hotKey)));
	}
	public String getKod() {
		return kod;
	}
	public void clear() {
		// Clearing the code is what stops a later click or key press from firing.
		kod = null;
		jNazov.setText(null);
		jPicture.setImage((ImageIcon)null);
	}
	/**
	 * Shows the item's name from tovary and its picture, or the no-image picture.
	 */
	public void setKod(String kod, TngConnection connection) {
		this.kod = kod;
		// The code stands in as the name when tovary has no row for it, as well as on a read
		// error.
		String nazov = kod;
		PreparedStatement st = null;
		try {
			st = connection.prepareStatement("SELECT nazov FROM tovary WHERE xx=?");
			st.setString(1, kod);
			ResultSet rs = connection.executeQuery(st);
			if (rs.next()) nazov = rs.getString(1);
		} catch (Throwable e) {
			// the code stands for the name when the item can't be read
		} finally {
			connection.close(st);
		}
		jNazov.setText(nazov);
		File file = KasaUtilities.findTovarImage(kod);
		// An item with no image file gets the bundled no_image icon instead of an empty picture.
		if (file == null) jPicture.setImage(Icons.getIcon("no_image.png"));
		else jPicture.setImage(file);
	}
}
