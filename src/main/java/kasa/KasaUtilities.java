/*
 * Static helpers for the point-of-sale client. They cover rounding and null/zero handling of
 * amounts, access to the master connection and the central API, schema version checks, printing
 * with retry, scale reading, report fields, mail, restart through a batch script, and clock sync
 * against the central server. The methods read shared state from KasaShare, such as the local
 * connection, config, API, devices and cashier. Many of them report problems through TngSwing
 * dialogs, while getMasterOrException, getApiOrException and readSchemaVersion throw instead. Each
 * print method runs its job through WindowWorker.execute, shows a failure and loops while the user
 * chooses to retry. Three Stopwatch fields throttle repeated actions, and isDifferentTime is the
 * 60-second clock test shared by getMasterOrException and onIdleActualizeTime.
 */
package kasa;

import taldelor.TaldelorApi;

import design.Design;

import devices.KitchenPrinter;

import java.awt.Desktop;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import library.CommandLine;
import library.Nat;
import library.Stopwatch;
import library.TngConnection;
import library.TngSmtp;
import library.TngUtilities;
import library.api.Api;
import library.api.DataInfo;
import library.dm.SchemaAccessorSql;
import library.dm.SchemaInfo;
import library.dm.Version;

import panels.PanelBarcodes;
import panels.PanelHmotnost;
import panels.PanelMailTo;
import panels.PanelMsgDelay;
import panels.PanelServisneHeslo;
import panels.config.PanelConfigUpdate;
import panels.tables.PanelCennikSelect;
import panels.tables.PanelDokladyView;

import plugin.Camarero;
import plugin.Czech;
import plugin.Food;
import plugin.Nike;
import plugin.Ucet;

import swing.TngMsgException;
import swing.TngProgressable;
import swing.TngSwing;
import swing.TngWaitCursor;

//------------------------------------------------------------------------------
/**
 * Pomocne metody pre kasu.
 */
public final class KasaUtilities
{

    /** Prefix ciaroveho kodu. */
    public static final String BARCODE_PREFIX = "#";

//------------------------------------------------------------------------------

    private KasaUtilities()
    {
    }

//------------------------------------------------------------------------------

    /**
     * Format pre datum a cas do minut.
     */
    public static final SimpleDateFormat fmtDateHm = new SimpleDateFormat("dd.MM.yyyy HH:mm");

//------------------------------------------------------------------------------

    /**
     * Kontrola licencie a upozornenie na blizky koniec platnosti.
     */
    public static void licenceCheckWithExpireCome()
    {
        // checkWithExpireCome yields a non-null text only when there is something to warn about;
        // null means the licence check has nothing to report and the method does nothing.
        final String h = KasaShare.licence.checkWithExpireCome();
        if (h != null) {
            // The warning is first saved and committed as a LICENCIA message of type 1 with the
            // DEMO-mode note as detail, and only then shown to the user, so the record is written
            // before the dialog blocks.
            MessageUtilities.saveAndCommit("LICENCIA", 1, h,  
                Nat.x("Po skončení platnosti licenčného kľúča bude program pracovať v DEMO režime"), true);
            TngSwing.msgWarning(h);
        }
    }

//------------------------------------------------------------------------------    

    /**
     * Kontrola ci cislo je cele.
     * @param value cislo
     * @return true = je celociselne
     */
    public static boolean isInteger(final BigDecimal value)
    {
        if (value == null) return false;
        // Rounding to scale 0 and comparing with compareTo ignores scale, so 5.00 counts as an
        // integer while 5.5 rounds to 6, differs, and yields false.
        final BigDecimal i = value.setScale(0, BigDecimal.ROUND_HALF_UP);
        return (i.compareTo(value) == 0);
    }

//------------------------------------------------------------------------------        

    /**
     * Nula pre sumu, scale=2, uz nastaveny.
     */
    public static final BigDecimal SUMA_ZERO = BigDecimal.ZERO.setScale(2);
    
    /**
     * Ustrihnutie desatinov pre sumy.
     * @param suma cislo
     * @return ustrihnute
     */
    public static BigDecimal sumaDecimals(final BigDecimal suma)
    {
        if (suma == null) return null;
        // Rounds half up to two places, so 1.005 becomes 1.01 and 1.004 becomes 1.00; a null
        // amount passes through as null.
        return suma.setScale(2, BigDecimal.ROUND_HALF_UP);
    }
    
//------------------------------------------------------------------------------
    
    /**
     * Kontrola ci cislo je vacsie ako.
     * @param suma cislo
     * @param point horna hranica
     * @return cislo je nad hranicou
     */
    public static boolean isAbsSumaAbove(BigDecimal suma, BigDecimal point)
    {
        // Any null argument makes the answer false instead of throwing.
        if (suma == null) return false;
        if (point == null) return false;
        // A zero limit always yields false, so a limit of zero never flags any amount.
        if (point.signum() == 0) return false;
        // Only the magnitude is compared, so -150 with limit 100 gives 150 > 100 and returns true;
        // an amount equal to the limit is not above it.
        suma = suma.abs();
        return suma.compareTo(point) > 0;
    }
        
//------------------------------------------------------------------------------        

    /**
     * Prepisanie nuly na null.
     * @param value cislo
     * @return zero -> null
     */    
    public static BigDecimal zeroToNull(final BigDecimal value)
    {
        // signum is used instead of equals because BigDecimal.equals is scale-sensitive; this way
        // 0, 0.00 and 0.000 all map to null.
        if (value != null && value.signum() == 0) return null;
        return value;
    }    

//------------------------------------------------------------------------------        
    
    /**
     * Prepisanie null na nulu.
     * @param value cislo
     * @return null -> zero
     */    
    public static BigDecimal nullToZero(final BigDecimal value)
    {
        // Returns BigDecimal.ZERO with scale 0, not SUMA_ZERO, so callers needing two decimals
        // must set the scale themselves.
        if (value == null) return BigDecimal.ZERO;
        return value;
    }        

//------------------------------------------------------------------------------

    /**
     * Formatovanie retazca cisla zakaznika podla konfiguracie, pozicia a dlzka.
     * @param type zdroj cisla
     * @param code cislo
     * @return retazec formatovany pre konkretny zdroj
     */
    public static String resolveZakaznikCode(final int type, final String code)
    {
        // Only source type 0 is trimmed by configuration; every other type returns the code
        // unchanged, including null.
        if (type != 0) {
            return code;
        }
        // An empty or null code of type 0 becomes null.
        if (code == null || code.length() == 0) {
            return null;
        }
        // The configured position is 1-based and is converted here to a 0-based index.
        final int pos = KasaShare.config.zakaznikEanPozicia - 1;
        final int len = KasaShare.config.zakaznikEanDlzka;
        // A non-positive position or length in the configuration turns trimming off and keeps the
        // whole code.
        if (pos < 0 || len <= 0) {
            return code;
        }
        // A start beyond the end of the code keeps the code whole rather than returning an empty
        // string.
        if (pos >= code.length()) {
            return code;
        }
        // When the window reaches or passes the end, the tail from pos is taken. For
        // "1234567890123" with position 11 and length 5, pos 10 + 5 = 15 >= 13, so the result is
        // "123".
        if (pos + len >= code.length()) {
            return code.substring(pos);
        }
        // Normal case: for "1234567890123" with position 3 and length 5, the result is
        // substring(2,7), which is "34567".
        return code.substring(pos, pos+len);
    }

//------------------------------------------------------------------------------

