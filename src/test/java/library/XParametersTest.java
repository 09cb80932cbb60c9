/*
 * Reads the column metadata of two H2 tables with ColumnUtilities and checks XParameters against a
 * tmp_imp_ template. Only X_ columns may differ, the differing ones are listed to drop and to add,
 * the generated ALTER statements make the tables match, and a difference elsewhere throws.
 */
package library;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import library.dm.Column;

class XParametersTest {

	@Test
	void comparesColumnsOfTwoTablesReadThroughTngConnection() throws Exception {
		TngConnection con = TngPrmSqlTest.h2();
		try {
			con.exec("CREATE TABLE firmy(xx VARCHAR2(40), suma NUMBER(14,2), datum DATE, x_old VARCHAR2(5), x_typ NUMBER(3))");
			con.exec("CREATE TABLE tmp_imp_firmy(xx VARCHAR2(40), suma NUMBER(14,2), datum DATE, x_new NUMBER, x_typ VARCHAR2(3))");
			List<Column> table = ColumnUtilities.getColumns(con, "firmy");
			List<Column> template = ColumnUtilities.getColumns(con, "tmp_imp_firmy");

			assertEquals("VARCHAR2", ColumnUtilities.findColumn(table, "XX").type);
			assertEquals("DATE", ColumnUtilities.findColumn(table, "DATUM").type);
			assertEquals(14, ColumnUtilities.findColumn(table, "SUMA").precision);

			List<Column> drop = XParameters.getColsForDrop("FIRMY", table, "TMP", template);
			List<Column> add = XParameters.getColsForAdd("FIRMY", table, "TMP", template);
			// X_OLD exists only in the table and X_NEW only in the template; X_TYP differs in
			// type, so it is dropped and added back as VARCHAR2(3).
			assertEquals("X_OLD, X_TYP", ColumnUtilities.getColumnsNames(drop));
			assertEquals("X_NEW, X_TYP", ColumnUtilities.getColumnsNames(add));

			// the generated ALTERs run on the database and make both tables equal
			con.exec(XParameters.getSqlAlterForDropColumns("firmy", drop));
			con.exec(XParameters.getSqlAlterForAddColumns("firmy", add));
			table = ColumnUtilities.getColumns(con, "firmy");
			// With nothing left to change, both methods return null rather than an empty list.
			assertNull(XParameters.getColsForDrop("FIRMY", table, "TMP", template));
			assertNull(XParameters.getColsForAdd("FIRMY", table, "TMP", template));

			// a difference in a column that is not an X_ parameter is refused
			con.exec("ALTER TABLE tmp_imp_firmy MODIFY(suma NUMBER(16,2))");
			List<Column> changed = ColumnUtilities.getColumns(con, "tmp_imp_firmy");
			Exception e = assertThrows(Exception.class, () -> XParameters.getColsForDrop("FIRMY", ColumnUtilities.getColumns(con, "firmy"), "TMP", changed));
			// The message names the template's column definition, here SUMA NUMBER(16,2).
			assertTrue(e.getMessage().contains("SUMA NUMBER(16,2)"), e.getMessage());
		}
		finally {
			con.close();
		}
	}
}
