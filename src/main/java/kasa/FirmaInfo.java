package kasa;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import library.Nat;
import library.TngConnection;
import library.TngPrmTree;

/**
 * Which columns of table firmy the company information (PanelFirmaInfo) shows, and in which
 * order; saved in a TngPrmTree under each column name like ZasobyInfo.
 */
public class FirmaInfo {

	private Item[] items = createItems();

	/** All columns in their default order, all shown. */
	private static Item[] createItems() {
		return new Item[] {
			new Item("firma", Nat.x("Kód firmy")),
			new Item("pobocka", Nat.x("Pobočka")),
			new Item("nazov1", Nat.x("Názov")),
			new Item("nazov2", Nat.x("Názov 2")),
			new Item("ulica", Nat.x("Ulica")),
			new Item("psc", Nat.x("PSČ")),
			new Item("mesto", Nat.x("Mesto")),
			new Item("stat", Nat.x("Štát")),
			new Item("ico", Nat.x("IČO")),
			new Item("dic", Nat.x("DIČ")),
			new Item("icdph", Nat.x("IČ DPH")),
			new Item("zlava", Nat.x("Zľava")),
			new Item("censkup", Nat.x("Cenová skupina")),
			new Item("odbskup", Nat.x("Odberateľská skupina")),
			new Item("trasa", Nat.x("Trasa")),
			new Item("obchzast", Nat.x("Obchodný zástupca")),
			new Item("evidcis", Nat.x("Evidenčné číslo")),
			new Item("penale", Nat.x("Penále")) };
	}

	public int count() {
		return items.length;
	}

	public Item getItem(int index) {
		return items[index];
	}

	/** Swaps the two items; indexes outside the list give false. */
	public boolean changePosition(int oldPosition, int newPosition) {
		if (oldPosition < 0 || oldPosition >= items.length) return false;
		if (newPosition < 0 || newPosition >= items.length) return false;
		Item c = items[newPosition];
		items[newPosition] = items[oldPosition];
		items[oldPosition] = c;
		return true;
	}

	public void setVisibleAll(boolean visible) {
		for (Item item : items) item.visible = visible;
	}

	public boolean isAnyVisible() {
		for (Item item : items) {
			if (item.visible) return true;
		}
		return false;
	}

	public void createDefault() {
		items = createItems();
	}

	/** Positions are stored 1-based; clearing first drops columns no longer known. */
	public void saveToParams(TngPrmTree params) {
		params.clear();
		for (int i = 0; i < items.length; i++) {
			TngPrmTree p = params.getSubParams(items[i].code);
			p.setBoolean("Zobrazit", items[i].visible);
			p.setInt("Pozicia", i + 1);
		}
	}

	/**
	 * Places each column at its stored position; columns without a valid free position fill the
	 * empty places in default order. Nothing shown means everything is shown.
	 */
	public void loadFromParams(TngPrmTree params) {
		Item[] all = createItems();
		Item[] newItems = new Item[all.length];
		List<Item> bad = new ArrayList<>();
		for (Item item : all) {
			TngPrmTree p = params.getSubParams(item.code);
			item.visible = p.getBoolean("Zobrazit", item.visible);
			int position = p.getInt("Pozicia", 0) - 1;
			if (position < 0 || position >= all.length || newItems[position] != null) bad.add(item);
			else newItems[position] = item;
		}
		for (int i = 0, b = 0; i < newItems.length; i++) {
			if (newItems[i] == null) newItems[i] = bad.get(b++);
		}
		items = newItems;
		if (!isAnyVisible()) setVisibleAll(true);
	}

	/**
	 * Copies of the visible columns with their values for company firma, branch pobocka (null the
	 * head office). A missing row gives the items without values.
	 */
	public List<Item> loadVisibleValues(String firma, String pobocka) throws Exception {
		List<Item> loaded = new ArrayList<>();
		StringBuilder columns = new StringBuilder();
		for (Item item : items) {
			if (!item.visible) continue;
			loaded.add(new Item(item.code, item.label));
			if (columns.length() != 0) columns.append(',');
			columns.append(item.code);
		}
		if (loaded.isEmpty()) return loaded;

		TngConnection connection = KasaShare.connectionLocal;
		PreparedStatement st = null;
		try {
			st = connection.prepareStatement("SELECT " + columns + " FROM firmy WHERE firma=? AND NVL(pobocka,' ')=NVL(?,' ')");
			st.setString(1, firma);
			st.setString(2, pobocka);
			ResultSet rs = connection.executeQuery(st);
			if (rs.next()) {
				for (int i = 0; i < loaded.size(); i++) {
					loaded.get(i).value = rs.getString(i + 1);
				}
			}
		}
		finally {
			connection.close(st);
		}
		return loaded;
	}

	public static class Item {
		private final String code;
		public final String label;
		public boolean visible = true;
		public String value;

		private Item(String code, String label) {
			this.code = code;
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}
}