    /**
     * Zistenie existencie nevytlacenych dokladov za poslednych sedem dni.
     * Na dotaz zobrazi nevytlacene doklady.
     * @param info informacie o dokladoch
     * @return 0 = ziadne nevytlacene doklady, 1 = chyba alebo nezobrazene, 2 = zobrazene
     */
    public static int checkDoklady(StringBuilder info)
    {
        BigDecimal count;
        Date minDatum, maxDatum;
        Object[] o;
        try {
            // The wait cursor is switched off in the finally block, so it is cleared even when
            // recovery or the query throws.
            TngWaitCursor.setOn();
            TngConnection connection = KasaShare.connectionLocal;
            // Pending documents are first run through autoRecovery. If every one of them is
            // resolved, or none exists, the method returns 0 without querying totals or asking the
            // user.
            if (autoRecovery(connection)) return 0;

            // Uses the same window as autoRecovery, from midnight seven days ago
            // (trunc(sysdate)-7) plus the voucher wait-for-fiscal filter. The aggregate query
            // returns exactly one row.
            String select = "SELECT count(*),sum(suma),min(datum),max(datum) FROM pckasadokh "
                + "WHERE datum>=(trunc(sysdate)-7) and "
                + Voucher.filterWaitFiscal();
            o = connection.queryObjects(select);
        }
        catch (Throwable e) {
            // Any failure in recovery or in the count query is shown and reported as 1, the same
            // code used when the user declines.
            TngSwing.exceptionShow(e);
            return 1;
        }
        finally {
            TngWaitCursor.setOff();
        }
        // The count arrives as a BigDecimal from the database; zero or less means nothing is
        // pending and the method returns 0.
        count = (BigDecimal) o[0];
        if (count.signum() <= 0) return 0;
        BigDecimal sum = (BigDecimal) o[1];
        // The sum is fixed to two decimals before formatting for the message.
        sum = TngUtilities.fixDecimals(sum, 2);
        minDatum = (Date) o[2];
        maxDatum = (Date) o[3];
        // Days are measured from now back to the oldest pending document; 0 selects the "oldest is
        // today" text, otherwise the date and age in days are shown.
        final int days = TngUtilities.dateDifferenceDays(new Date(), minDatum);
        String dayInfo = Nat.x("najstarší doklad je dnešný");
        if (days != 0) {
            dayInfo = Nat.x("najstarší zo dňa %1, starý %2 dní", 
            TngUtilities.dateToStr(minDatum), days);
        }
        final String h = Nat.x("Počet nevytlačených dokladov za posledný týždeň %1, celková suma %2", 
            count, TngUtilities.numberToString(sum))
            + ", " + dayInfo;

        // The caller's builder gets the summary before the question is asked, so it is filled even
        // if the user declines.
        if (info != null) info.append(h);
        
        // Declining the question returns 1; accepting opens the unprinted-documents view limited
        // to the min and max dates found, and returns 2.
        if (!TngSwing.msgAsk(
                h + ".\n" +
                Nat.x("Želáte si zobraziť tieto doklady?"))) {
            return 1;
        }
        
        PanelDokladyView.runModalViewUnprinted(minDatum, maxDatum);
        
        return 2;
    }

//------------------------------------------------------------------------------

    /**
     * Automaticke overenie stavov nevytlacenych dokladov, len za poslednych sedem dni.
     * @param connection pripojenie do db
     * @return doklady OK
     * @throws Exception
     */
    private static boolean autoRecovery(final TngConnection connection) throws Exception
    {
        // st starts as null and is handed to execStatement, which returns the statement whose
        // result set is read below.
        Statement st = null;
        ResultSet rs;
        int unprinted = 0;
        try {
            st = connection.execStatement(st, 
                "SELECT xx FROM pckasadokh " + 
                "WHERE datum>=(trunc(sysdate)-7) and " + Voucher.filterWaitFiscal() + " " +
                "ORDER BY datum desc,cdok desc");
            rs = st.getResultSet();
            // Documents are walked newest first. Each xx value is passed to Voucher.autoRecovery,
            // and the loop continues after a failure, so every pending document gets one attempt.
            while (rs.next()) {
                if (!Voucher.autoRecovery(connection, rs.getString(1))) {
                    unprinted++;
                }
            }
        }
        finally {
            // The statement is closed in finally; an exception still propagates, and checkDoklady
            // turns it into result 1.
            connection.close(st);
        }
        // True only when no document failed recovery, which includes the case of an empty result.
        return (unprinted == 0);
    }

//------------------------------------------------------------------------------

    /**
     * Stopky pre cas master pripojenia.
     */
    public static final Stopwatch stopwatchMasterTime = new Stopwatch();
    
    /**
     * Priprojenie do master, test pripojenia a kontrola systemoveho casu.
     * @param operationImpossible chybova hlaska, hlavicka (...)
     * @return connection master
     * @throws Exception 
     */
    public static TngConnection getMasterOrException(final String operationImpossible)
        throws Exception
    {
        // A null connection means the master is not configured. The caller's header text is
        // prefixed to the message in the thrown TngMsgException.
        final TngConnection connection = KasaShare.getMasterUnsafe();
        if (connection == null) {
            throw new TngMsgException(
                operationImpossible + ".\n" +
                Nat.x("Pripojenie pre košíkový predaj a otvorené účty nie je nakonfigurované") + ".");
        }
        Date d = null;
        try {
            // The connection is opened lazily, only when it is not already connected.
            if (!connection.isConnected()) connection.connect();
            // The database clock is read with SYSDATE from dual, which both tests the connection
            // and provides the time for the clock check below.
            d = (Date)connection.queryObject("SELECT SYSDATE FROM dual");
        }
        catch (Throwable e) {
            // The original exception is only logged; the caller receives a TngMsgException with
            // the header and a generic text, without the cause.
            TngUtilities.exceptionLog(e);
            throw new TngMsgException(
                operationImpossible + ".\n" +
                Nat.x("Nie je možné vytvoriť pripojenie pre košíkový predaj a otvorené účty") + ".");
        }
        
        // isDifferentTime runs first and && short-circuits, so the shared stopwatch is consulted,
        // and possibly restarted, only when the clocks differ by more than 60 seconds; the warning
        // then appears at most once per 60-minute window.
        if (isDifferentTime(d.getTime()) && stopwatchMasterTime.overMinutesAndStart(60)) {
            TngSwing.msgWarning(
                Nat.x("Dátum a čas na tomto počítači je iný ako v databáze " + 
                    "pre košíkový predaj a otvorené účty"));
        }
        
        return connection;
    }
    
//------------------------------------------------------------------------------      
            
    /**
     * Ziskanie api centraly.
     * @param operationImpossible chybova hlaska
     * @return api
     * @throws Exception 
     */
    public static Api getApiOrException(final String operationImpossible)
        throws Exception
    {
        // Two distinct failures are reported with the caller's header: no API configured (null)
        // and API offline. Only a configured, online API is returned.
        final Api api = KasaShare.getApi();
        if (api == null) {
            throw new TngMsgException(
                operationImpossible + ".\n" +
                Nat.x("Centrála nie je nakonfigurovaná") + ".");
        }
        if (api.isOffline()) {
            throw new TngMsgException(
                operationImpossible + ".\n" +
                Nat.x("Centrála nie je pripojená") + ".");
        }
        return api;
    }

//------------------------------------------------------------------------------      

    /**
     * Ziskanie api centraly.
     * @param operationImpossible chybova hlaska
     * @return api alebo null
     */
    public static Api getApiOrWarning(final String operationImpossible)
    {
        // Same checks as getApiOrException, but each failure is shown as a warning and the caller
        // gets null instead of an exception.
        final Api api = KasaShare.getApi();
        if (api == null) {
            TngSwing.msgWarning(
                operationImpossible + ".\n" +
                Nat.x("Centrála nie je nakonfigurovaná") + ".");
            return null;
        }
        if (api.isOffline()) {
            TngSwing.msgWarning(
                operationImpossible + ".\n" +
                Nat.x("Centrála nie je pripojená") + ".");
            return null;
        }
        return api;
    }

//------------------------------------------------------------------------------      

    /**
     * Verzia centraly.
     * @return verzia centraly alebo null
     */
    public static Version getVersionCentralaOrMsg()
    {
        // Only a missing API is checked here, not the offline state; the version comes from
        // TaldelorApi, and a null version is reported as not yet determined.
        final Api api = KasaShare.getApi();
        if (api == null) {
            TngSwing.msgWarning(Nat.x("Centrála nie je nakonfigurovaná"));
            return null;
        }

        // Either failure shows a warning and returns null, so callers only need a null check.
        final Version version = TaldelorApi.getVersionCentrala();
        if (version == null) {
            TngSwing.msgWarning(Nat.x("Verzia centrálnej databázy ešte nebola zistená"));
            return null;
        }
        
        return version;
    }

//------------------------------------------------------------------------------

