/*
 * Creates an H2 file database in Oracle mode from sql/eko.sql, then reaches it only through a
 * written settings file. @BeforeEach points kasa.db.dir and the static PanelConfigDbLocal.FILE
 * into the temp directory, and @AfterEach restores both, so no real settings or database are
 * touched.
 */
package kasa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import library.TngConnection;
import library.TngPrmSql;

import panels.config.PanelConfigDbLocal;

/** The local database made from the shipped schema file and reached through the settings file. */
class LocalDatabaseTest {

    @TempDir
    Path tmp;

    private String dbDirBefore;

    @BeforeEach
    void dbDir() {
        // Kept so restore() can clear the property again when it was unset, since
        // System.setProperty refuses a null value.
        dbDirBefore = System.getProperty("kasa.db.dir");
        System.setProperty("kasa.db.dir", tmp.resolve("db").toString());
        // A static field, so every later test in the same JVM would read this file unless
        // restore() resets it.
        PanelConfigDbLocal.FILE = tmp.resolve("pckasa.ini").toFile();
    }

    @AfterEach
    void restore() {
        if (dbDirBefore == null) System.clearProperty("kasa.db.dir");
        else System.setProperty("kasa.db.dir", dbDirBefore);
        PanelConfigDbLocal.FILE = new java.io.File("pckasa.ini");
    }

    /** As README's command: H2 RunScript of sql/eko.sql into db/kasa. */
    private void createDatabase() throws Exception {
        String url = "jdbc:h2:file:" + tmp.resolve("db/kasa") + ";MODE=Oracle";
        // The settings file written later names no user or password, so the database is created
        // with the DEF_ credentials; a missing /sql/eko.sql resource makes the reader constructor
        // throw.
        try (Connection c = DriverManager.getConnection(url, PanelConfigDbLocal.DEF_USER, PanelConfigDbLocal.DEF_PASSWORD);
             Reader r = new InputStreamReader(getClass().getResourceAsStream("/sql/eko.sql"), StandardCharsets.UTF_8)) {
            RunScript.execute(c, r);
        }
    }

    private TngConnection connectionFromSettings(String service) throws Exception {
        Files.writeString(PanelConfigDbLocal.FILE.toPath(), "Host=localhost\nService=" + service + "\n");
        TngConnection connection = new TngConnection();
        PanelConfigDbLocal.setConnectionData(connection);
        // Auto-commit is off, so each write below needs an explicit commit.
        connection.setAutoCommit(false);
        return connection;
    }

    @Test
    void freshDatabaseHasAppVersionAndTakesWrites() throws Exception {
        createDatabase();
        TngConnection connection = connectionFromSettings("kasa");
        connection.connect();
        try {
            assertTrue(connection.isConnected());
            assertEquals(0, KasaUtilities.readSchemaVersion(connection, "EKO").compareTo(AppInfo.VERSION));

            TngPrmSql.save(connection, "Kasa/Test/Hodnota", "abc");
            connection.commit();
            assertEquals("abc", TngPrmSql.load(connection, "Kasa/Test/Hodnota"));

            // saveAndCommit takes no connection, so the shared field is pointed here and replaced
            // by a fresh unconnected one in finally.
            KasaShare.connectionLocal = connection;
            MessageUtilities.saveAndCommit(Message.CODE_START, Message.TYPE_INFO, "Test", "detail", true);
            assertEquals(1, connection.queryInt("SELECT COUNT(*) FROM pckasalog WHERE kod='START' AND precitane='A'"));
        }
        finally {
            KasaShare.connectionLocal = new TngConnection();
            connection.close();
        }
    }

    @Test
    void settingsNamingMissingDatabaseLeaveConnectionUnconnected() throws Exception {
        createDatabase();
        TngConnection connection = connectionFromSettings("nie_je");
        assertThrows(Exception.class, connection::connect);
        assertFalse(connection.isConnected());
        // H2 creates a missing file database on connect unless told otherwise, so this checks that
        // the failed connect left no nie_je file behind.
        assertFalse(Files.exists(tmp.resolve("db/nie_je.mv.db")));
    }
}
