/*
 * Holds the application-wide shared state: the "Kasa" parameter tree, the local and master
 * database connections, the API and SMTP handles, the logged-in cashier and the device handles.
 * loadAll drives startup: it builds the local connection, which may restart the program. It then
 * gives a parallel connection to Backworks and runs a progress task that loads the parameters and
 * applies the API, master, payment-type, licence and device settings. After that it marks the
 * configuration loaded and starts Backworks. closeAllBeforeExit shuts this down in the order log
 * entry, devices, Backworks, then connections.
 */
package kasa;

import taldelor.Backworks;

import devices.Display;
import devices.Fiskal;
import devices.KitchenPrinter;
import devices.Readers;
import devices.RfidXr480;
import devices.ScaleCasEd;
import devices.Terminal;

import java.util.concurrent.atomic.AtomicBoolean;

import library.Nat;
import library.TngConnection;
import library.TngPrmSql;
import library.TngPrmTree;
import library.TngSmtp;
import library.api.Api;
import library.dm.Version;

import panels.config.PanelConfigApi;
import panels.config.PanelConfigDbLocal;
import panels.config.PanelConfigDevices;
import panels.config.PanelConfigKasa;
import panels.config.PanelConfigLicence;
import panels.config.PanelConfigMaster;

import swing.TngSwing;

/**
 * Zdielane premenne a objekty pre tuto aplikaciu.
 */
public final class KasaShare {
    
    /**
     * Keys of the subtrees inside the "Kasa" parameter tree, passed to getSubParams and to the
     * PanelConfig apply methods.
     */
    public static final String PARAMS_SETTINGS = "Nastavenia";
    public static final String PARAMS_PREDAJNA = "Predajna";
    public static final String PARAMS_API = "Api";
    public static final String PARAMS_MASTER = "Master";
    public static final String PARAMS_DEVICES = "Zariadenia";
    public static final String PARAMS_LICENCE = "Licencia";
    public static final String PARAMS_FIRMA_INFO = "FirmaInfo";
    public static final String PARAMS_ZASOBY_INFO = "StavyZasob";

    /**
     * The returned subtree reflects database values only after loadParams has run while
     * connectionLocal was connected.
     */
    public static TngPrmTree getSubParams(String name) {
        return params.getSubParams(name);
    }

    private static final TngPrmTree params = new TngPrmTree("Kasa");

    public static final Config config = new Config();
    /**
     * Not final: initializeConnectionCanRestart replaces it with a new object, and
     * MessageUtilities reads it through this field on every call.
     */
    public static TngConnection connectionLocal=new TngConnection();
    private static TngConnection master = null;
    /**
     * Starts as Pokladnik.None(), so getAccess and hasAccess have an object to ask before any
     * setPokladnik call.
     */
    private static Pokladnik pokladnik = Pokladnik.None();
    private static Api api = null;
    private static TngSmtp smtp = null;

    public static final Licence licence = new Licence();
    public static final Desks desks = new Desks();
    public static final Fkeys fkeys = new Fkeys();
    public static final Hotkeys hotkeys = new Hotkeys();
    public static final VoucherView voucherView = new VoucherView();
    public static final VoucherSubtotal voucherSubtotal = new VoucherSubtotal();
    public static final VoucherPrint voucherPrint = new VoucherPrint();

    /**
     * These device handles are null until set from outside this class; closeDevices closes each
     * one and sets it back to null.
     */
    public static Fiskal fiskal;
    public static Terminal terminal;
    public static Display display2;
    public static KitchenPrinter kitchenPrinter;
    public static RfidXr480 rfid;
    /**
     * readers and scaleCasEd are final objects that closeDevices closes without a null check.
     */
    public static final Readers readers = new Readers();
    public static final ScaleCasEd scaleCasEd = new ScaleCasEd();

    
    private KasaShare() {}

    /**
     * Atomic, so other threads see the latest value; it is false from the start of loadAll until
     * the load task and configChanged have finished.
     */
    private static final AtomicBoolean isConfigLoaded=new AtomicBoolean();

    public static boolean isConfigLoaded() {
        return isConfigLoaded.get();
    }

