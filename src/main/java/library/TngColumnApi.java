package library;

import swing.table.TngVisualizer;

/**
 * Stlpec tabulky nad riadkami z centralnej sluzby: jeho hodnota je hodnota getName() v riadku.
 */
public class TngColumnApi extends TngColumn {

	private final String name;
	private final int alignment;

	public TngColumnApi(String title, String name) {
		this(title, name, null);
	}

	public TngColumnApi(String title, String name, TngVisualizer visualizer) {
		this(title, name, -1, visualizer);
	}

	/**
	 * @param alignment zarovnanie bunky (SwingConstants), prednost pred zarovnanim vizualizera
	 */
	public TngColumnApi(String title, String name, int alignment, TngVisualizer visualizer) {
		super(title, visualizer);
		this.name = name;
		this.alignment = alignment;
	}

	public String getName() {
		return name;
	}

	@Override
	public int getAlignment() {
		return alignment>=0 ? alignment : super.getAlignment();
	}
}