    /**
     * Verzia schemy dat.
     * @param connection pripojene
     * @param project nazov projektu
     * @return verzia
     * @throws Exception 
     */
    public static Version readSchemaVersion(final TngConnection connection, final String project) throws Exception
    {
        // The schema info is read from the given connection. A project name different from the
        // expected one raises an exception naming the host, schema and both projects.
        final SchemaInfo schemaInfo = SchemaAccessorSql.readSchemaInfo(connection);
        // project.equals is called on the argument, so the expected project must not be null.
        if (!project.equals(schemaInfo.project)) {
            throw new Exception(
              Nat.x("Databáza %1/%2 je určená pre projekt %3 a nie pre projekt %4",
                connection.getHost(), connection.getSchema(), schemaInfo.project, project));
        }
        return schemaInfo.version;
    }
    
//------------------------------------------------------------------------------

    /**
     * Kontrola zhody verzie. V pripade nutnosti upgrade alebo aktualizacia programu.
     * @param schemaVersion verzia
     * @param appVersion verzia
     * @return upgrade OK
     */
    public static boolean upgradeSchemaOrActualizeAndRestart(
        final Version schemaVersion, final Version appVersion)
    {
        // cmp is negative when the database is newer than the program, positive when the program
        // is newer, and zero when they match.
        int cmp = appVersion.compareTo(schemaVersion);
        // Database newer than program: the user is told, the program update panel opens, and false
        // is returned whatever happens in that panel.
        if (cmp < 0) {
            TngSwing.msgInfo(Nat.x("Verzia databázy je %1, program má verziu %2.\n" + 
                "Je potrebné vykonať aktualizáciu programu.", schemaVersion, appVersion));
            PanelConfigUpdate.runModal(false);
            return false;
        }

        // Program newer than database: a delayed info dialog is shown with the argument 60, then
        // the schema is upgraded.
        if (cmp > 0) {
            PanelMsgDelay.runModalInfo(Nat.x("Verzia databázy je %1, program má verziu %2.\n" +
              "Je potrebné vykonať konverziu databázy.", schemaVersion, appVersion), 60);
            // The config is archived only after a successful upgrade; a failed upgrade returns
            // false without archiving.
            if (!UpgradeSchema.upgrade(schemaVersion, appVersion)) return false;
            ConfigArchiver.archive();
            return true;
        }
        
        return true;
    }
    
//------------------------------------------------------------------------------

    /**
     * Kontrola verzie databazy.
     * @param connection pripojenie
     * @param project nazov projektu
     * @param needVersion verzia, ktora je od produktu vyzadovana
     * @return chybova hlaska alebo null ak je vsetko OK
     */
    public static String checkSchemaVersion(
        final TngConnection connection, final String project, final Version needVersion)
    {
        try {
            // The version must match exactly; a database that is older or newer than needVersion
            // both produce the mismatch text.
            final Version schemaVersion = readSchemaVersion(connection, project);
            if (needVersion.compareTo(schemaVersion) == 0) return null;
            return Nat.x("Verzia databázy je %1, požaduje sa verzia %2", schemaVersion, needVersion);
        }
        catch (Throwable e) {
            // Any exception, including the project mismatch from readSchemaVersion, becomes a
            // returned message instead of propagating; null is returned only for a match.
            return Nat.x("Chyba pri zisťovaní verzie databázy:") + "\n" + TngUtilities.exceptionText(e);
        }
    }

//------------------------------------------------------------------------------

    /**
     * Kod zadanej klavesovej skratky v pismenkovom tvare.
     * @param keyCode kod klavesy
     * @param keyModifiers stav funkcnych klaves
     * @return klavesova skratka, napr. CTRL+C alebo null ak NONE
     */
    public static String createHitkeyText(int keyCode, int keyModifiers)
    {
        // VK_UNDEFINED stands for no shortcut and gives null.
        if (keyCode == KeyEvent.VK_UNDEFINED) return null;
        String h = KeyEvent.getKeyText(keyCode);
        // Modifier text comes from AWT and is prefixed with a plus. For example, VK_C with
        // InputEvent.CTRL_MASK gives text such as Ctrl+C, worded by the AWT locale.
        if (keyModifiers != 0) {
            h = KeyEvent.getKeyModifiersText(keyModifiers) + "+" + h;
        }
        return h;
    }

//------------------------------------------------------------------------------

    /**
     * Dopocitanie ceny bez DPH, BD 5/2, predpocitava sa cena s DPH.
     * @param cena s DPH
     * @param dph zacleneny dan v percentach
     * @return cena bez DPH
     */
    public static BigDecimal calcCenaBd5(final BigDecimal cena, final int dph)
    {
        // The int rate is wrapped as a BigDecimal and handled by the BigDecimal overload.
        return calcCenaBd5(cena, new BigDecimal(dph));
    }
    
    /**
     * Dopocitanie ceny bez DPH, BD 5/2, predpocitava sa cena s DPH.
     * @param cena s DPH
     * @param dph zacleneny dan v percentach
     * @return cena bez DPH
     */
    public static BigDecimal calcCenaBd5(final BigDecimal cena, final BigDecimal dph)
    {
        // Null price or rate gives null; a zero price or a zero rate returns the price unchanged,
        // since there is no tax to remove.
        if (cena == null || dph == null) return null;
        if (cena.signum() == 0 || dph.signum() == 0) return cena;
        // 100 plus the rate, moved two places left, gives the gross multiplier: a rate of 20 gives
        // 1.20.
        BigDecimal ret = dph.add(new BigDecimal(100));
        ret = ret.movePointLeft(2);
        // The gross price is divided by the multiplier at 5 decimals, half up. For example, 10.00
        // / 1.20 = 8.33333, and 12.00 / 1.20 = 10.00000 before being passed to
        // TngUtilities.trimDecimals with 2 and 5.
        ret = cena.divide(ret, 5, BigDecimal.ROUND_HALF_UP);
        ret = TngUtilities.trimDecimals(ret, 2, 5);
        return ret;
    }
            
//------------------------------------------------------------------------------
            
    /**
     * Kontrola konfiguracie.
     */
    public static void checkConfig()
    {
        // The touch-panel warning fires only when the screen height from Design is 600 or less and
        // touch mode is enabled; the plugin checks below run either way.
        if (Design.height <= 600 && KasaShare.config.touchPanel) { 
            TngSwing.msgWarning(Nat.x("V konfigurácii je povolený dotykový displej " +
                "a rozlíšenie monitora je príliš malé, " + 
                "niektoré okná nebudu zobrazené celé"));
        }
        
        // specialne konfiguracne kontroly
        Czech.checkConfig();
        Food.checkConfig();
        Ucet.checkConfig();
        Camarero.checkConfig();
        Nike.checkConfig();
    }

//------------------------------------------------------------------------------
    
    /**
     * Vytlacenie dodacieho listu.
     * @param voucher doklad
     * @param copies kopie
     * @return tlac OK
     */
    public static boolean printDodaciList(final Voucher voucher, final int copies)
    {
        // An unconfigured delivery-note printer ends here with an info dialog and false, without
        // entering the retry loop.
        if (!PrintDodaciList.canPrint()) {
            TngSwing.msgInfo(Nat.x("Tlač dodacieho listu nie je nakonfigurovaná"));
            return false;
        }
        // Each pass reruns the whole print job with the same number of copies; the loop ends on
        // success or when the user declines a retry, which returns false.
        for (;;) {
            try {
                WindowWorker.execute(Nat.x("Tlač dodacieho listu"), () -> {
                    PrintDodaciList.print(voucher, copies);
                });
                // break is reached only when execute returns without throwing, which is why true
                // follows the loop.
                break;
            }
            catch (Throwable e) {
                TngSwing.exceptionShow(e);
                if (!TngSwing.msgAsk(Nat.x("Dodací list nebol vytlačený. Opakovať?"))) return false;
            }
        }
        return true;
    }

//------------------------------------------------------------------------------    

