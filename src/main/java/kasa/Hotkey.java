package kasa;

import java.awt.Color;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import library.TngConnection;

/**
 * One hotkey of a set (tables pckasahoth / pckasahotr). keys is the path of keys from the top
 * level, e.g. "AB" is key B in group A. The type decides what pressing it does: a group (MENU)
 * opens its sub-keys, a command key runs its commands on the sale, a sample book offers goods.
 */
public class Hotkey implements Buttonable {

	public static final char TYPE_MENU = 'M';
	public static final char TYPE_PRIKAZY = 'P';
	public static final char TYPE_VZORKOVNIK = 'V';

	public static final String PRIKAZ_KOD = "KOD";
	public static final String PRIKAZ_MN = "MN";
	public static final String PRIKAZ_ZLAVA = "ZLAVA";
	public static final String PRIKAZ_PROGRAM = "PROGRAM";
	public static final String PRIKAZ_VZORKA = "VZORKA";
	public static final String PRIKAZ_FILTER = "FILTER";

	/**
	 * One command row (pckasahotr): prikaz is one of the PRIKAZ_* names, hodnota its value as
	 * text.
	 */
	public static class Command {
		public final String prikaz;
		public final String hodnota;

		public Command(String prikaz, String hodnota) {
			this.prikaz = prikaz;
			this.hodnota = hodnota;
		}

		public boolean isKod() {
			return PRIKAZ_KOD.equals(prikaz);
		}

		public String getKod() {
			return hodnota;
		}

		public boolean isMn() {
			return PRIKAZ_MN.equals(prikaz);
		}

		public BigDecimal getMn() {
			return toBigDecimal(hodnota);
		}

		public boolean isZlava() {
			return PRIKAZ_ZLAVA.equals(prikaz);
		}

		public BigDecimal getZlava() {
			return toBigDecimal(hodnota);
		}

		public boolean isProgram() {
			return PRIKAZ_PROGRAM.equals(prikaz);
		}

		public String getProgram() {
			return hodnota;
		}

		public boolean isVzorkaKod() {
			return PRIKAZ_VZORKA.equals(prikaz);
		}

		public String getVzorkaKod() {
			return hodnota;
		}

		public boolean isVzorkaFilter() {
			return PRIKAZ_FILTER.equals(prikaz);
		}

		public String getVzorkaFilter() {
			return hodnota;
		}

		/** An empty or unreadable value gives null. */
		private static BigDecimal toBigDecimal(String value) {
			if (value == null || value.trim().length() == 0) return null;
			try {
				return new BigDecimal(value.trim());
			}
			catch (NumberFormatException e) {
				return null;
			}
		}
	}

	private String keys;
	public String name;
	public char type;
	public Color color;
	public final List<Command> commands = new ArrayList<>();

	public Hotkey(String keys, String name, char type, Color color) {
		this.keys = keys;
		this.name = name;
		this.type = type;
		this.color = color;
	}

	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	/** A key of the top level, which has no parent group. */
	public boolean isRoot() {
		return keys.length() == 1;
	}

	public boolean isMenu() {
		return type == TYPE_MENU;
	}

	public boolean isPrikazy() {
		return type == TYPE_PRIKAZY;
	}

	public boolean isVzorkovnik() {
		return type == TYPE_VZORKOVNIK;
	}

	public void addItem(String prikaz, String hodnota) {
		commands.add(new Command(prikaz, hodnota));
	}

	/** true when at least one command acts on the sale (goods, quantity, discount, program). */
	public boolean hasPrikazy() {
		for (Command c : commands) {
			if (c.isKod() || c.isMn() || c.isZlava() || c.isProgram()) return true;
		}
		return false;
	}

	/** true when at least one command is a sample (goods code or goods filter). */
	public boolean hasVzorky() {
		for (Command c : commands) {
			if (c.isVzorkaKod() || c.isVzorkaFilter()) return true;
		}
		return false;
	}

	/**
	 * Fills items with the goods codes of a sample book, in command order: a VZORKA command gives
	 * its code, a FILTER command the codes of table tovary matching the SQL filter, by name. A
	 * code is listed once.
	 */
	public void getVzorkovnikItems(TngConnection connection, Vector<String> items) throws Exception {
		items.clear();
		for (Command c : commands) {
			if (c.isVzorkaKod()) {
				if (c.getVzorkaKod() != null && !items.contains(c.getVzorkaKod())) items.add(c.getVzorkaKod());
			}
			else if (c.isVzorkaFilter() && c.getVzorkaFilter() != null) {
				Statement st = null;
				try {
					st = connection.execStatement("SELECT xx FROM tovary WHERE " + c.getVzorkaFilter() + " ORDER BY nazov,xx");
					ResultSet rs = st.getResultSet();
					while (rs.next()) {
						String kod = rs.getString(1);
						if (!items.contains(kod)) items.add(kod);
					}
				}
				finally {
					connection.close(st);
				}
			}
		}
	}

	/* *** Buttonable *** */

	@Override
	public String getLabel() {
		return name;
	}

	@Override
	public Color getColor() {
		return color;
	}

	/** The last key of the path; 'A'..'Z' and '0'..'9' are their own KeyEvent codes. */
	@Override
	public int getKeyCode() {
		if (keys == null || keys.length() == 0) return 0;
		return Character.toUpperCase(keys.charAt(keys.length() - 1));
	}

	@Override
	public int getKeyModifier() {
		return 0;
	}

	@Override
	public String toString() {
		return name;
	}
}
