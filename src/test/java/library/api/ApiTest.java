/*
 * Starts the central service from stubs/central/CentralService.java once per class as a separate
 * Java process, running the source file with the java launcher on a free loopback port, with its
 * database and files in a temp directory. Every test talks to that same server through Api objects
 * from api(), so data one test writes there (documents, card transactions, files) stays for the
 * others. Tests that need a local database make their own H2 memory database, and those that set
 * static KasaShare or background state undo it in finally.
 */
package library.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;

import library.TngConnection;
import library.dm.Column;
import library.dm.Version;

/**
 * Runs the client against the central service stand-in (stubs/central), started here as its own
 * process on a free loopback port with a fresh database.
 */
class ApiTest {

    /**
     * Shared by all tests: the temp directory, the server process and its port.
     */
    static Path dir;
    static Process server;
    static int port;

    @BeforeAll
    static void startServer() throws Exception {
        dir = Files.createTempDirectory("central");
        port = freePort();
        // Path of the jar or folder holding the H2 driver, passed as the server's classpath.
        String h2 = new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        File log = dir.resolve("server.log").toFile();
        // Output and errors go to server.log, so a failed start can be reported with its text.
        server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", h2,
                "stubs/central/CentralService.java", "--port", Integer.toString(port), "--home", "stubs/central",
                "--db", dir.resolve("central").toString(), "--files", dir.resolve("files").toString(), "--demo", "true")
                .redirectErrorStream(true).redirectOutput(log).start();
        // Polls every 200 ms until the port accepts a connection, failing if the process exits or
        // 90 s pass.
        long end = System.currentTimeMillis() + 90000;
        while (true) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (IOException ex) {
                if (!server.isAlive() || System.currentTimeMillis() > end) fail("Server did not start: " + Files.readString(log.toPath()));
                Thread.sleep(200);
            }
        }
    }

    @AfterAll
    static void stopServer() throws Exception {
        // server is null if start() itself threw.
        if (server != null) { server.destroy(); server.waitFor(); }
    }

    static int freePort() throws IOException {
        // Port 0 lets the system choose a free port; the socket is closed before the port is used.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { return s.getLocalPort(); }
    }

    static Api api() {
        Api api = new Api("127.0.0.1", port, "01", null);
        // Marked online so the tests start from that state.
        api.setOnline();
        return api;
    }

    /**
     * Puts folder and name, then reads keyValues in pairs; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    static HashMap<String, String> script(String folder, String name, String... keyValues) {
        HashMap<String, String> p = new HashMap<>();
        p.put("folder", folder);
        p.put("name", name);
        for (int i = 0; i < keyValues.length; i += 2) p.put(keyValues[i], keyValues[i + 1]);
        return p;
    }

    @Test
    void checkConnectionPassesUpToServerVersionAndRefusesAbove() throws Exception {
        Api api = api();
        // The server reports 19.01. An equal or lower client version passes and stays online; a
        // higher one throws and leaves the Api offline.
        DataInfo info = api.checkConnection(new Version("19.01"));
        assertEquals(new Version("19.01"), info.servicesVersion);
        // The server clock must be within a minute of the local one.
        assertTrue(Math.abs(info.oracleTime.getTime() - System.currentTimeMillis()) < 60000);
        assertSame(info, api.getLastDataInfo());
        api.checkConnection(new Version("18.05"));
        assertTrue(api.isOnline());
        assertThrows(Exception.class, () -> api.checkConnection(new Version("19.02")));
        assertTrue(api.isOffline());
    }

    @Test
    void refusedConnectionSetsOffline() throws Exception {
        // Nothing listens on a fresh free port, so the call fails with ConnectException and sets
        // the Api offline.
        Api api = new Api("127.0.0.1", freePort(), "01", null);
        api.setOnline();
        assertThrows(ConnectException.class, api::loadInfo);
        assertTrue(api.isOffline());
    }

    @Test
    void exportDokladIsStoredAndEchoed() throws Exception {
        TngConnection c = new TngConnection();
        c.setHost("mem");
        c.setService("apitest");
        c.connect();
        // The local tables hold only the columns this test fills.
        c.exec("CREATE TABLE pckasadokh (xx VARCHAR2(40), xc VARCHAR2(10), datum TIMESTAMP, kasa VARCHAR2(10), cdok NUMBER(10), suma NUMBER(15,2))");
        c.exec("CREATE TABLE pckasadokr (xh VARCHAR2(40), xc VARCHAR2(10), xn NUMBER(10), kod VARCHAR2(30), mn NUMBER(15,3))");
        c.exec("CREATE TABLE pckasadokd (xh VARCHAR2(40), xc VARCHAR2(10), sadzba NUMBER(5,2))");
        c.exec("CREATE TABLE pckasadokp (xh VARCHAR2(40), xc VARCHAR2(10), druh VARCHAR2(10))");
        c.exec("INSERT INTO pckasadokh VALUES ('D1', 'x', SYSTIMESTAMP, '01', 7, 12.50)");
        c.exec("INSERT INTO pckasadokr VALUES ('D1', 'x', 1, '1001', 2)");
        c.exec("INSERT INTO pckasadokr VALUES ('D1', 'x', 2, '1002', 0.5)");
        Api api = api();
        ApiPckasa.exportDoklad(api, c, "D1");
        Values doc = ApiSql.selectOneRow(api, script("eos", "documents", "filter", "xx='D1'"));
        assertEquals("01", doc.getStrNotNull("kasa"));
        // rowcount 2 matches the two pckasadokr rows of D1.
        assertEquals(2, doc.getIntNotNull("rowcount"));
        List<String> kody = new ArrayList<>();
        // Rows are ordered by xn, and the quantities come back as 2 and 0.5 with no trailing
        // zeros.
        ApiSql.select(api, script("pckasa", "purchase_view", "filter", "H.xx='D1'", "order", "R.xn"),
                (count, row, values) -> kody.add(values.getStrNotNull("kod") + "x" + values.getNumberNotNull("mn")));
        assertEquals(List.of("1001x2", "1002x0.5"), kody);
        // D2 has no local header, so exporting it throws.
        assertThrows(Exception.class, () -> ApiPckasa.exportDoklad(api, c, "D2"));
        c.close();
    }

    @Test
    void namedScriptsComputeFromServerDatabase() throws Exception {
        Api api = api();
        // Card K1 has no transactions yet.
        assertNull(ApiSql.selectOneRow(api, script("pckasa", "talos_balance", "card", "K1")));
        String day = ApiSql.getDateOnlyForScript(new Date());
        // Balance trace: +10 (D1), -3.5 (D2), +100 (D3), then the storno of D3 cancels the 100,
        // leaving 6.5.
        String[][] moves = {{"T1", "D1", "10", null}, {"T2", "D2", null, "3.5"}, {"T3", "D3", "100", null}};
        for (String[] m : moves) {
            // Each transaction fills only one of bodyplus and bodyminus; the other is passed as
            // getNumForScript(null).
            assertEquals(1, ApiSql.execSql(api, script("pckasa", "talos_transaction", "transxx", m[0], "card", "K1", "date", day,
                    "dokxx", m[1], "store", "01", "cashier", "jan", "type", "B",
                    "bodyplus", ApiSql.getNumForScript(m[2] == null ? null : new BigDecimal(m[2])),
                    "bodyminus", ApiSql.getNumForScript(m[3] == null ? null : new BigDecimal(m[3])))));
        }
        assertEquals(1, ApiSql.execSql(api, script("pckasa", "talos_storno", "dokxx", "D3", "cashier", "jan")));
        List<BigDecimal> balances = new ArrayList<>();
        int count = ApiSql.select(api, script("pckasa", "talos_balance", "card", "K1"),
                (n, row, values) -> balances.add(values.getNumberNotNull("balance")));
        assertEquals(1, count);
        assertEquals(0, new BigDecimal("6.5").compareTo(balances.get(0)));
        // An unknown script name fails with a message naming it.
        Exception ex = assertThrows(Exception.class, () -> ApiSql.selectOneRow(api, script("pckasa", "no_such_script")));
        assertTrue(ex.getMessage().contains("no_such_script"), ex.getMessage());
    }

    @Test
    void downloaderFetchesOnlyNewOrChangedFiles() throws Exception {
        Path central = dir.resolve("files/ITEMS");
        Files.createDirectories(central);
        Files.writeString(central.resolve("a.txt"), "first");
        File local = dir.resolve("local").toFile();
        List<String> errors = new ArrayList<>();
        // The callback keeps only the messages flagged as errors.
        Downloader d = new Downloader(api(), (message, error) -> { if (error) errors.add(message); }, "ITEMS", local);
        // load returns the number of files fetched: 1 when new, 0 when unchanged, and 1 again
        // after a.txt changes.
        assertEquals(1, d.load());
        assertEquals(0, d.load());
        Files.writeString(central.resolve("a.txt"), "second one");
        assertEquals(1, d.load());
        assertEquals("second one", Files.readString(local.toPath().resolve("a.txt")));
        // The local copy takes the server file's modification time.
        assertEquals(central.resolve("a.txt").toFile().lastModified(), new File(local, "a.txt").lastModified());
        assertTrue(errors.isEmpty());
    }

    @Test
    void dataUpdateZipIsComputedFromServerTables() throws Exception {
        DataFile df = ApiFiles.loadFileData(api(), "UPDATE_PCKASA", "data_pckasa.zip");
        Path zip = dir.resolve("data_pckasa.zip");
        // The byte count read from openFile must equal the size in the loaded file data.
        try (InputStream in = ApiFiles.openFile(api(), "UPDATE_PCKASA", "data_pckasa.zip")) { Files.copy(in, zip); }
        assertEquals(df.size, Files.size(zip));
        try (ZipFile z = new ZipFile(zip.toFile()); JsonParser json = new JsonFactory().createParser(z.getInputStream(z.getEntry("TOVARY.json")))) {
            // The archive holds 25 entries; TOVARY.json is read as a count, then a column
            // structure, then that many rows.
            assertEquals(25, z.size());
            int count = JsonResultImport.parseRowsetCount(json);
            List<Column> cols = JsonResultImport.parseRowsetStructure(json);
            // XID is the third column from the end.
            Column xid = cols.get(cols.size() - 3);
            assertEquals("XID DATE", xid.name + " " + xid.type);
            List<String> names = new ArrayList<>();
            JsonResultImport.parseRowsetRows(json, count, (n, row, values) -> names.add(values.getStrNotNull("nazov")));
            // The four product names are read in their order in the file.
            assertEquals(List.of("Chlieb", "Jablká", "Rožok biely", "Fľaša vratná"), names);
        }
    }

    @Test
    void backworksExportsWaitingDocumentAndMarksIt() throws Exception {
        TngConnection c = new TngConnection();
        c.setHost("mem");
        c.setService("backworks");
        c.connect();
        c.exec("CREATE TABLE pckasadokh (xx VARCHAR2(40), datum TIMESTAMP, kasa VARCHAR2(10), cdok NUMBER(10), flgstav VARCHAR2(1))");
        c.exec("CREATE TABLE pckasadokr (xh VARCHAR2(40), xn NUMBER(10))");
        c.exec("CREATE TABLE pckasadokd (xh VARCHAR2(40))");
        c.exec("CREATE TABLE pckasadokp (xh VARCHAR2(40))");
        c.exec("INSERT INTO pckasadokh VALUES ('B1', SYSTIMESTAMP, '01', 8, 'E')");
        c.commit();
        // The download work would fill the project's update, items and custom folders.
        taldelor.TaldelorDownload.pause();
        kasa.KasaShare.setApi(api());
        taldelor.Backworks.getInstance().setConnection(c);
        // The export runs after start() while the test polls up to 100 times every 100 ms, about
        // 10 s in all, until B1 reaches state X.
        taldelor.Backworks.getInstance().start();
        try {
            String flgstav = null;
            for (int i = 0; i < 100 && !"X".equals(flgstav); i++) {
                Thread.sleep(100);
                java.sql.ResultSet rs = c.execStatement("SELECT flgstav FROM pckasadokh").getResultSet();
                rs.next();
                flgstav = rs.getString(1);
            }
            assertEquals("X", flgstav);
            // The exported document is then readable from the server.
            assertNotNull(ApiSql.selectOneRow(api(), script("eos", "documents", "filter", "xx='B1'")));
            assertFalse(taldelor.Backworks.getInstance().getStatuses()[2].isError());
        } finally {
            // Stopping the work, clearing the Api and unpausing keep the shared singleton and
            // static state from reaching other tests.
            taldelor.Backworks.getInstance().stop();
            kasa.KasaShare.setApi(null);
            taldelor.TaldelorDownload.unpause();
        }
    }

    @Test
    void stornoOfADocumentPaidWithTalosPointsGivesThemBack() throws Exception {
        // a printed sale D9 of the till, 2.00 of it paid with the points of card K9 (a discount row)
        String url = "jdbc:h2:mem:talosstorno;MODE=Oracle;DB_CLOSE_DELAY=-1";
        // The sale's *TALOS discount row of -2 and its payment P1 with autr_kod TX9 on card K9
        // correspond to server transaction TX9 below.
        kasa.LocalDb.create(url,
            "INSERT INTO pckasapokl(xx,nazov,pravo_predaj,pravo_storno) VALUES('JANO','Ján','A','A')",
            "INSERT INTO pckasadokh(xx,cdok,datum,typdokladu,flgstav,kasa,suma,dandoklad,uzavd,xio,xid) VALUES('D9',9,SYSDATE,'A','E','P1',1,9,1,'JANO',SYSDATE)",
            "INSERT INTO pckasadokr(xx,xh,xn,kod,mn,cena,suma,cennik,cena_t,sadzba_dph,flg_dph) VALUES('R1','D9',1,'T1',1,3,3,3,3,20,'A')",
            "INSERT INTO pckasadokr(xx,xh,xn,kod,znazov,mn,suma,sadzba_dph) VALUES('R2','D9',2,'*TALOS','Zľava Talos',1,-2,20)",
            "INSERT INTO pckasadokp(xx,xh,xn,platba,druh,suma,autr_kod,karta) VALUES('P1','D9',1,'T','T',0,'TX9','K9')",
            "INSERT INTO pckasadokp(xx,xh,xn,platba,druh,suma) VALUES('P2','D9',2,'H','H',1)");
        TngConnection c = kasa.LocalDb.connect(url);
        Api api = api();
        String day = ApiSql.getDateOnlyForScript(new Date());
        // Card K9 gets +10 on D8 and -2 on D9, a balance of 8; the storno should return the 2,
        // making 10.
        for (String[] m : new String[][] {{"TX8", "D8", "10", null}, {"TX9", "D9", null, "2"}})
            assertEquals(1, ApiSql.execSql(api, script("pckasa", "talos_transaction", "transxx", m[0], "card", "K9", "date", day, "dokxx", m[1],
                    "store", "01", "cashier", "JANO", "type", "B", "bodyplus", m[2], "bodyminus", m[3])));
        devices.FiskalTraining fiskal = new devices.FiskalTraining();
        fiskal.setJournal(dir.resolve("journal.txt").toFile());
        fiskal.open();
        // Static state for the view's delete action, reset in finally.
        kasa.KasaShare.connectionLocal = c;
        kasa.KasaShare.fiskal = fiskal;
        kasa.KasaShare.setPokladnik(kasa.Pokladnik.loadByLogin(c, "JANO"));
        kasa.KasaShare.setApi(api);
        api.setOnline();
        // the question is answered yes, messages are closed
        javax.swing.Timer robot = new javax.swing.Timer(200, e -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof kasa.WindowDialog && w.isShowing()) javax.swing.SwingUtilities.invokeLater(() -> ((kasa.WindowDialog) w).buttonOkAction());
        });
        robot.start();
        try {
            kasa.Voucher v = new kasa.Voucher();
            v.load(c, "D9");
            // Overridden as public only so the test can call the inherited deletePressed.
            var view = new panels.tables.PanelDokladPredajView() {
                @Override public void deletePressed() { super.deletePressed(); }
            };
            view.setData(v);
            view.deletePressed();
            // A storno voucher pointing to D9 through faktpovodna now exists.
            assertEquals(1, c.queryInt("SELECT count(*) FROM pckasadokh WHERE faktpovodna='D9'"));
            assertEquals(0, BigDecimal.TEN.compareTo(plugin.Talos.getZostatok("K9")));
        } finally {
            robot.stop();
            kasa.KasaShare.setApi(null);
            kasa.KasaShare.fiskal = null;
            fiskal.close();
            c.close();
        }
    }

}
