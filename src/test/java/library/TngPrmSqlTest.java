/*
 * Supplies h2() for the other library tests. It also checks that a TngPrmTree saved through
 * TngPrmSql to tn_prm loads back, that each save counts changes in xc and records the user in xuo,
 * and that keys dropped from the tree are deleted.
 */
package library;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class TngPrmSqlTest {

	/**
	 * New empty in-memory H2 database in Oracle mode, auto-commit off (as the program uses it).
	 */
	public static TngConnection h2() throws Exception {
		TngConnection con = new TngConnection();
		con.setHost("mem");
		// A new service name per call gives each caller its own empty memory database.
		con.setService("test_" + TngConnection.getNewXx());
		con.setUser("kasa");
		con.setAutoCommit(false);
		con.connect();
		return con;
	}

	@Test
	void saveWithCommitThenLoadRoundTripsAndCountsOnlyChanges() throws Exception {
		TngConnection con = h2();
		try {
			con.exec("CREATE TABLE tn_prm(xx VARCHAR2(250) NOT NULL PRIMARY KEY, valstr VARCHAR2(4000), xc NUMBER(10), xio VARCHAR2(30), xid DATE, xuo VARCHAR2(30), xud DATE)");
			TngPrmTree tree = new TngPrmTree("cfg");
			tree.setString("a", "1");
			tree.setInt("b", 2);
			tree.getSubParams("com").setBoolean("on", true);
			TngPrmSql.saveWithCommit(con, tree, true);

			TngPrmTree loaded = new TngPrmTree("cfg");
			TngPrmSql.load(con, loaded);
			assertEquals("1", loaded.getString("a"));
			assertEquals(2, loaded.getInt("b", 0));
			assertTrue(loaded.getSubParams("com").getBoolean("on", false));

			tree.setString("a", "X");
			TngPrmSql.saveWithCommit(con, tree, true);
			// a changed from 1 to X, so its xc is 2; b was unchanged and stays at 1.
			assertEquals(2, con.queryInt("SELECT xc FROM tn_prm WHERE xx='cfg/a'"));
			assertEquals(1, con.queryInt("SELECT xc FROM tn_prm WHERE xx='cfg/b'"));
			// KASA is the user kasa from h2() in upper case.
			assertEquals("KASA", con.queryObject("SELECT xuo FROM tn_prm WHERE xx='cfg/a'"));

			// a key no longer in the tree is deleted
			TngPrmTree smaller = new TngPrmTree("cfg");
			smaller.setString("a", "X");
			TngPrmSql.saveWithCommit(con, smaller, true);
			assertNull(TngPrmSql.load(con, "cfg/b"));
			assertEquals("X", TngPrmSql.load(con, "cfg/a"));
		}
		finally {
			con.close();
		}
	}
}
