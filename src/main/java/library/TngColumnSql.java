package library;

import swing.table.TngVisualizer;

/**
 * Stlpec tabulky nad SQL dotazom: jeho hodnota je polozka SELECT-u getSqlExpression().
 */
public class TngColumnSql extends TngColumn {

	private final String sqlExpression;

	/**
	 * @param expression stlpec alebo vyraz, napr. "T.nazov"
	 */
	public TngColumnSql(String title, String expression) {
		this(title, expression, null);
	}

	public TngColumnSql(String title, String expression, TngVisualizer visualizer) {
		super(title, visualizer);
		this.sqlExpression = expression;
	}

	/**
	 * Vyraz s aliasom, napr. ("Riadky", "riadky", "COUNT(*)", ...) da "COUNT(*) riadky".
	 */
	public TngColumnSql(String title, String alias, String expression, TngVisualizer visualizer) {
		super(title, visualizer);
		this.sqlExpression = expression + " " + alias;
	}

	/**
	 * Polozka SELECT-u: vyraz, alebo "vyraz alias".
	 */
	public String getSqlExpression() {
		return sqlExpression;
	}
}
