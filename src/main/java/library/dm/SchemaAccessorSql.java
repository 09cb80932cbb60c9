package library.dm;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Vector;

import library.Nat;
import library.TngConnection;

/**
 * Citanie schemy databazy cez SQL: verzia schemy, existencia tabuliek, DDL stlpcov. Typy stlpcov
 * sa pomenuvaju ako v Oracle (NUMBER, VARCHAR2, CHAR, DATE, ...), aj ked databazu nahradza H2
 * (pozri normalizeType).
 */
public final class SchemaAccessorSql {

	private SchemaAccessorSql() {
	}

	/**
	 * Projekt a najvyssia verzia z tabulky verzie.
	 */
	public static SchemaInfo readSchemaInfo(TngConnection connection) throws Exception {
		Object[] row = connection.queryObjects("SELECT projekt,verzia FROM verzie ORDER BY verzia DESC");
		if (row==null) {
			throw new Exception(Nat.x("V tabuľke verzie nie je žiadny záznam"));
		}
		SchemaInfo info = new SchemaInfo();
		info.project = (String)row[0];
		info.version = row[1]==null ? null : new Version((BigDecimal)row[1]);
		return info;
	}

	/**
	 * Existuje tabulka (aj docasna) tohto mena v aktualnej scheme? Meno sa porovnava velkymi
	 * pismenami.
	 */
	public static boolean existsTable(TngConnection connection, String table) throws Exception {
		PreparedStatement st = null;
		try {
			st = connection.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=CURRENT_SCHEMA AND TABLE_NAME=?");
			st.setString(1, table.toUpperCase());
			ResultSet rs = connection.executeQuery(st);
			return rs.next() && rs.getInt(1)>0;
		}
		finally {
			connection.close(st);
		}
	}

	/**
	 * Mena tabuliek (aj docasnych, bez pohladov) aktualnej schemy, velkymi pismenami, zoradene.
	 */
	public static List<String> readTables(TngConnection connection) throws Exception {
		Vector<String> tables = new Vector<>();
		connection.addQueryRows(tables, "SELECT UPPER(TABLE_NAME) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=CURRENT_SCHEMA AND TABLE_TYPE<>'VIEW' ORDER BY TABLE_NAME");
		return tables;
	}

	/**
	 * Prida definiciu stlpca pre CREATE/ALTER TABLE, napr. "NAZOV VARCHAR2(40)", "SUMA NUMBER(14,2)",
	 * "DATUM DATE".
	 */
	public static void addColumnDDL(StringBuilder sb, Column col) {
		sb.append(col.name).append(' ').append(col.type);
		String type = col.type==null ? "" : col.type.toUpperCase();
		switch (type) {
			case "NUMBER":
			case "DECIMAL":
			case "NUMERIC":
				if (col.precision>0) {
					sb.append('(').append(col.precision);
					if (col.scale>0) {
						sb.append(',').append(col.scale);
					}
					sb.append(')');
				}
				break;
			case "VARCHAR2":
			case "VARCHAR":
			case "NVARCHAR2":
			case "CHAR":
			case "NCHAR":
			case "RAW":
				if (col.precision>0) {
					sb.append('(').append(col.precision).append(')');
				}
				break;
			case "TIMESTAMP":
				if (col.scale>0) {
					sb.append('(').append(col.scale).append(')');
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Meno typu z JDBC metadat H2 prevedie na meno typu v Oracle, aby sa stlpce databazy dali
	 * porovnat so stlpcami z aktualizacneho suboru a modelu: CHARACTER VARYING na VARCHAR2,
	 * CHARACTER na CHAR, NUMERIC/DECIMAL na NUMBER, DECFLOAT na NUMBER bez presnosti, celociselne
	 * typy na NUMBER(38), TIMESTAMP bez zlomkov sekundy (Oracle DATE v H2) na DATE, LOB na
	 * CLOB/BLOB. Ine mena ostavaju.
	 */
	public static void normalizeType(Column col) {
		String t = col.type==null ? "" : col.type.toUpperCase();
		switch (t) {
			case "CHARACTER VARYING":
			case "VARCHAR":
				col.type = "VARCHAR2";
				break;
			case "CHARACTER":
				col.type = "CHAR";
				break;
			case "NUMERIC":
			case "DECIMAL":
				col.type = "NUMBER";
				break;
			case "DECFLOAT":
				col.type = "NUMBER";
				col.precision = 0;
				col.scale = 0;
				break;
			case "TINYINT":
			case "SMALLINT":
			case "INTEGER":
			case "BIGINT":
				col.type = "NUMBER";
				col.precision = 38;
				col.scale = 0;
				break;
			case "TIMESTAMP":
				col.precision = 0;
				if (col.scale==0) {
					col.type = "DATE";
				}
				break;
			case "CHARACTER LARGE OBJECT":
				col.type = "CLOB";
				col.precision = 0;
				break;
			case "BINARY LARGE OBJECT":
				col.type = "BLOB";
				col.precision = 0;
				break;
			default:
				break;
		}
	}
}