    /**
     * Vytlacenie faktury.
     * @param voucher doklad
     * @param copies kopie
     * @return tlac OK
     */
    public static boolean printFaktura(final Voucher voucher, final int copies)
    {
        // Same retry scheme as printDodaciList: an unconfigured invoice printer returns false at
        // once; otherwise the job is repeated until it succeeds or the user declines.
        if (!PrintFaktura.canPrint()) {
            TngSwing.msgInfo(Nat.x("Tlač faktúry nie je nakonfigurovaná"));
            return false;
        }
        for (;;) {
            try {
                WindowWorker.execute(Nat.x("Tlač faktúry"), () -> {
                    PrintFaktura.print(voucher, copies);
                });
                break;
            }
            catch (Throwable e) {
                TngSwing.exceptionShow(e);
                if (!TngSwing.msgAsk(Nat.x("Faktúra nebola vytlačená. Opakovať?"))) return false;
            }
        }
        return true;
    }

//------------------------------------------------------------------------------

    /**
     * Vytlacenie registracie zakaznika.
     * @param zakaznik zakaznik
     * @return tlac OK
     */
    public static boolean printRegistraca(final Zakaznik zakaznik)
    {
        // There is no canPrint check here; the registration print is attempted directly and
        // retried while the user agrees, and declining returns false.
        for (;;) {
            try {
                WindowWorker.execute(Nat.x("Tlač registrácie zákazníka"), () -> {
                    PrintRegistracia.print(zakaznik);
                });
                break;
            }
            catch (Throwable e) {
                TngSwing.exceptionShow(e);
                if (!TngSwing.msgAsk(Nat.x("Registrácia zákazníka nebola vytlačená. Opakovať?"))) return false;
            }
        }
        return true;
    }
    
//------------------------------------------------------------------------------

    /**
     * Tlac uctu.
     * @param ucet cislo uctu
     * @param foodZakaznik zakaznik pre food
     * @param copies pocet kopii
     * @param master pripojenie do master servera
     */
    public static void printUcet(final int ucet, final String foodZakaznik, final int copies,
        final TngConnection master)
    {
        // When account printing is not configured the method returns silently, and there is no
        // result, so callers cannot tell a skip, a success or a declined retry apart.
        if (!PrintUcet.canPrint()) return;
        for (;;) {
            try {
                // master is passed through to PrintUcet.print inside the worker task; the retry
                // loop reruns the whole account print with the same arguments.
                WindowWorker.execute(Nat.x("Tlač účtu"), () -> {
                    PrintUcet.print(ucet, foodZakaznik, copies, master);
                });
                break;
            }
            catch (Throwable e) {
                TngSwing.exceptionShow(e);
                if (!TngSwing.msgAsk(Nat.x("Účet nebol vytlačený. Opakovať?"))) return;
            }
        }
    }

//------------------------------------------------------------------------------    

    /**
     * Vytlacenie kuchynskej tlacarne.
     * @param voucher doklad
     * @param ucet cislo uctu
     */
    public static void printKitchen(final Voucher voucher, final int ucet)
    {
        // A missing or closed kitchen printer skips kitchen printing without any message.
        final KitchenPrinter printer = KasaShare.kitchenPrinter;
        if (printer == null || !printer.isOpened()) return;

        // Only items that pass getItemsForPrintKitchen, meaning allowed items not yet on an
        // account or basket and passing the printer filter, are printed; an empty list prints
        // nothing.
        final List<VoucherItem> printItems = getItemsForPrintKitchen(voucher, printer.getFilter());
        if (printItems.size() == 0) return;
        
        // The copy count sits in a one-element array so the lambda can decrement it, and it lives
        // outside the retry loop. With 3 printouts, if the second copy fails, copies[0] is already
        // 2, and a retry prints only the 2 copies still owed.
        final int[] copies = new int[] { printer.getPrintouts() };

        for (;;) {
            try {
                WindowWorker.TaskProgressable r = (progress) -> {
                     while (copies[0] > 0) {
                        printKitchenVoucher(printer, printItems, ucet, progress);
                        copies[0]--;
                     }
                };
                WindowWorker.execute(Nat.x("Tlač na kuchynskú tlačiareň"), r);
                break;
            }
            catch (Throwable e) {
                TngSwing.exceptionShow(e);
                if (!TngSwing.msgAsk(Nat.x("Tlač položiek na kuchynskú tlačiareň nebola úspešná. Opakovať?"))) return;
            }
        }
    }

//------------------------------------------------------------------------------

    /**
     * Tlac dokladu na kuchynsku tlacaren.
     * @param printer tlacaren
     * @param printItems polzky tlace
     * @param ucet cislo uctu
     * @param progress rozhranie progresu
     * @throws Exception 
     */
    private static void printKitchenVoucher(final KitchenPrinter printer,
        final List<VoucherItem> printItems, final int ucet, final TngProgressable progress)
        throws Exception
    {
        try {
            progress.start(Nat.x("Tlač na kuchynskú tlačiareň"));

            final int width = printer.getWidth();
            // Account number 0 is printed as "---"; any other value is printed as a number.
            final String hUcet = Nat.x("Účet:") + " " + (ucet == 0 ? "---" : Integer.toString(ucet));
            // The header frame uses separator lines of exactly the printer width: equals signs
            // around the block and dashes under the header.
            printer.printLine(TngUtilities.strRepeat('=', width));
            printer.printLine(hUcet, TngUtilities.dateTimeToStr(new Date()));
            printer.printLine(Nat.x("Pokladník:") + " " + KasaShare.getPokladnik().login);
            printer.printLine(TngUtilities.strRepeat('-', width));
            
            // Progress runs from 0 to size-1, since the position is set before each item is
            // printed.
            progress.setMax(printItems.size());
            int progressPos = 0;
            VoucherItem vi;
            for (int i = 0; i < printItems.size(); i++) {
                progress.setProgress(progressPos++);
                vi = printItems.get(i);
                BigDecimal mn = vi.mnozstvo;
                // Deleted items are printed with negated quantity, so a cancelled 2 appears as -2
                // on the kitchen ticket.
                if (vi.zmazany) mn = mn.negate();
                printer.printLine(vi.tovar.kod + " - " + vi.tovar.nazov,
                    TngUtilities.numberToString(mn));
            }
            
            printer.printLine(TngUtilities.strRepeat('=', width));
            
            printer.feed();
        }
        finally {
            // end is called on both printer and progress in finally, even if a line fails, and the
            // exception still reaches printKitchen for the retry prompt.
            printer.end();
            progress.end();
        }        
    }

//------------------------------------------------------------------------------

    /**
     * Polozky pre tlac na kuchynsku tlacaren.
     * @param voucher doklad
     * @param filter filter predajnych objektov
     * @return polzky z vouchera pre tlac
     */
    private static ArrayList<VoucherItem> getItemsForPrintKitchen(final Voucher voucher, final String filter)
    {
        // Capacity is set to the voucher item count; that count is also the loop bound.
        final ArrayList<VoucherItem> nonprinted = new ArrayList<>(voucher.count());
        VoucherItem vi;
        for (int i = 0; i < voucher.count(); i++) {
            vi = voucher.get(i);
            // Candidates are items that are allowed and not yet linked to an account (ucetXx) or a
            // basket (kosikXx).
            if (vi.isAllowed() && vi.ucetXx == null && vi.kosikXx == null) {
                nonprinted.add(vi);
            }
        }
        ArrayList<VoucherItem> selected = new ArrayList<>(nonprinted.size());
        try {
            // tovarySelector returns true when no filter applies and leaves selected empty, so
            // every candidate is used in that case.
            if (KasaUtilities.tovarySelector(KasaShare.connectionLocal, filter, nonprinted, selected)) {
                selected = nonprinted;
            }
        }
        catch (Throwable e) {
            // If the filter query fails, the error is shown and every candidate is printed instead
            // of none.
            TngSwing.exceptionShow(e);
            selected = nonprinted;
        }
        return selected;
    }
    
//------------------------------------------------------------------------------
    
