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
			assertEquals(0, con.queryInt("SELECT MAX(LENGTH(datum)) FROM d WHERE 1=0"));

			con.exec("CREATE GLOBAL TEMPORARY TABLE tmp_imp_d(x NUMBER) ON COMMIT PRESERVE ROWS");
			con.exec("INSERT INTO tmp_imp_d VALUES(1)");
			con.commit();
			assertEquals(1, con.queryInt("SELECT COUNT(*) FROM tmp_imp_d"));

			String xx = (String)con.queryObject("SELECT xx FROM d");
			assertEquals(32, xx.length());
			TngSqlException e = assertThrows(TngSqlException.class, () -> con.exec("INSERT INTO d(xx) VALUES('" + xx + "')"));
			assertTrue(e.isUniqueViolation());
			assertTrue(e.toString().endsWith("INSERT INTO d(xx) VALUES('" + xx + "')"));
		}
		finally {
			con.close();
		}
		assertFalse(con.isConnected());
	}
}
