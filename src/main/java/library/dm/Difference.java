package library.dm;

/**
 * Jeden rozdiel medzi schemou databazy a datovym modelom, ktory SchemaConverter opravi prikazom
 * sql. action: ACTION_ADD (chyba tabulka alebo stlpec), ACTION_DROP (tabulka alebo stlpec navyse,
 * jeho udaje sa stratia), ACTION_MODIFY (iny typ stlpca).
 */
public class Difference {

	public static final int ACTION_ADD = 1;
	public static final int ACTION_DROP = 2;
	public static final int ACTION_MODIFY = 3;

	public final int action;
	public final String tableName;
	public final String infoText;
	public final String sql;

	public Difference(int action, String tableName, String infoText, String sql) {
		this.action = action;
		this.tableName = tableName;
		this.infoText = infoText;
		this.sql = sql;
	}

	@Override
	public String toString() {
		return infoText;
	}
}