    /**
     * Zrusenie celeho dokladu zaevidovanim celkoveho zor.
     * @param voucher doklad
     * @return zrusene OK
     */
    public static boolean saveZrusenyDoklad(final Voucher voucher)
    {
        try {
            // The type and a new header are assigned first. Then the voucher is marked deleted
            // with dandoklad -1 and a zero sum, and saved and committed on the local connection.
            voucher.typdokladu = 'A';
            voucher.setNewHeaderBeforeSave(KasaShare.connectionLocal);
            voucher.zmazany = true;
            voucher.dandoklad = -1;
            voucher.suma = BigDecimal.ZERO;
            voucher.saveAndCommit(KasaShare.connectionLocal);
        }
        catch (Throwable e) {
            // Any failure is shown and returns false; fields set before the failure stay set on
            // the passed voucher object.
            TngSwing.exceptionShow(e);
            return false;
        }
        return true;
    }

//------------------------------------------------------------------------------

    /**
     * Precitanie stabilizovanej vahy.
     * @return hmotnost alebo null
     */
    public static BigDecimal readWeightStable()
    {
        try {
            // The scale is polled every 10 ms until it reports a stable reading. Overweight,
            // underweight and unstable states each show a warning dialog on every poll, and a
            // reading in none of the four states loops without a message.
            while (true) {
                Scale scale = KasaShare.scaleCasEd.readWeight();
                if (scale.isOverweight()) {
                    TngSwing.msgWarning(Nat.x("Váha je preťažená"));
                }
                else if (scale.isUnderweight()) {
                    TngSwing.msgWarning(Nat.x("Na váhe nie je minimálne požadovaná hmotnosť"));
                }
                else if (scale.isUnstable()) {
                    TngSwing.msgWarning(Nat.x("Váha nie je stabilizovaná"));
                }
                else if (scale.isStable()) {
                    return scale.getWeight();
                }
                Thread.sleep(10);
            }
        }
        catch (Throwable e) {
            // Any exception, including an interrupted sleep, is wrapped with a weighing-error
            // message, shown, and reported as null.
            TngSwing.exceptionShow(new Exception(Nat.x("Chyba pri vážení tovaru"), e));
            return null;
        }
    }
        
//------------------------------------------------------------------------------

    /**
     * Precitanie vahy, pri nulovej hmotnosti manualne vazenie.
     * @return hmotnost alebo null
     */
    public static BigDecimal readWeightImmediate()
    {
        // A closed scale gives null at once, without falling back to the manual form.
        if (!KasaShare.scaleCasEd.isOpened()) return null;

        BigDecimal weight = readWeightStable();
        if (weight == null) return null;
        // Any non-zero stable weight, positive or negative, is returned; exactly zero opens the
        // manual weighing form.
        if (weight.signum() != 0) return weight;
            
        return readWeightVisible();
    }

//------------------------------------------------------------------------------
    
    /**
     * Precitanie hmotnosti manualne cez formular.
     * @return hmotnost alebo null
     */
    public static BigDecimal readWeightVisible()
    {
        final PanelHmotnost vaha = new PanelHmotnost();
        vaha.startReading(); // manualne vazenie
        // A dialog closed without confirmation returns null; otherwise the weight entered in the
        // panel is returned.
        if (!WindowDialog.runModal(vaha, 3)) return null;
        return vaha.getHmotnost();
    }
    
//------------------------------------------------------------------------------

    /**
     * Vyhladanie tovaru podla cisla cariveho kodu.
     * @param barcode cisvo cariveho kodu nalepkey
     * @param voucher doklad, kvoli doplneniu DPH a ceny
     * @return vybrany tovar
     * @throws Exception 
     */
    public static BarcodeItem findBarcode(final String barcode, final Voucher voucher)
        throws Exception
    {
        // Lookup errors are shown with the scanned code and give null instead of propagating,
        // despite the throws clause.
        ArrayList<BarcodeItem> barcodes = new ArrayList<>();
        try {
            Barcode.findTovary(KasaShare.connectionLocal, barcode, barcodes);
        }
        catch (Throwable e) {
            final String text = TngUtilities.exceptionText(e);
            TngSwing.msgError(text + ".\n" +
                Nat.x("Naskenovaný kód: %1", Barcode.getBarcodeShow(barcode)));
            return null;
        }
        // No match shows a warning with the GTIN form of the code; otherwise the user chooses
        // through PanelBarcodes, whose result is returned as is.
        if (barcodes.size() == 0) {
            TngSwing.msgWarning(Nat.x("Nenájdený tovar pre čiarový kód %1",
                Barcode.getGtinSafe(barcode)));
            return null;
        }
        return PanelBarcodes.selectFromBarcodes(barcodes, voucher);
    }

//------------------------------------------------------------------------------
    
    /**
     * Vyhladanie kodu podla zadaneho nazvu tovaru podla vyhladavacieho retazca.
     * @param kodOrEanFilter zadavaci riadok kodu tovaru, pravdepodobne nazvu
     * @param voucher vouhcher kvoli cene a sadzbe DPH
     * @return vybrany kod
     */
    public static String cennik(final String kodOrEanFilter, final Voucher voucher)
    {
        // A null filter tells the panel to offer filtering when it opens; otherwise the given text
        // is preset as the code-or-EAN filter.
        final boolean filterOnShow = kodOrEanFilter == null;
        final PanelCennikSelect p = new PanelCennikSelect(true, filterOnShow);
        // The price list, date, company, branch and customer mail come from the voucher, so the
        // offered prices match the document being edited.
        p.setData(
            KasaShare.connectionLocal, 
            voucher.censkup, 
            voucher.datum,
            voucher.getFirma(), 
            voucher.getPobocka(),
            true, 
            voucher.getZakaznikMail(),
            Nat.x("Výber tovaru")
        );
        p.setFilterKodOrEan(kodOrEanFilter);
        // Cancelling the dialog returns null; otherwise the selected product code is returned.
        if (!WindowDialog.runModal(p, 96)) return null;
        final String kod = p.getTovar();
        return kod;
    }

//------------------------------------------------------------------------------

    /**
     * Dopocitanie sumy polozky.
     * @param cena cena vcitane DPH
     * @param mnozstvo mnozstvo
     * @return suma
     */
    public static BigDecimal calcSumaItem(final BigDecimal cena, final BigDecimal mnozstvo)
    {
        // Null price or quantity gives null. Otherwise the product is rounded half up to 2
        // decimals: 1.99 x 3 = 5.97, and 0.333 x 3 = 0.999, which becomes 1.00.
        if (cena == null || mnozstvo == null) return null;
        final BigDecimal suma = cena.multiply(mnozstvo);
        return KasaUtilities.sumaDecimals(suma);
    }

//------------------------------------------------------------------------------

    /**
     * Naplnenie formulara masky dodacieho listu a faktury udajmi.
     * @param header zoznam
     */
    public static void setReportDodavatel(final HashMap<String, Object> header)
    {
        // Supplier data always comes from the configured central and branch addresses; the info
        // text is built by getCentralaPobockaInfo.
        final Adresa adresaCentrala = KasaShare.config.adresaCentrala;
        header.put("DodavatelNazov", adresaCentrala.getNazovMultiLine());
        header.put("DodavatelInfo", getCentralaPobockaInfo(adresaCentrala, KasaShare.config.adresaPobocka));
    }

//------------------------------------------------------------------------------

    /**
     * Naplnenie formulara masky dodacieho listu a faktury udajmi.
     * @param header zoznam
     * @param zakaznik zakaznik
     */
    public static void setReportOdberatel(final HashMap<String, Object> header, final Zakaznik zakaznik)
    {
        // Penale is set to zero before the null check, so every report header has the key; it is
        // replaced only when the buyer has a non-null value.
        header.put("Penale", BigDecimal.ZERO);
        
        if (zakaznik == null) return;
        
        // Buyer and card data are independent: a customer that is both a buyer and a card holder
        // fills both blocks.
        if (zakaznik.isOdberatel()) {
            final Firma odberatel = zakaznik.odberatel;
            header.put("OdberatelNazov", odberatel.adresaCentrala.getNazovMultiLine());
            header.put("OdberatelInfo", getCentralaPobockaInfo(
                odberatel.adresaCentrala, odberatel.isPobocka() ? odberatel.adresa : null));
            header.put("Evidcis", odberatel.evidcis);
            if (odberatel.penale != null) header.put("Penale", odberatel.penale);
        }
        if (zakaznik.isKarta()) {
            String kartaInfo = Nat.x("Karta: %1", zakaznik.kartaKod);
            kartaInfo = TngUtilities.strExt(
                zakaznik.kartaMeno, "\n", kartaInfo);
            header.put("OdberatelKarta", kartaInfo);
        }
    }

//------------------------------------------------------------------------------

