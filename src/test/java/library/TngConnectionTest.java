/*
 * Checks that the Oracle-style SQL the program writes runs on an H2 memory database from
 * TngPrmSqlTest.h2(). It then checks that a duplicate key raises a TngSqlException marked as a
 * unique violation whose text ends with the failing statement.
 */
package library;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

class TngConnectionTest {

	@Test
	void runsTheProgramsOracleSqlOnH2() throws Exception {
		TngConnection con = TngPrmSqlTest.h2();
		try {
			// dates in SQL are written as TngUtilities.dateToStr, as the Oracle session read them
			con.exec("CREATE TABLE d(xx VARCHAR2(40) PRIMARY KEY, datum DATE)");
			con.exec("INSERT INTO d VALUES('" + TngConnection.getNewXx() + "',TRUNC(SYSDATE))");
			Date today = new Date();
			assertEquals(1, con.queryInt("SELECT COUNT(*) FROM d WHERE " + Filter.dateRange("datum", today, today)));
			assertEquals(0, con.queryInt("SELECT COUNT(*) FROM d WHERE " + Filter.dateFrom("datum", TngUtilities.dateAddDays(today, 1))));
			// MAX over no rows is NULL, which queryInt gives as 0.
			assertEquals(0, con.queryInt("SELECT MAX(LENGTH(datum)) FROM d WHERE 1=0"));

			// ON COMMIT PRESERVE ROWS keeps the inserted row after the commit.
			con.exec("CREATE GLOBAL TEMPORARY TABLE tmp_imp_d(x NUMBER) ON COMMIT PRESERVE ROWS");
			con.exec("INSERT INTO tmp_imp_d VALUES(1)");
			con.commit();
			assertEquals(1, con.queryInt("SELECT COUNT(*) FROM tmp_imp_d"));

			// Oracle forms the program's SQL uses: KEEP (DENSE_RANK FIRST), FULL JOIN, date minus date
			// in days, a date parameter plus days
			con.exec("CREATE TABLE l(xx VARCHAR2(5), xid DATE, typ VARCHAR2(1))");
			con.exec("CREATE TABLE c(xx VARCHAR2(5), xid DATE)");
			con.exec("INSERT INTO l VALUES('1',TRUNC(SYSDATE),'A')");
			con.exec("INSERT INTO l VALUES('2',TRUNC(SYSDATE)-40,'E')");
			con.exec("INSERT INTO c VALUES('2',TRUNC(SYSDATE)-40)");
			con.exec("INSERT INTO c VALUES('3',TRUNC(SYSDATE))");
			// Among l's rows the highest typ is E, whose only xx is 2.
			assertEquals("2", con.queryObject("SELECT MAX(xx) KEEP (DENSE_RANK FIRST ORDER BY typ DESC) FROM l"));
			// l holds 1 and 2, and c holds 2 and 3; 2 has equal dates in both, so only the
			// unmatched 1 and 3 count.
			assertEquals(2, con.queryInt("SELECT COUNT(*) FROM c C\nFULL JOIN l L ON L.xx=C.xx\n"
				+ "WHERE L.xx IS NULL OR C.xx IS NULL OR NVL2(L.XID,L.XID-(DATE '2000-01-01'),0)<>NVL2(C.XID,C.XID-(DATE '2000-01-01'),0)"));
			// the local side of the data import may be a filtered subquery (quick keys: EXISTS(...))
			assertEquals(2, con.queryInt("SELECT COUNT(*) FROM c C\nFULL JOIN (SELECT * FROM l WHERE EXISTS(select null from c X where X.xx=l.xx)) L ON L.xx=C.xx"));
			assertEquals(-40, ((java.math.BigDecimal)con.queryObject("SELECT TRUNC(xid)-TRUNC(SYSDATE) FROM l WHERE xx='2'")).intValueExact());
			// ?+1 adds one day to the date parameter, so this counts the rows dated today, which
			// is only 1.
			java.sql.PreparedStatement st = con.prepareStatement("SELECT COUNT(*) FROM l WHERE xid>=? AND xid<(?+1)");
			st.setDate(1, TngConnection.getSqlDateOnly(today));
			st.setDate(2, TngConnection.getSqlDateOnly(today));
			java.sql.ResultSet rs = con.executeQuery(st);
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			con.close(st);

			String xx = (String)con.queryObject("SELECT xx FROM d");
			// Keys from getNewXx are 32 characters long.
			assertEquals(32, xx.length());
			TngSqlException e = assertThrows(TngSqlException.class, () -> con.exec("INSERT INTO d(xx) VALUES('" + xx + "')"));
			assertTrue(e.isUniqueViolation());
			assertTrue(e.toString().endsWith("INSERT INTO d(xx) VALUES('" + xx + "')"));
		}
		finally {
			con.close();
		}
		// close() leaves the connection reported as not connected.
		assertFalse(con.isConnected());
	}
}