    /**
     * Runs once per process: if the local connection is already up, it only warns and returns, so
     * a changed local database takes effect after a restart. The connection must exist before the
     * task runs, because loadParams does nothing without it.
     */
    public static void loadAll() {
        if (connectionLocal.isConnected()) {
            TngSwing.msgWarning(Nat.x("Zmena pripojenia na lokálnu databázu sa prejaví až po reštarte programu"));
            return;
        }
        isConfigLoaded.set(false);
        initializeConnectionCanRestart();
        // Parameters load first because every apply step reads a subtree of params; the device
        // step also gets progress so it can report its own status.
        WindowWorker.TaskProgressable loadTask = (progress) -> {
            progress.setStatus(Nat.x("Načítanie konfigurácie"));
            loadParams();
            progress.setStatus(Nat.x("Nastavenie centrály"));
            PanelConfigApi.apply(params.getSubParams(PARAMS_API));
            progress.setStatus(Nat.x("Nastavenie master databázy"));
            PanelConfigMaster.apply(params.getSubParams(PARAMS_MASTER));
            progress.setStatus(Nat.x("Načítanie druhov platieb"));
            kasa.PlatbaPoddruh.loadSafe();
            progress.setStatus(Nat.x("Overenie liecencie"));
            PanelConfigLicence.apply(params.getSubParams(PARAMS_LICENCE));
            PanelConfigDevices.apply(params.getSubParams(PARAMS_DEVICES), progress);
        };
        WindowWorker.executeSafe(Nat.x("Spúšťanie programu"), loadTask);
        // The flag is set only after executeSafe returns. Backworks starts last, once
        // setConnectionToTaldelor has handed it a connection.
        Kasa.getInstance().configChanged(false);
        isConfigLoaded.set(true);
        Backworks.getInstance().start();
    }
    
    /**
     * Set by initializeConnectionCanRestart; it is reset to null there before connecting and stays
     * null if connecting or reading the version fails.
     */
    private static Version schemaVersion;
    
    public static Version getSchemaVersion() {
        return schemaVersion;
    }
    
    /** Inicializuje datbazove pripojenie, moze sa restartovat aplikacia */
    private static void initializeConnectionCanRestart() {
        // If setConnectionData throws, the error is shown and the method returns, leaving
        // connectionLocal and the Backworks connection as they were.
        TngConnection connection = new TngConnection();
        try {
            PanelConfigDbLocal.setConnectionData(connection);
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
            return;
        }
        boolean canUse = false;
        schemaVersion = null;
        // Assigned before connecting, so even after a failure connectionLocal is the new object,
        // and the isConnected checks elsewhere report false.
        connectionLocal = connection;
        try {
            // Auto-commit is off, so writers such as MessageUtilities.saveAndCommit commit
            // explicitly.
            connectionLocal.setAutoCommit(false);
            connectionLocal.connect();
            schemaVersion = KasaUtilities.readSchemaVersion(connectionLocal, "EKO");

            connectionLocal.setSessionName(AppInfo.APPLICATION_FULL, "Local session");
            config.unsafeLoadOnStart();
            MessageUtilities.saveAndCommit(Message.CODE_START, Message.TYPE_INFO, Nat.x("Spustenie programu"), AppInfo.APPLICATION_FULL, true);
            // canUse becomes true only when the upgrade helper returns true; any exception before
            // this line leaves it false, and the connection is closed below.
            canUse = KasaUtilities.upgradeSchemaOrActualizeAndRestart(schemaVersion, AppInfo.VERSION);
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
        }
        if (!canUse) {
            // ak je pripojenie ale NEMA byt pouzite ukonci sa
            connectionLocal.closeSilent();
        }
        // Checked after the possible close, so one warning covers both a failed connect and a
        // rejected schema.
        if (!KasaShare.connectionLocal.isConnected()) {
            TngSwing.msgWarning(Nat.x("Lokálna databáza nie je pripojená. Program nebude pracovať, je možné len zmeniť konfiguráciu lokálnej databázy a vykonať aktualizáciu programu."));
        }
        setConnectionToTaldelor();
    }
    
    private static void setConnectionToTaldelor() {
        // A second session with the same host, service, schema and credentials; it connects only
        // when the local one did. Otherwise Backworks still receives an unconnected object, even
        // after an exception.
        TngConnection connectionTaldelor = new TngConnection();

        try {
            connectionTaldelor.setHost(connectionLocal.getHost());
            connectionTaldelor.setService(connectionLocal.getService());
            connectionTaldelor.setSchema(connectionLocal.getSchema());
            connectionTaldelor.setUser(connectionLocal.getUser());
            connectionTaldelor.setPassword(connectionLocal.getPassword());
            connectionTaldelor.setAutoCommit(false);
            if (connectionLocal.isConnected()) {
                connectionTaldelor.connect();
            }
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
        }
        Backworks.getInstance().setConnection(connectionTaldelor);
    }
    