    /**
     * Vytvorenie parametrov riadku pre jasper report.
     * @param vi polozka vouchera
     * @return mapa s parametrami
     */
    public static HashMap<String, Object> createReportRow(final VoucherItem vi)
    {
        // Each price appears in two forms, the Sd keys holding the values with tax and the Bd keys
        // the values without tax. Text fields are turned from null into empty strings, while
        // numeric fields may stay null.
        HashMap<String, Object> row = new HashMap<>();
        row.put("Kod", vi.tovar.kod);
        row.put("Ean", TngUtilities.nullToEmpty(vi.tovar.ean));
        row.put("Nazov", TngUtilities.nullToEmpty(vi.getNazov(false)));
        row.put("SadzbaDph", vi.sadzbaDph);
        row.put("FlgDph", Character.toString(vi.flgDph));
        // Zaruka comes from the product record, while Expiracia further down comes from the item's
        // own zaruka field.
        row.put("Zaruka", vi.tovar.zaruka);
        row.put("Mnozstvo", vi.mnozstvo);
        row.put("Mj", TngUtilities.nullToEmpty(vi.tovar.mj));
        row.put("CenaCennikovaSd", vi.cennik);
        row.put("CenaJednotkovaSd", vi.cena_t);
        row.put("CenaZlavnenaSd", vi.cena);
        row.put("SumaZlavnenaSd", vi.suma);
        row.put("CenaCennikovaBd", vi.cennikBezDph);
        row.put("CenaJednotkovaBd", vi.cena_tBezDph);
        row.put("CenaZlavnenaBd", vi.cenaBezDph);
        row.put("SumaZlavnenaBd", vi.sumaBezDph);
        row.put("Zlava", vi.zlava);
        row.put("Vyrcislo", TngUtilities.nullToEmpty(vi.vyrcislo));
        row.put("Expiracia", vi.zaruka);
        row.put("RecyklacnyPoplatok", vi.tovar.recyklacnyPoplatok);
        row.put("ColnySadzobnik", vi.tovar.colnySadzobnik);
        return row;
    }

//------------------------------------------------------------------------------    

    /**
     * Vysklada data pre QR platbu.
     * @param bankUcet bank ucet
     * @param voucher vouhcer
     * @param splatnost datum splatnosti
     * @param konstSymbol konstantny symbol
     * @return QR platba
     */
    public static QrPay createQrPay(
        final BankUcet bankUcet, final Voucher voucher, final Date splatnost, final String konstSymbol)
    {
        // A QrPay object is always returned; without a bank account it stays as constructed.
        final QrPay qrPay = new QrPay();

        if (bankUcet == null) return qrPay;
            
        try {
            // Czech mode builds type "B" data in CZK through the Czech plugin; every other case
            // builds type "A" data in EUR through QrPayBySquare, both from the IBAN, BIC, voucher
            // sum, due date, invoice number and constant symbol.
            if (Czech.isCzech()) {
                qrPay.type = "B";
                qrPay.data = Czech.QrPayData(
                   bankUcet.iban, bankUcet.bic,
                   voucher.suma,
                   "CZK",
                   splatnost,
                   voucher.faktura, konstSymbol);
            }
            else {
                qrPay.type = "A";
                qrPay.data = QrPayBySquare.QrPayData(
                   bankUcet.iban, bankUcet.bic,
                   voucher.suma,
                   "EUR",
                   splatnost,
                   voucher.faktura, konstSymbol);
            }
        }
        catch (Throwable e) {
            // On error the exception is shown and the object is returned with whatever fields were
            // set before the failure.
            TngSwing.exceptionShow(e);
        }
        
        return qrPay;
    }
    
//------------------------------------------------------------------------------    

    /**
     * Vytvorenie info o centrale a pobocke.
     * @param adresaCentrala adresa
     * @param adresaPobocka adresa
     * @return text
     */
    private static String getCentralaPobockaInfo(final Adresa adresaCentrala, final Adresa adresaPobocka)
    {
        // A missing central address gives null; without a branch, only the central address with
        // its data is returned.
        if (adresaCentrala == null) return null;
        String lines = adresaCentrala.getAdresaAndData(true);
        if (adresaPobocka == null) return lines;

        // A branch is appended after a blank line under a "Pobočka:" heading, built by
        // getNazovAdresaAndData(false).
        lines = lines + "\n\n";
        lines = lines + Nat.x("Pobočka:");
        lines = lines + "\n";
        lines = lines + adresaPobocka.getNazovAdresaAndData(false); 
        return lines;
    }    
    
//------------------------------------------------------------------------------    
    
    /**
     * Restart aplikacie.
     */
    public static void restart()
    {
        // Restarts without deleting any files.
        restart(null);
    }
    
//------------------------------------------------------------------------------    

    /**
     * Restart aplikacie.
     * @param removeFiles zoznam suborov, ktore sa zmazu pred restartom
     */
    public static void restart(final java.util.List<String> removeFiles)
    {
        try {
            // Shutdown errors are only logged, so the restart continues even if closing something
            // failed.
            Kasa.getInstance().closeAllBeforeExit();
        }
        catch (Throwable e) {
            TngUtilities.exceptionLog(e);
        }

        PrintStream s = null;
        
        try {
            // restart.bat is written to the working directory, replacing any existing copy (append
            // is false).
            final File bat = new File("restart.bat");
            s = new PrintStream(new FileOutputStream(bat, false));
            s.println("@title Restart programu PCKASA");
            s.println("@echo Pockajte prosim, prebieha restart programu PCKASA");
            // Pinging localhost six times with a 1000 ms timeout is a common way to pause a batch
            // script for about five seconds before it continues.
            s.println("@ping 127.0.0.1 -n 6 -w 1000 > nul");
            
            if (removeFiles != null) {
                for (int i = 0; i < removeFiles.size(); i++) {
                    // Each listed file gets an @del line, with the name written exactly as given,
                    // and the deletions run after the pause and before the relaunch.
                    s.println("@del " + removeFiles.get(i));
                }
            }
            
            // The new instance starts with the current Design width and height, then the script
            // deletes itself.
            s.println("@cmd /C kasa.exe width=" + Design.width + " height=" + Design.height);
            s.println("@del restart.bat");
            s.flush();
            // The stream is flushed and closed before the script is opened, so the whole script is
            // on disk when it starts.
            s.close();

            Desktop.getDesktop().open(bat);
        }
        catch (Throwable e) {
            TngUtilities.exceptionLog(e);
        }
        finally {
            // The process exits in every case, even when writing or opening the script failed, in
            // which case the application ends without a relaunch.
            System.exit(0);
        }       
    }

//------------------------------------------------------------------------------       

    /**
     * Poznamky do hlavicky dokladu.
     * @return vektor poznamok
     */
    public static Vector<String> loadPoznamky()
    {
        // Errors are shown and the vector is returned as filled so far, possibly empty, so callers
        // never get null.
        final Vector<String> poznamky = new Vector<>();
        try {
            final String select = 
                "SELECT popis FROM c_popisy WHERE kod='ECR' AND popis IS NOT NULL ORDER BY popis";
            KasaShare.connectionLocal.addQueryRows(poznamky, select);
        }
        catch (Throwable e) {
            TngSwing.exceptionShow(e);
        }
        return poznamky;
    }

//------------------------------------------------------------------------------     

    /**
     * Prevod boolean stringu na boolean, podla pozicie MUSIA byt zarovnane.
     * @param values T,F
     * @param position pozicia boolean
     * @return boolean
     */
    public static boolean getFromBooleanString(final String values, final int position)
    {
        // Positions past the end of the string give false, and only an uppercase 'T' counts as
        // true. For "TFT", position 2 gives true and position 5 gives false.
        if (values.length() > position) {
            return values.charAt(position) == 'T';
        }
        return false;
    }
    
//------------------------------------------------------------------------------    

