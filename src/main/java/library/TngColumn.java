package library;

import java.awt.Color;

import swing.table.TngVisualizer;

/**
 * Definicia stlpca tabulky: nadpis, vizualizer (text a zarovnanie bunky) a systemove skrytie.
 * Pred vykreslenim bunky tabulka nastavi renderValue a renderString a zavola prepareRender; potomok
 * tam moze zmenit renderString alebo foregroundColor (null = farba riadku).
 */
public class TngColumn {

	private final String title;
	private final TngVisualizer visualizer;
	private boolean hiddenSys = false;

	public Object renderValue;
	public String renderString;
	public Color foregroundColor;

	public TngColumn(String title) {
		this(title, null);
	}

	/**
	 * Bez vizualizera sa pouzije zakladny TngVisualizer (hodnota ako text, zlava).
	 */
	public TngColumn(String title, TngVisualizer visualizer) {
		this.title = title;
		this.visualizer = visualizer!=null ? visualizer : new TngVisualizer();
	}

	public String getTitle() {
		return title;
	}

	public TngVisualizer getVisualizer() {
		return visualizer;
	}

	/**
	 * Zarovnanie bunky (SwingConstants) podla vizualizera.
	 */
	public int getAlignment() {
		return visualizer.getHorizontalAlignment();
	}

	/**
	 * Skryje stlpec natrvalo (pouzivatel ho nemoze zobrazit); hodnoty sa citaju dalej, indexy
	 * stlpcov ostavaju.
	 */
	public TngColumn setHiddenSys() {
		hiddenSys = true;
		return this;
	}

	public boolean isHiddenSys() {
		return hiddenSys;
	}

	/**
	 * Volane pred vykreslenim bunky s nastavenym renderValue a renderString.
	 */
	public void prepareRender() {
	}
}
