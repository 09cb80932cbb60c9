package kasa;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import library.TngPrmTree;

/**
 * The room with desks for open accounts (KasaShare.desks): its size in room units, its colour and
 * the desks, saved in the settings under "Nastavenia/Stoly".
 */
public class Desks {

	public static final String PARAMS_STOLY = "Stoly";

	public static final Dimension DEF_ROOM_SIZE = new Dimension(10000, 6000);
	public static final Color DEF_COLOR = new Color(222, 206, 170);

	public Color workPlaceColor = DEF_COLOR;
	public Dimension roomSize = new Dimension(DEF_ROOM_SIZE);
	public List<Desk> desks = new ArrayList<>();

	/** Replaces everything by the saved room; a room never saved is empty with default size. */
	public void loadFromParams(TngPrmTree params) {
		roomSize = new Dimension(params.getInt("Sirka", DEF_ROOM_SIZE.width), params.getInt("Vyska", DEF_ROOM_SIZE.height));
		workPlaceColor = new Color(params.getInt("Farba", DEF_COLOR.getRGB()));
		desks = new ArrayList<>();
		int count = params.getInt("Pocet", 0);
		for (int i = 1; i <= count; i++) {
			TngPrmTree p = params.getSubParams("Stol" + i);
			Desk d = new Desk();
			d.code = p.getInt("Kod", i);
			d.x = p.getInt("X", 0);
			d.y = p.getInt("Y", 0);
			d.width = p.getInt("Sirka", 1500);
			d.height = p.getInt("Vyska", 800);
			desks.add(d);
		}
	}

	/** Clears params first, so removed desks do not stay saved. */
	public void saveToParams(TngPrmTree params) {
		params.clear();
		params.setInt("Sirka", roomSize.width);
		params.setInt("Vyska", roomSize.height);
		params.setInt("Farba", workPlaceColor.getRGB());
		params.setInt("Pocet", desks.size());
		for (int i = 0; i < desks.size(); i++) {
			Desk d = desks.get(i);
			TngPrmTree p = params.getSubParams("Stol" + (i + 1));
			p.setInt("Kod", d.code);
			p.setInt("X", d.x);
			p.setInt("Y", d.y);
			p.setInt("Sirka", d.width);
			p.setInt("Vyska", d.height);
		}
	}
}