    /**
     * Filter kodov tovaru pre zadany filter do where. Ak filter nie je zadany,
     * vrati true a zoznam selected ostane prazdny.
     * @param connection pripojenie do kasovej db
     * @param filter napr. Druh="V" ALE BEZ where
     * @param source zdrojovy zoznam
     * @param selected filtruje poskytnute polozky
     * @return true = bez filtra
     * @throws Exception 
     */
    public static boolean tovarySelector(
        final TngConnection connection,
        final String filter,
        final List<VoucherItem> source,
        final List<VoucherItem> selected)
        throws Exception
    {
        // selected is cleared first, so the caller never sees items left over from an earlier
        // call, even when true is returned.
        selected.clear();
        // A null or empty filter, or the literal "1=1", means there is no filter: the method
        // returns true and selected stays empty.
        if (filter == null || filter.length() == 0 || filter.equals("1=1")) {
            return true;
        }
        
        PreparedStatement st = null;
        try {
            // The filter text is wrapped in parentheses so any OR inside stays bound together with
            // the xx=? test; one prepared statement is reused for every item.
            st = connection.prepareStatement("SELECT null FROM tovary WHERE xx=? and (" + filter + ")");
            VoucherItem vi;
            ResultSet rs;
            for (int i = 0; i < source.size(); i++) {
                vi = source.get(i);
                st.setString(1, vi.tovar.kod);
                rs = connection.executeQuery(st);
                // An item is kept when at least one row matches its product code, in source order;
                // false is returned even if nothing matched.
                if (rs.next()) selected.add(vi);
            }
        }
        finally {
            connection.close(st);
        }
        return false;
    }

//------------------------------------------------------------------------------    

    /**
     * Kontrola zadaneho riadku WHERE filtra pre tovary, ak je syntakticky
     * nespravny vrati false.
     * @param connection pripojenie
     * @param filter podmienka
     * @return OK = false = nespravna podmienka
     */
    public static boolean checkFilterTovary(final TngConnection connection, final String filter)
    {
        // An empty filter is treated as valid.
        if (TngUtilities.isEmpty(filter)) return true;
        
        try {
            // The 1=0 prefix means the query matches no rows; it only makes the database parse and
            // check the condition. Any exception, including one caused by the connection, yields
            // false.
            connection.exec("SELECT COUNT(*) FROM TOVARY WHERE 1=0 and (" + filter + ")");
            return true;
        }
        catch (Throwable e) {
            return false;
        }
    }

//------------------------------------------------------------------------------    

    /**
     * Kontrola zadaneho riadku WHERE filtra pre firmy, ak je syntakticky
     * nespravny vrati false.
     * @param connection pripojenie
     * @param filter podmienka
     * @return OK = false = nespravna podmienka
     */
    public static boolean checkFilterFirmy(final TngConnection connection, final String filter)
    {
        if (TngUtilities.isEmpty(filter)) return true;
        
        try {
            // Same validation as checkFilterTovary, against the FIRMY table and with xx='xx'
            // joined by AND to the filter.
            connection.exec("SELECT COUNT(*) FROM FIRMY WHERE xx='xx' and (" + filter + ")");
            return true;
        }
        catch (Throwable e) {
            return false;
        }
    }    

//------------------------------------------------------------------------------    

    /**
     * Vyhladanie obrazku zadaneho tovaru, podporovane formaty su JPG, PNG a GIF.
     * @param kod kod tovaru
     * @return subour alebo null
     */
    public static File findTovarImage(final String kod)
    {
        // The path is relative to the working directory. Extensions are tried in the order jpg,
        // png, gif, and the first existing regular file wins.
        final String path = "items/pictures";
        File file = new File(path, kod + ".jpg");
        if (file.isFile()) return file;

        file = new File(path, kod + ".png");
        if (file.isFile()) return file;
        
        file = new File(path, kod + ".gif");
        if (file.isFile()) return file;
        
        return null;
    }
    
//------------------------------------------------------------------------------

    /**
     * Otvorenie suboru v predvolenom programe.
     * @param file subor
     * @return open OK
     */
    public static boolean desktopOpenFile(final File file)
    {
        // isFile is false for a missing path and for a directory, and both give the warning and
        // false.
        if (!file.isFile()) {
            TngSwing.msgWarning(Nat.x("Nie je možné otvoriť súbor %1, pretože súbor neexistuje", 
                file.getAbsolutePath()));
            return false;
        }

        try {
            // Without desktop support the user is warned and false is returned; errors from open
            // are shown and also give false.
            if (!Desktop.isDesktopSupported()) {
                TngSwing.msgWarning(Nat.x("Nie je možné otvoriť súbor %1, pretože systém nepodporuje takúto operáciu", 
                    file.getAbsolutePath()));
                return false;
            }
                
            Desktop.getDesktop().open(file);
            return true;
        }
        catch (Throwable e) {
            TngSwing.exceptionShow(e);
        }
        
        return false;
    }

//------------------------------------------------------------------------------    
    
    /**
     * Tlac suboru v predvolenom programe.
     * @param file subor
     * @return tlac OK
     */
    public static boolean desktopPrintFile(final File file)
    {
        // Same checks as desktopOpenFile, but the file is handed to the system print action
        // instead of the open action.
        if (!file.isFile()) {
            TngSwing.msgWarning(Nat.x("Nie je možné vytlačiť súbor %1, pretože súbor neexistuje", 
                file.getAbsolutePath()));
            return false;
        }

        try {
            if (!Desktop.isDesktopSupported()) {
                TngSwing.msgWarning(Nat.x("Nie je možné vytlačiť súbor %1, pretože systém nepodporuje takúto operáciu", 
                    file.getAbsolutePath()));
                return false;
            }
                
            Desktop.getDesktop().print(file);
            return true;
        }
        catch (Throwable e) {
            TngSwing.exceptionShow(e);
        }
        
        return false;
    }

//------------------------------------------------------------------------------       
    
    /**
     * Odoslanie mailu s vyzvou na zadanie adresata.
     * @param title titulok okna
     * @param mailToDefault predvolena adresa
     * @param subject predmet
     * @param message sprava
     * @param files prilohy
     */
    public static void sendMail(final String title, final String mailToDefault, final String subject, 
        final String message, final List<File> files)
    {
        // Mail must be enabled in KasaShare; PanelMailTo returns null on cancel, which ends the
        // method without sending.
        if (!KasaShare.isSmtp()) {
            TngSwing.msgWarning(Nat.x("Odosielanie mailov nie je povolené"));
            return;
        }
        
        String mailTo = PanelMailTo.runModal(title, mailToDefault);
        if (mailTo == null) return;
        
        sendMailForce(mailTo, subject, message, files);
    }

//------------------------------------------------------------------------------      

    /**
     * Odoslanie mailu na zadanu adresu.
     * @param mailTo adresat
     * @param subject predmet
     * @param message sprava
     * @param files prilohy
     */
    public static void sendMailForce(final String mailTo, final String subject,
        final String message, final List<File> files)
    {
        // A null SMTP configuration gives the same warning as disabled mail and sends nothing.
        final TngSmtp smptConfig = KasaShare.getSmtp();
        if (smptConfig == null) {
            TngSwing.msgWarning(Nat.x("Odosielanie mailov nie je povolené"));
            return;
        }
        
        try {
            WindowWorker.Task r = () -> {
                // A fresh TngSmtp is set up from the configured values inside the worker task, so
                // the shared configuration object is only read, never posted.
                final TngSmtp smtp = new TngSmtp();

                smtp.setHost(smptConfig.getHost());
                smtp.setPort(smptConfig.getPort());
                smtp.setSender(smptConfig.getSender());
                smtp.setUsername(smptConfig.getUsername());
                smtp.setPassword(smptConfig.getPassword());
                smtp.setSecurity(smptConfig.getSecurity());

                // Exactly one recipient is added; the files list is passed as given.
                smtp.addRecipient(mailTo);                
                smtp.setSubject(subject);
                smtp.setMessage(message);
                
                smtp.setFiles(files);
                
                smtp.post();
            };
            WindowWorker.execute(Nat.x("Odosielanie mailu"), r);
        }
        catch (Throwable e) {
            // Send failures are shown here and not returned, so callers cannot detect them.
            TngSwing.exceptionShow(e);
        }
    }

//------------------------------------------------------------------------------      

