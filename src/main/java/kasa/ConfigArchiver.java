/*
 * Copies the till's configuration rows between the local database and an XML file, and back. Both
 * directions are driven by TABLES and share the static file: archive goes through unsafeArchive,
 * writeTable and readValue, while dearchive goes through readFile, then unsafeDearchive with find,
 * filterOf and insertRow. The XML nests tabulka (attribute nazov), riadok and s elements; each s
 * holds one column value, with its name in n and its java.sql.Types code in t. readValue and
 * insertRow must agree on that type code, because it alone decides whether the text is epoch
 * milliseconds, a plain decimal or a string.
 */
package kasa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import library.Nat;
import library.TngConnection;
import library.TngUtilities;

import panels.config.PanelConfigApi;
import panels.config.PanelConfigLicence;
import panels.config.PanelConfigMaster;

import swing.TngSwing;
import swing.TngWaitCursor;

/**
 * Backup of the till's configuration outside the database, in archiv/konfiguracia.xml: the
 * settings tree (tn_prm "Kasa/..."), cashiers, payment kinds and the local hotkey set. archive
 * runs after every configuration change; dearchive puts the backup back into the local database,
 * e.g. into a newly made one.
 */
public final class ConfigArchiver {

	/** Table and the filter of its rows that belong to the configuration, in insert order. */
	private static final String[][] TABLES = {
		{ "TN_PRM", "xx LIKE 'Kasa/%'" },
		{ "PCKASAPOKL", "1=1" },
		{ "C_PLATBY", "1=1" },
		{ "PCKASAHOTH", "sada IS NULL" },
		{ "PCKASAHOTR", "xh IN(SELECT xx FROM pckasahoth WHERE sada IS NULL)" } };

	/** The backup file; tests point it elsewhere. */
	static File file = new File("archiv", "konfiguracia.xml");

	private ConfigArchiver() {
	}

	/** Writes the backup; a failure is shown and the previous backup stays. */
	public static void archive() {
		// Without a local connection there is no backup and no message, and the previous file
		// stays as it was.
		if (!KasaShare.connectionLocal.isConnected()) return;
		try {
			unsafeArchive(KasaShare.connectionLocal);
		}
		catch (Throwable e) {
			TngSwing.exceptionShow(new Exception(Nat.x("Zálohovanie konfigurácie neúspešné"), e));
		}
	}

	/**
	 * Restores the backup into the local database and applies it; device settings take effect
	 * after a restart.
	 */
	public static void dearchive() {
		if (!KasaShare.connectionLocal.isConnected()) {
			TngSwing.msgWarning(Nat.x("Lokálna databáza nie je pripojená"));
			return;
		}
		if (!file.exists()) {
			TngSwing.msgWarning(Nat.x("Záloha konfigurácie %1 neexistuje", file.getAbsolutePath()));
			return;
		}
		// The date shown is the file's modification time, so the cashier sees when the backup was
		// last written.
		if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte obnoviť konfiguráciu zo zálohy z %1?", TngUtilities.dateTimeToStr(new Date(file.lastModified())))))
			return;
		try {
			TngWaitCursor.setOn();
			unsafeDearchive(KasaShare.connectionLocal);
		}
		catch (Throwable e) {
			TngSwing.exceptionShow(new Exception(Nat.x("Obnovenie konfigurácie zo zálohy neúspešné"), e));
			// Returning here skips the reload below, so the in-memory configuration is not
			// refreshed after a rolled-back restore.
			return;
		}
		finally {
			TngWaitCursor.setOff();
		}
		// The settings tree is reloaded from the restored rows, then the API, master and licence
		// subtrees are applied, and the main window is notified only when a Kasa instance exists.
		KasaShare.loadOnlyConfig(true);
		PanelConfigApi.apply(KasaShare.getSubParams(KasaShare.PARAMS_API));
		PanelConfigMaster.apply(KasaShare.getSubParams(KasaShare.PARAMS_MASTER));
		PanelConfigLicence.apply(KasaShare.getSubParams(KasaShare.PARAMS_LICENCE));
		if (Kasa.getInstance() != null) Kasa.getInstance().configChanged(false);
		TngSwing.msgInfo(Nat.x("Konfigurácia bola obnovená zo zálohy. Zmena konfigurácie zariadení sa prejaví až po reštarte programu."));
	}

