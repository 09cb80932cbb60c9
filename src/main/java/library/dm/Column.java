package library.dm;

/**
 * Stlpec tabulky: meno (velkymi pismenami), typ v mene Oracle (NUMBER, VARCHAR2, CHAR, DATE, ...),
 * presnost a pocet desatinnych miest. Precision 0 znamena typ bez presnosti (napr. NUMBER, DATE).
 */
public class Column {
	public String name;
	public String type;
	public int precision;
	public int scale;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		SchemaAccessorSql.addColumnDDL(sb, this);
		return sb.toString();
	}
}