    /**
     * Dopocitanie dodatocnych zliav (poukazy) pre tlac.
     * @param printItems polozky
     * @param voucher doklad
     */
    public static void addExtraZlavyToPrintItems(final ArrayList<VoucherItem> printItems, final Voucher voucher)
    {
        final ArrayList<VoucherExtraZlava> extraZlavy = voucher.extraZlavy;
        VoucherItem vi;
        VoucherTovar tovar;
        VoucherExtraZlava extra;
        
        // Each extra discount becomes a new item appended after the existing ones, with its own
        // product (extraKod and nazov), quantity, VAT rate, and discount amounts with and without
        // tax. Its VAT flag is the voucher default, and fields not set here keep their defaults.
        for (int i = 0; i < extraZlavy.size(); i++) {
            extra = extraZlavy.get(i);
            vi = new VoucherItem();
            tovar = new VoucherTovar();
            
            tovar.kod = extra.extraKod;
            tovar.nazov = extra.nazov;
            vi.tovar = tovar;
            vi.mnozstvo = extra.mnozstvo;
            vi.sadzbaDph = extra.sadzbaDph;
            vi.flgDph = voucher.getDefaultFlgDph();
            vi.suma = extra.sumaZlava;
            vi.sumaBezDph = extra.sumaZlavaBd;
            
            printItems.add(vi);
        }
    }
    
//------------------------------------------------------------------------------      
    
    /**
     * Vytvorenie spolocnych parametrov report jasper.
     * @return mapa s parametrami
     */
    public static HashMap<String, Object> createReportParams()
    {
        HashMap<String, Object> params = new HashMap<>();
        
        // The report locale is fixed to sk_SK regardless of the JVM default; USER is the current
        // cashier's name.
        params.put("PROGRAM", AppInfo.APPLICATION_VERSION);
        params.put("USER", KasaShare.getPokladnik().meno);
        params.put("REPORT_LOCALE", new Locale("sk", "SK"));
        
        return params;
    }
    
//------------------------------------------------------------------------------

    /**
     * Stopky pre verifyServicePassword, max. 3 minuty.
     */
    private static final Stopwatch stopwatchVerifyServicePassword = new Stopwatch();
    
    /**
     * Kontrola pristupu k servisnemu heslu, max. 3 minuty.
     * @return pristup OK
     */
    public static boolean verifyServicePassword()
    {
        try {
            // Within three minutes of the last success, access is granted without a prompt and the
            // stopwatch restarts, so regular use keeps extending the window.
            if (stopwatchVerifyServicePassword.getMinutes() < 3) {
                stopwatchVerifyServicePassword.start();
                return true;
            }

            // After the window expires the password panel is shown; cancelling returns false, and
            // success restarts the three-minute window.
            if (!PanelServisneHeslo.runModal()) return false;
            stopwatchVerifyServicePassword.start();
        }
        catch (Exception e) {
            TngSwing.exceptionShow(e);
        }
        return true;
    }

//------------------------------------------------------------------------------

    /**
     * Stopky pre aktualizaciu systemoveho casu. Nastaveneho na 60 minut.
     */
    public static final Stopwatch stopwatchActualizeTime = new Stopwatch();
    
    /** Aktualizacia systemoveho casu je povolena. */
    private static boolean canActualizeTime = true;
    
    /**
     * Aktualizacia systemoveho casu podla centraly, ak ju pouzivatel potvrdi, vysledok
     * sa zaklada do lokalneho logu. Najviac raz za hodinu.
     */
    public static void onIdleActualizeTime()
    {
        // canActualizeTime is cleared after any failure, so one failed sync stops all further
        // attempts for the life of the process.
        if (!canActualizeTime) return;
        final Api api = KasaShare.getApi();
        if (api == null) return;
        if (KasaShare.getPokladnik().isNobody()) return;
        if (!TaldelorApi.isTimeDifferent()) return;
        // The stopwatch test comes last, so the 60-minute window restarts only when every other
        // condition holds and the clocks really differ; a user who declines is asked again no
        // sooner than an hour later.
        if (!stopwatchActualizeTime.overMinutesAndStart(60)) return;

        final String title = Nat.x("Aktualizácia systémového času podľa centrály");
        long timeCentrala, oldTime, startPoint;
        try {
            TngWaitCursor.setOn();

            String h = Nat.x("Dátum a čas na tomto počítači je iný ako na centrále.\n" + 
                    "Želáte si spustiť aktualizáciu času?");
            // Declining the delayed question, given 180 as its delay argument, is logged as a
            // DATUM_CAS warning and ends the method.
            if (!PanelMsgDelay.runModalAsk(title, h, 180)) {
                MessageUtilities.saveAndCommit("DATUM_CAS", Message.TYPE_WARNING, title,
                    Nat.x("Zamietnutá používateľom"), true);
                return;
            }
            
            // A fresh central time is loaded through the API just before setting the clock, not
            // the value used for the difference check.
            DataInfo info = api.loadInfo();
            timeCentrala = info.oracleTime.getTime();
            oldTime = System.currentTimeMillis();
            // nanoTime is kept as a reference that does not move when the system clock changes, so
            // the elapsed time can be measured across the change.
            startPoint = System.nanoTime();
            
            // The Windows commands get the time as HH:mm:ss and the date as dd-MM-yyyy; the date
            // is set first, then the time, with up to 20 seconds each.
            final String cmdTime = "cmd /C time " + TngUtilities.dateTimeToStr(timeCentrala, new SimpleDateFormat("HH:mm:ss"));
            final String cmdDate = "cmd /C date " + TngUtilities.dateTimeToStr(timeCentrala, new SimpleDateFormat("dd-MM-yyyy"));
            
            CommandLine c = new CommandLine();
            c.runProcessAndWait(cmdDate, 20, TimeUnit.SECONDS);
            c.runProcessAndWait(cmdTime, 20, TimeUnit.SECONDS);            
        }
        catch (Throwable e) {
            canActualizeTime = false;
            MessageUtilities.saveAndCommit("DATUM_CAS", Message.TYPE_ERROR, title, TngUtilities.exceptionText(e), true);            
            TngSwing.exceptionShow(e);
            return;
        }
        finally {
            TngWaitCursor.setOff();
        }
        
        // The expected clock is the central time plus the time elapsed since it was fetched. If
        // central time was 12:00:00.000 and the commands took 1500 ms, 12:00:01.5 is expected, and
        // a local clock more than 60 s away counts as a failed change.
        final long newTime = timeCentrala + (System.nanoTime() - startPoint) / 1000000;
        if (isDifferentTime(newTime)) {
            canActualizeTime = false;
            MessageUtilities.saveAndCommit("DATUM_CAS", Message.TYPE_ERROR, title,
                Nat.x("Zmena systémového času neprebehla"), true);            
            TngSwing.msgError(Nat.x("Zmena systémového času neprebehla. Skontrolujte " + 
                "či máte požadované oprávnenie."));
            return;
        }
        // Success is logged with the old local time and the central time that was applied.
        String info = Nat.x("Zmena dátumu a času z %1 na %2",
            TngUtilities.dateTimeToStr(oldTime), TngUtilities.dateTimeToStr(timeCentrala));
        MessageUtilities.saveAndCommit("DATUM_CAS", Message.TYPE_INFO, title, info, true);
    }

//------------------------------------------------------------------------------

    /**
     * Porovnanie systemoveho casu so zadanym casom, pricom max. povolena
     * odchylka je 60 sekund.
     * @param serverTime cas serveru v milisekundach
     * @return rozdiel je vacsi ako 60 sekund
     */
    public static boolean isDifferentTime(final long serverTime)
    {
        final long localTime = System.currentTimeMillis();
        // Integer division truncates toward zero before the absolute value, so a gap of 60.9 s
        // becomes 60 and is not a difference, while 61 s is.
        long diff = (localTime - serverTime) / 1000;
        diff = (diff < 0) ? -diff : diff;
        return diff > 60;
    }    
    
//------------------------------------------------------------------------------    
    
}