	/**
	 * Writes all configuration rows to a new file first and replaces the backup only when that
	 * succeeded. Dates are kept as milliseconds, numbers as plain text.
	 */
	static void unsafeArchive(TngConnection connection) throws Exception {
		// getAbsoluteFile gives a relative path such as archiv/konfiguracia.xml a parent directory
		// that can be created.
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) throw new Exception(Nat.x("Nie je možné vytvoriť adresár %1", dir.getAbsolutePath()));
		// If writing throws, the exception leaves before the delete and rename below, so the
		// existing backup is untouched.
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		try (OutputStream out = new FileOutputStream(tmp)) {
			XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
			xml.writeStartDocument("UTF-8", "1.0");
			xml.writeStartElement("konfiguracia");
			xml.writeAttribute("verzia", AppInfo.VERSION.toString());
			for (String[] table : TABLES) {
				writeTable(xml, connection, table[0], table[1]);
			}
			xml.writeEndElement();
			xml.writeEndDocument();
			// Closing an XMLStreamWriter does not close the underlying stream; try-with-resources
			// closes out.
			xml.close();
		}
		// The old file is deleted first because File.renameTo onto an existing file may fail on
		// some platforms.
		if (file.exists() && !file.delete()) throw new Exception(Nat.x("Nie je možné prepísať súbor %1", file.getAbsolutePath()));
		if (!tmp.renameTo(file)) throw new Exception(Nat.x("Nie je možné prepísať súbor %1", file.getAbsolutePath()));
	}

	private static void writeTable(XMLStreamWriter xml, TngConnection connection, String table, String filter) throws Exception {
		Statement st = null;
		try {
			// Table names and filters come only from TABLES.
			st = connection.execStatement("SELECT * FROM " + table + " WHERE " + filter);
			ResultSet rs = st.getResultSet();
			ResultSetMetaData md = rs.getMetaData();
			xml.writeStartElement("tabulka");
			xml.writeAttribute("nazov", table);
			while (rs.next()) {
				xml.writeStartElement("riadok");
				for (int i = 1; i <= md.getColumnCount(); i++) {
					String value = readValue(rs, i, md.getColumnType(i));
					// A null value writes no s element, so on restore that column is left out of
					// the INSERT.
					if (value == null) continue;
					xml.writeStartElement("s");
					// Lowercased names are used as-is as column names in insertRow.
					xml.writeAttribute("n", md.getColumnName(i).toLowerCase());
					// The type code is written as a decimal int; insertRow parses it back to
					// choose the setter.
					xml.writeAttribute("t", Integer.toString(md.getColumnType(i)));
					xml.writeCharacters(value);
					xml.writeEndElement();
				}
				xml.writeEndElement();
			}
			xml.writeEndElement();
		}
		finally {
			connection.close(st);
		}
	}

	private static String readValue(ResultSet rs, int i, int type) throws Exception {
		if (isDate(type)) {
			Timestamp t = rs.getTimestamp(i);
			// getTime is milliseconds since 1970 UTC, and insertRow rebuilds the value with new
			// Timestamp(long).
			return t == null ? null : Long.toString(t.getTime());
		}
		if (isNumber(type)) {
			BigDecimal n = rs.getBigDecimal(i);
			// toPlainString avoids exponent form, e.g. 1E+3 is written as 1000, which new
			// BigDecimal reads back unchanged.
			return n == null ? null : n.toPlainString();
		}
		return rs.getString(i);
	}

	private static boolean isDate(int type) {
		return type == Types.DATE || type == Types.TIMESTAMP || type == Types.TIME || type == Types.TIMESTAMP_WITH_TIMEZONE;
	}

	private static boolean isNumber(int type) {
		return type == Types.NUMERIC || type == Types.DECIMAL || type == Types.INTEGER || type == Types.BIGINT
			|| type == Types.SMALLINT || type == Types.TINYINT || type == Types.DOUBLE || type == Types.FLOAT || type == Types.REAL;
	}

	/** One archived table with its rows; a row is its column names and typed values. */
	private static class Table {
		String name;
		/**
		 * Each row is a list of {column name, type code, text} triples, in file order.
		 */
		List<List<String[]>> rows = new ArrayList<>();
	}

	/**
	 * Replaces the configuration rows of every archived table by the archived ones in one
	 * transaction: deletes in reverse table order (hotkey rows before their headers), inserts in
	 * archive order. Columns missing in the archive stay null.
	 */
	static void unsafeDearchive(TngConnection connection) throws Exception {
		List<Table> tables = readFile();
		boolean rollback = false;
		try {
			// PCKASAHOTR must go first because its filter selects through pckasahoth rows with
			// sada IS NULL; deleting those headers first would leave that filter matching nothing.
			for (int t = TABLES.length - 1; t >= 0; t--) {
				// A table that is absent from the file keeps its current rows.
				if (find(tables, TABLES[t][0]) == null) continue;
				rollback = true;
				connection.exec("DELETE FROM " + TABLES[t][0] + " WHERE " + TABLES[t][1]);
			}
			for (Table table : tables) {
				// Tables in the file that are not in TABLES are skipped; inserts follow file
				// order, which unsafeArchive writes in TABLES order.
				if (filterOf(table.name) == null) continue;
				for (List<String[]> row : table.rows) {
					insertRow(connection, table.name, row);
				}
			}
			// The flag is cleared just before commit, so finally rolls back only when a delete or
			// insert threw.
			rollback = false;
			connection.commit();
		}
		finally {
			if (rollback) connection.rollback();
		}
	}

	private static void insertRow(TngConnection connection, String table, List<String[]> row) throws Exception {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (String[] c : row) {
			if (names.length() != 0) {
				names.append(',');
				marks.append(',');
			}
			names.append(c[0]);
			marks.append('?');
		}
		PreparedStatement st = null;
		try {
			// Column names and the value count come from the file's row, so each row inserts only
			// the columns it carries.
			st = connection.prepareStatement("INSERT INTO " + table + "(" + names + ") VALUES(" + marks + ")");
			for (int i = 0; i < row.size(); i++) {
				int type = Integer.parseInt(row.get(i)[1]);
				String value = row.get(i)[2];
				// For example, type NUMERIC with text 1500 is bound as BigDecimal 1500, and any
				// non-date, non-number type is bound as a string.
				if (isDate(type)) st.setTimestamp(i + 1, new Timestamp(Long.parseLong(value)));
				else if (isNumber(type)) st.setBigDecimal(i + 1, new BigDecimal(value));
				else st.setString(i + 1, value);
			}
			connection.executeUpdate(st);
		}
		finally {
			connection.close(st);
		}
	}

	private static String filterOf(String table) {
		for (String[] t : TABLES) {
			if (t[0].equals(table)) return t[1];
		}
		return null;
	}

	private static Table find(List<Table> tables, String name) {
		for (Table t : tables) {
			if (t.name.equals(name)) return t;
		}
		return null;
	}

	private static List<Table> readFile() throws Exception {
		List<Table> tables = new ArrayList<>();
		try (InputStream in = new FileInputStream(file)) {
			XMLStreamReader xml = XMLInputFactory.newInstance().createXMLStreamReader(in, "UTF-8");
			Table table = null;
			List<String[]> row = null;
			while (xml.hasNext()) {
				// Only start elements matter; element text is read by getElementText below.
				if (xml.next() != XMLStreamConstants.START_ELEMENT) continue;
				String element = xml.getLocalName();
				if (element.equals("tabulka")) {
					table = new Table();
					table.name = xml.getAttributeValue(null, "nazov");
					tables.add(table);
				}
				else if (element.equals("riadok")) {
					row = new ArrayList<>();
					table.rows.add(row);
				}
				else if (element.equals("s")) {
					String name = xml.getAttributeValue(null, "n");
					String type = xml.getAttributeValue(null, "t");
					// getElementText reads up to the closing tag; an empty s element gives an
					// empty string.
					row.add(new String[] { name, type, xml.getElementText() });
				}
			}
			xml.close();
		}
		// A file without any tabulka element fails here, before anything is deleted.
		if (tables.isEmpty()) throw new Exception(Nat.x("Záloha konfigurácie %1 je prázdna", file.getAbsolutePath()));
		return tables;
	}
}
