/*
 * Checks SchemaConverter against an H2 database. A model script written to a temp directory is
 * compared with a hand-made older schema, and the differences go to a subclass hook before
 * anything is changed. A refusal in that hook leaves the stored version untouched. An accepted
 * upgrade applies the changes, keeps existing rows and writes the new version, after which repair
 * finds nothing left to do. A second test covers how Version parses, compares and formats.
 */
package library.dm;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import library.TngConnection;
import library.TngPrmSqlTest;

class SchemaConverterTest {

	/**
	 * Test subclass that rethrows errors instead of handling them and ignores progress and
	 * logging. Its canRepair records each pending difference as "action table sql" and aborts the
	 * run when refuse is set.
	 */
	static class Converter extends SchemaConverter {
		final List<String> seen = new ArrayList<>();
		boolean refuse;
		@Override protected void catchException(Throwable e) throws Exception { throw new Exception(e); }
		@Override protected void canRepair() throws Exception {
			// differences holds what the converter collected before calling this hook.
			for (Difference d : differences) seen.add(d.action + " " + d.tableName + " " + d.sql);
			if (refuse) throw new Exception("refused");
		}
		@Override protected void progressInit(int max) { }
		@Override protected void progressNext() { }
		@Override protected void log(String text, int level) { }
	}

	@Test
	void upgradeMakesTheSchemaEqualToTheModelAndWritesTheVersion(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("sql"));
		// The model script sits under sql/ in the directory passed to upgrade. Semicolons appear
		// inside a comment and inside the 'a;b' literal, so statement splitting must ignore them.
		Files.write(dir.resolve("sql/test.sql"), (
			"-- model; with a semicolon in a comment\n" +
			"CREATE TABLE verzie(projekt VARCHAR2(20) NOT NULL, verzia NUMBER(6,2) NOT NULL, xo VARCHAR2(30), xd DATE);\n" +
			"INSERT INTO verzie VALUES('TEST',19.01,'a;b',SYSDATE);\n" +
			"CREATE TABLE a(xx VARCHAR2(40), nazov VARCHAR2(60), suma NUMBER(14,2));\n" +
			"CREATE GLOBAL TEMPORARY TABLE b(xx VARCHAR2(40)) ON COMMIT PRESERVE ROWS;\n").getBytes(StandardCharsets.UTF_8));

		TngConnection con = TngPrmSqlTest.h2();
		try {
			// The older schema has verzie at version 12.05. Its table a has a narrower nazov, an
			// extra column stare and no suma, and there is a stray tmp_imp_a table and no table b.
			con.exec("CREATE TABLE verzie(projekt VARCHAR2(20) NOT NULL, verzia NUMBER(6,2) NOT NULL, xo VARCHAR2(30), xd DATE)");
			con.exec("INSERT INTO verzie VALUES('TEST',12.05,USER,SYSDATE)");
			con.exec("CREATE TABLE a(xx VARCHAR2(40), nazov VARCHAR2(30), stare NUMBER)");
			con.exec("INSERT INTO a(xx,nazov) VALUES('1','Prvý')");
			con.exec("CREATE TABLE tmp_imp_a(x NUMBER)");

			Converter refused = new Converter();
			refused.refuse = true;
			assertThrows(Exception.class, () -> refused.upgrade(con, dir.toString(), new Version("19.01")));
			// Expected differences in order: create B, widen A.NAZOV, add SUMA, drop STARE, drop
			// TMP_IMP_A. In this list, creates and adds carry 1, drops carry 2 and the modify
			// carries 3.
			assertEquals(List.of(
				"1 B CREATE GLOBAL TEMPORARY TABLE b(xx VARCHAR2(40)) ON COMMIT PRESERVE ROWS",
				"3 A ALTER TABLE A MODIFY(NAZOV VARCHAR2(60))",
				"1 A ALTER TABLE A ADD(SUMA NUMBER(14,2))",
				"2 A ALTER TABLE A DROP(STARE)",
				"2 TMP_IMP_A DROP TABLE TMP_IMP_A"), refused.seen);
			// The refusal came before any change, so the stored version is still the old one.
			assertEquals(new Version("12.05"), SchemaAccessorSql.readSchemaInfo(con).version);

			Converter conv = new Converter();
			conv.upgrade(con, dir.toString(), new Version("19.01"));
			SchemaInfo info = SchemaAccessorSql.readSchemaInfo(con);
			assertEquals("TEST", info.project);
			assertEquals(new Version("19.01"), info.version);
			// The widened column keeps the value it held before the upgrade.
			assertEquals("Prvý", con.queryObject("SELECT nazov FROM a"));

			Converter again = new Converter();
			// repair compares against the same script without a target version. An empty list
			// shows the schema now matches the model.
			again.repair(con, dir.toString());
			assertEquals(List.of(), again.seen);
		}
		finally {
			con.close();
		}
	}

	@Test
	void versionParsesComparesAndFormats() {
		assertEquals("12.05", new Version("12.05").toString());
		// A one-decimal BigDecimal is shown with two digits, so 19.1 reads as 19.10.
		assertEquals("19.10", new Version(new java.math.BigDecimal("19.1")).toString());
		// Both parts are padded to the given width and joined with the given character.
		assertEquals("19_01", new Version("19.01").format(2, '_'));
		assertEquals(19, new Version("19.01").getMajorVersion());
		// Parts compare numerically, so 12.05 sorts before 12.10 and 13.00 sorts after 12.99.
		assertTrue(new Version("12.05").compareTo(new Version("12.10")) < 0);
		assertTrue(new Version("13.00").compareTo(new Version("12.99")) > 0);
		assertThrows(NumberFormatException.class, () -> new Version("x"));
	}
}
