package kasa;

/**
 * One desk (table) of the room: its account code and its rectangle in room units.
 */
public class Desk {

	/** Account number (pckasaucty.h_ucet) the desk stands for; unique in the room. */
	public int code;
	public int x;
	public int y;
	public int width;
	public int height;

	public Desk copy() {
		Desk d = new Desk();
		d.code = code;
		d.x = x;
		d.y = y;
		d.width = width;
		d.height = height;
		return d;
	}
}
