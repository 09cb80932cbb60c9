package kasa;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;

import org.h2.tools.RunScript;

import library.TngConnection;

/** The local database of the tests: H2 in Oracle mode with the shipped schema sql/eko.sql. */
public final class LocalDb {

	private LocalDb() {
	}

	/** Makes the schema at url (user sa) and inserts the rows. */
	public static void create(String url, String... rows) throws Exception {
		try (Connection c = DriverManager.getConnection(url, "sa", "");
		     Reader r = new InputStreamReader(LocalDb.class.getResourceAsStream("/sql/eko.sql"), StandardCharsets.UTF_8)) {
			RunScript.execute(c, r);
			for (String s : rows) c.createStatement().execute(s);
		}
	}

	/** A connection to url as the program opens its local one: no autocommit. */
	public static TngConnection connect(String url) throws Exception {
		TngConnection c = new TngConnection();
		c.setHost(url);
		c.setUser("sa");
		c.setPassword("");
		c.setAutoCommit(false);
		c.connect();
		return c;
	}
}