    /**
     * Re-applies the store and settings panels. The database-dependent config and hotkeys load
     * only when connected. The API is applied again when its client no longer equals
     * config.kasaKod, for example after the till code changed.
     */
    public static void loadOnlyConfig(final boolean reloadParams) {
        if (reloadParams)
            loadParams();
        TngPrmTree paramsPredajna = params.getSubParams(PARAMS_PREDAJNA);
        TngPrmTree paramsSettings = params.getSubParams(PARAMS_SETTINGS);
        PanelConfigKasa.apply(paramsPredajna, paramsSettings);
        if (connectionLocal.isConnected()) {
            config.loadDependency(connectionLocal);
            hotkeys.loadSada(connectionLocal, config.hotkeysSada);
        }
        fkeys.setSupported();
        Api api = getApi();
        if (api != null && !api.client.equals(config.kasaKod)) {
            PanelConfigApi.apply(params.getSubParams(PARAMS_API));
        }
    }
    
    /**
     * Without a connection it returns silently and the tree keeps its previous values; a load
     * error is shown, not thrown.
     */
    private static void loadParams() {
        if (!connectionLocal.isConnected())
            return;
        try {
            TngPrmSql.load(connectionLocal, params);
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
        }
    }
    
    /**
     * Each nullable device is closed and nulled, so a second call skips it and isRfidOpened
     * returns false afterwards.
     */
    public static void closeDevices() {
        if (fiskal != null) {
            fiskal.close();
            fiskal=null;
        }
        if (terminal != null) {
            terminal.close();
            terminal=null;
        }
        if (rfid != null) {
            rfid.close();
            rfid=null;
        }
        if (kitchenPrinter != null) {
            kitchenPrinter.close();
            kitchenPrinter=null;
        }
        if (display2 != null) {
            display2.close();
            display2=null;
        }
        readers.close();
        scaleCasEd.close();
    }
    
    // musi byt aj connectionLocal!
    public static void closeAllBeforeExit() {
        // The end entry is written first, while connectionLocal may still be open; saveAndCommit
        // skips it if not connected.
        MessageUtilities.saveAndCommit(Message.CODE_END, Message.TYPE_INFO, Nat.x("Ukončenie programu"), AppInfo.APPLICATION_FULL, true);
        closeDevices();
        Backworks.getInstance().stop();
        connectionLocal.close();
        // The master connection is closed only when one is set and connected.
        if (master != null && master.isConnected())
            master.close();
    }

    public static void setPokladnik(final Pokladnik p) {
        pokladnik = p;
    }

    public static Pokladnik getPokladnik() {
        return pokladnik;
    }

    public static boolean getAccess(String pravo) {
        return pokladnik.getAccess(pravo);
    }
    
    public static boolean hasAccess(String pravo) {
        return pokladnik.hasAccess(pravo);
    }
    
    public static boolean isRfidOpened() {
        return rfid != null && rfid.isOpened();
    }
    
    /**
     * Each change, including setting null, asks Backworks to restart.
     */
    public static synchronized void setApi(final Api apiNew) {
        api = apiNew;
        Backworks.getInstance().invokeRestart();
    }
    
    public static synchronized boolean isApi() {
        return api != null;
    }
    
    public static synchronized Api getApi() {
        return api;
    }
    
    public static synchronized void setMaster(final TngConnection masterNew) {
        master = masterNew;
    }
    
    public static synchronized boolean isMaster() {
        return master != null;
    }
    
    /**
     * Returns the stored reference without checking that it is connected; it may be null.
     */
    public static synchronized TngConnection getMasterUnsafe() {
        return master;
    }
    
    public static synchronized void setSmtp(final TngSmtp smtpNew) {
        smtp = smtpNew;
    }
    
    public static synchronized boolean isSmtp() {
        return smtp != null;
    }
    
    public static synchronized TngSmtp getSmtp() {
        return smtp;
    }
    
    /**
     * Unlike loadParams, failures propagate to the caller; the write is committed on
     * connectionLocal.
     */
    public static void saveParams(TngPrmTree p) throws Exception {
        TngPrmSql.saveWithCommit(connectionLocal, p, true);
    }
}
