/*
 * Compares a table's columns with a template table's columns and derives the ALTER TABLE
 * statements that bring them in line. Only columns named with the "X_" prefix may differ: they are
 * collected for dropping or adding, while any other missing or differently typed column throws.
 * Both column finders return null when nothing is needed, and the SQL builders return null for
 * null or empty lists, so results chain directly.
 */
package library;

import java.util.ArrayList;
import java.util.List;

import library.dm.Column;
import library.dm.SchemaAccessorSql;

public final class XParameters {

	private XParameters() {
	}
	
	public static List<Column> getColsForDrop( String tableName, List<Column> colsTable, String tableNameTemplate, List<Column> colsTemplate ) throws Exception {	
		List<Column> colsNeedDrop = new ArrayList<Column>();
		for (int i=0; i<colsTable.size(); i++) {
			Column tableCol = colsTable.get(i);
			Column templateCol = ColumnUtilities.findColumn(colsTemplate,tableCol.name);
			// A match needs the same name and equal type, precision and scale. Other Column
			// properties are not compared.
			if ( templateCol != null && isColumnDataEquals(tableCol,templateCol) ) {
				continue;  
			}
			if (!isXparameter(tableCol)) {
				if (templateCol==null) {
					throw new Exception( Nat.x("Rozdiel v \u0161trukt\u00fare tabu\u013eky %1, st\u013apec %2 neexistuje v tabu\u013eke %3",
						tableName,
						getColumnInfo(tableCol),
						tableNameTemplate
					));
				}
				else {
					throw new Exception( Nat.x("Rozdiel v \u0161trukt\u00fare tabu\u013eky %1, st\u013apec %2 je v tabu\u013eke %3 ako %4",
						tableName,
						getColumnInfo(tableCol),
						tableNameTemplate,
						getColumnInfo(templateCol)
					));
				}
			}
			else {
				// An X_ column whose type changed lands in both the drop list and the add list.
				// Dropping before adding therefore recreates it with the template's definition.
				colsNeedDrop.add(tableCol);
			}
		}
		if (colsNeedDrop.isEmpty()) {
			return null;
		}
		else {
			return colsNeedDrop;
		}
	}
	
	public static List<Column> getColsForAdd( String tableName, List<Column> colsTable, String tableNameTemplate, List<Column> colsTemplate ) throws Exception {	
		List<Column> colsNeedAdd = new ArrayList<Column>();
		// Walks the template side, so this finds template columns that are missing from the table
		// or defined differently there.
		for (int i=0; i<colsTemplate.size(); i++) {
			Column templateCol = colsTemplate.get(i);
			Column tableCol = ColumnUtilities.findColumn(colsTable,templateCol.name);
			ColumnUtilities.findColumn(colsTable,templateCol.name);
			if ( tableCol != null && isColumnDataEquals(templateCol,tableCol) ) {
				continue;  
			}
			if (!isXparameter(templateCol)) {
				if (tableCol==null) {
					throw new Exception( Nat.x("Rozdiel v \u0161trukt\u00fare tabu\u013eky %1, ch\u00fdba st\u013apec %2 ktor\u00fd je v tabu\u013eke %3",
						tableName,
						getColumnInfo(templateCol),
						tableNameTemplate
					));
				}
				else {
					throw new Exception( Nat.x("Rozdiel v \u0161trukt\u00fare tabu\u013eky %1, st\u013apec %2 je v tabu\u013eke %3 ako %4",
						tableName,
						getColumnInfo(templateCol),
						tableNameTemplate,
						getColumnInfo(tableCol)
					));
				}
			}
			else {
				colsNeedAdd.add(templateCol);
			}
		}
		if (colsNeedAdd.isEmpty()) {
			return null;
		}
		else {
			return colsNeedAdd;
		}
	}

	public static String getSqlAlterForDropColumns( String table, List<Column> cols ) {
		if (cols==null || cols.isEmpty()) {
			return null;
		}
		else {
			StringBuilder sb = new StringBuilder();
			sb.append("ALTER TABLE "); 
			sb.append(table);
			// For columns X_A and X_B on table T, this yields "ALTER TABLE T DROP(X_A,X_B)".
			sb.append(" DROP("); 
			for (int i=0; i<cols.size(); i++) {
				if (i!=0) {
					sb.append(',');
				}
				sb.append( cols.get(i).name );
			}
			sb.append(')');
			return sb.toString();
		}
	}

	public static String getSqlAlterForAddColumns( String table, List<Column> cols ) {
		if (cols==null || cols.isEmpty()) {
			return null;
		}
		else {
			StringBuilder sb = new StringBuilder();
			sb.append("ALTER TABLE "); 
			sb.append(table);
			sb.append(" ADD("); 
			for (int i=0; i<cols.size(); i++) {
				if (i!=0) {
					sb.append(',');
				}
				// Each entry is the full column definition written by addColumnDDL, separated by
				// commas inside one ADD(...).
				SchemaAccessorSql.addColumnDDL( sb, cols.get(i) );
			}
			sb.append(')');
			return sb.toString();
		}
	}

	private static boolean isXparameter( Column col ) {
		// The prefix check is case-sensitive, so "x_a" is not treated as an X_ column.
		return col.name.startsWith("X_");  
	}
	
	private static boolean isColumnDataEquals( Column x1, Column x2 ) {	
		return x1.type.equals(x2.type) &&
			x1.precision == x2.precision &&
			x1.scale == x2.scale;
	}
	
	private static String getColumnInfo( Column col ) {
		StringBuilder sb = new StringBuilder();
		SchemaAccessorSql.addColumnDDL( sb, col );
		return sb.toString();
	}
	
}
