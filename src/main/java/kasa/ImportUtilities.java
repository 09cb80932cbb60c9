/*
 * Applies a zipped data update to the local cash-register database. onIdleImportData and
 * importData decide whether to run and ask the user first; importDataForced then runs update in a
 * worker window with a progress bar. update CRC-checks the zip and reads this till's record from
 * PCKASALIST. It then makes two passes over the table definitions: importTmpTables loads each
 * changed JSON rowset into a session temporary table, and syncTables merges those rows into the
 * local tables. compareStructure must run in the first pass because it sets the column lists that
 * the second pass uses. The cached lastTimestamp and the shared stopwatch carry state between
 * calls.
 */
package kasa;

import taldelor.TaldelorDownload;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.File;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import library.ColumnUtilities;
import library.Filter;
import library.Nat;
import library.Stopwatch;
import library.TngConnection;
import library.TngLogFile;
import library.TngPrmSql;
import library.TngPrmTree;
import library.TngUtilities;
import library.XParameters;
import library.api.Api;
import library.api.ApiFiles;
import library.api.DataFile;
import library.api.JsonResultImport;
import library.api.JsonUtils;
import library.api.RecordProcess;
import library.api.Values;
import library.dm.Column;
import library.dm.SchemaAccessorSql;

import swing.TngProgressable;
import swing.TngSwing;

public final class ImportUtilities {
  private ImportUtilities() {
  }

  /**
   * Throttles the idle prompt: onIdleImportData continues only when overMinutesAndStart(30) allows
   * it. importData and importDataForced call unstart on it.
   */
  public static final Stopwatch stopwatchImportData = new Stopwatch();
  /**
   * Parameter key in the local database that holds the stamp of the last imported file.
   */
  private static final String KEY_STAMP_PATH = "Kasa/UpdatedDataStamp";

  /**
   * Guards run from cheapest to most expensive. The stopwatch is checked last, so the 30-minute
   * window only restarts when a prompt would really be shown.
   */
  public static void onIdleImportData() {
    if (KasaShare.getPokladnik().isNobody()) return;
    if (Kasa.getPanelPredaj().needSave()) return;
    File file = getFileForImportData();
    if (!file.isFile()) return;
    // A result of zero or less means the file's stamp is not later than the last imported one, so
    // there is nothing new to offer.
    if (compareFileImportWithLast(file) <= 0) return;
    if (!stopwatchImportData.overMinutesAndStart(30)) return;
    String h = Nat.x("Je pripravený nový aktualizačný súbor údajov vytvorený %1.\n" +
        "Želáte si spustiť aktualizáciu údajov?", showFileTime(file));
    if (!TngSwing.msgAsk(h)) return;
    importDataForced(file);
  }

  /**
   * Relative path, resolved against the working directory. Download, idle check and import all use
   * this same file.
   */
  public static File getFileForImportData() {
    return new File("update", "data_pckasa.zip");
  }

  //
  // compare with last
  //

  private static String lastTimestamp = null;

  /**
   * Loads the stored stamp once per session and caches it; a missing stamp becomes "" so it is not
   * queried again. Returns a positive value when no stamp is known or on any error, so the file is
   * treated as newer. The string comparison matches time order because the stamp format is
   * zero-padded with the largest field first.
   */
  private static int compareFileImportWithLast(File file) {
    try {
      if (lastTimestamp == null) {
        lastTimestamp = TngPrmSql.load(KasaShare.connectionLocal, KEY_STAMP_PATH);
        if (lastTimestamp == null) lastTimestamp = "";
      }
      if (lastTimestamp == null || lastTimestamp.isEmpty()) return 1;
      String currentStamp = getTimestamp(file);
      return currentStamp.compareTo(lastTimestamp);
    } catch (Throwable e) {
      TngUtilities.exceptionLog(e);
    }
    return 1;
  }

  /**
   * The cache is updated before the save, so later checks in this session see the new stamp even
   * if the save fails. Errors are shown but not rethrown, so a failed save does not turn a
   * finished import into a failure.
   */
  private static void saveTimestampAndCommit(TngConnection connection, File file) {
    try {
      lastTimestamp = getTimestamp(file);
      TngPrmSql.save(connection, KEY_STAMP_PATH, lastTimestamp);
      connection.commit();
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
  }
  //
  // showFileTime()
  //

  private static final SimpleDateFormat fmtFileStamp = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

  /**
   * Second resolution only: two modification times within the same second give equal stamps.
   */
  private static String getTimestamp(File file) {
    return TngUtilities.dateTimeToStr(file.lastModified(), fmtFileStamp);
  }
   
  /**
   * Display text only; comparisons use getTimestamp.
   */
  private static String showFileTime(File file) {
    return TngUtilities.dateTimeToStr(file.lastModified());
  }

  //
  // downloadNewerFile()
  //

  private static boolean downloadNewerFile(Api api, String folder, File file) {
    // Returns true only when a background download should start: the remote file exists, and
    // either there is no local file or the remote one is newer and the user agrees. When offline,
    // a message is shown only if a local file exists. Any error is shown and counts as "no
    // download".
    try {
      if (api.isOffline()) {
        if (file.isFile()) TngSwing.msgInfo(
            Nat.x(Nat.x("Teraz nie je možné overiť či na centrále nie je nový aktualizačný súbor") + ".\n"
                + Nat.x("Centrála nie je pripojená") + "."));
        return false;
      }
      DataFile df = ApiFiles.loadFileData(api, folder, file.getName());
      if (df == null) return false;
      if (!file.isFile()) return true;
      // Both values are epoch milliseconds; an equal or older remote file is not offered.
      if (df.time <= file.lastModified()) return false;
      return TngSwing.msgAsk(Nat.x("Na centrále je nový aktualizačný súbor údajov vytvorený %1.\n" +
          "Želáte si stiahnuť nový aktualizačný súbor?", TngUtilities.dateTimeToStr(df.time)));
    } catch (Throwable e) {
      TngSwing.exceptionShow(new Exception(Nat.x("Teraz nie je možné overiť či na centrále nie je nový aktualizačný súbor"), e));
      return false;
    }
  }

  //
  // importData()
  //

  public static boolean importData() {
    // No import while a sale is still unsaved, because the update can rewrite the tables the sale
    // uses.
    if (Kasa.getPanelPredaj().needSave()) {
      return TngSwing.msgWarning(Nat.x("Aktualizovať údaje je možné až po ukončení rozpracovaného predaja"));
    }
    File file = getFileForImportData();
    if (KasaShare.isApi() && KasaShare.config.downloadUpdate) {
      Api api = KasaShare.getApi();
      if (downloadNewerFile(api, "UPDATE_PCKASA", file)) {
        // Marks the current local file as already seen in memory only. The idle hook then prompts
        // again only once the downloaded file carries a later stamp.
        if (file.isFile()) lastTimestamp = getTimestamp(file);
        TaldelorDownload.wakeup();
        stopwatchImportData.unstart();
        TngSwing.msgInfo(Nat.x("Nový aktualizačný súbor údajov sa začal sťahovať na pozadí, po stiahnutí súboru budete upozornený"));
        return false;
      }
      // Reached when nothing newer was found remotely and there is still no local file.
      if (!file.isFile()) return TngSwing.msgWarning(Nat.x("Aktualizačný súbor údajov ešte nebol stiahnutý z centrály"));
    } else if (!file.isFile()) {
      return TngSwing.msgWarning(Nat.x("Neexistuje aktualizačný súbor údajov %1", file.getAbsolutePath()));
    }
    String h = "";
    // An older or identical file can still be imported; the user is only warned before confirming.
    int c = compareFileImportWithLast(file);
    if (c < 0) h = Nat.x("Aktualizačný súbor údajov je starší ako naposledy použitý") + ".\n";
    if (c == 0) h = Nat.x("Aktualizačný súbor údajov je rovnaký ako naposledy použitý") + ".\n";
    if (!TngSwing.msgAsk(h + Nat.x("Želáte si aktualizovať údaje zo súboru vytvoreného %1?", showFileTime(file)))) return false;
    importDataForced(file);
    return true;
  }

  /**
   * Runs update inside a progress window. Success or failure is recorded as a committed sync
   * message, and the failure is only shown, not rethrown. configChanged(true) runs in both cases.
   */
  private static void importDataForced(File file) {
    TngConnection connection = KasaShare.connectionLocal;
    try {
      WindowWorker.execute(Nat.x("Aktualizácia údajov"), progress -> update(connection, file, progress));
      MessageUtilities.saveAndCommit(Message.CODE_SYNC, Message.TYPE_INFO, Nat.x("Aktualizácia údajov"), Nat.x("Aktualizácia údajov zo súboru vytvoreného %1 prebehla úspešne", showFileTime(file)), true);
      stopwatchImportData.unstart();
    } catch (Throwable e) {
      MessageUtilities.saveAndCommit(Message.CODE_SYNC, Message.TYPE_ERROR, Nat.x("Aktualizácia údajov"), TngUtilities.exceptionText(e), true);
      TngSwing.exceptionShow(e);
    } finally {
      Kasa.getInstance().configChanged(true);
    }
  }

  //
  // update()
  //

  private static void update(TngConnection connection, File file, TngProgressable progress) throws Exception {
    ZipFile zip = null;
    // Rollback stays off until the store record is loaded; failures while opening the log or zip
    // or reading PCKASALIST roll nothing back.
    boolean rollback = false;
    TngLogFile log = new TngLogFile();
    try {
      progress.start(Nat.x("Aktualizácia údajov"));
      // The background downloader is paused for the whole run and resumed in finally.
      TaldelorDownload.pause();
      log.open(new File("log"), "import");
      log.write(Nat.x("Aktualizácia údajov zo súboru %1 vytvoreného %2", file.getAbsolutePath(), showFileTime(file)));
      zip = new ZipFile(file);
      ImportTableDef[] defs = ImportTableDef.createTableDefs();
      // One step for loading the store plus one per table in each of the two passes; for example,
      // 10 definitions give a maximum of 21.
      progress.setMax(1 + defs.length * 2);
      Transfer trans = new Transfer();
      trans.zip = zip;
      trans.connection = connection;
      trans.defs = defs;
      trans.progress = progress;
      trans.log = log;
      progress.setStatus(Nat.x("Načítanie predajne"));
      progress.setProgress(++trans.progressPosition);
      trans.predajna = loadPredajna(zip, log);
      // From here on, any failure rolls back work not yet committed. Tables that syncTables has
      // already committed stay updated.
      rollback = true;
      importTmpTables(trans);
      // All data now lives in temporary tables, so the zip is closed before syncing. Setting it to
      // null prevents a second close in finally.
      zip.close();
      zip = null;
      syncTables(trans);
      savePredajnaAndCommit(trans.predajna);
      // The stamp is saved last, so a failure earlier leaves the file counted as not yet imported.
      saveTimestampAndCommit(connection, file);
      log.write(Nat.x("Aktualizácia prebehla úspešne"));
    } catch (Throwable e) {
      log.writeError(e);
      if (rollback) connection.rollback();
      throw e;
    } finally {
      log.close();
      TngUtilities.closeSafe(zip);
      TaldelorDownload.unpause();
      progress.end();
    }
  }

  /**
   * Stores the store code, main warehouse and hotkey set; the configuration set is not saved here.
   */
  private static void savePredajnaAndCommit(Predajna predajna) throws Exception {
    TngPrmTree p = KasaShare.getSubParams("Predajna");
    p.setString("PredajnaKod", predajna.xp);
    p.setString("HlavnySklad", predajna.sklad);
    p.setString("HotkeysSada", predajna.hotsada);
    TngPrmSql.saveWithCommit(KasaShare.connectionLocal, p, true);
  }

  /**
   * First pass: fills a temporary table for each changed table and marks it imported.
   */
  private static void importTmpTables(Transfer trans) throws Exception {
    for (int i = 0; i < trans.defs.length; i++) {
      ImportTableDef t = trans.defs[i];
      trans.progress.setStatus(Nat.x("Analýza tabuľky %1", t.table));
      trans.progress.setProgress(++trans.progressPosition);
      // Reset so the second pass only touches tables loaded in this run.
      t.imported = false;
      if (t.isTable("PCKASALIST")) continue; // už je načítaný
      // TN_PRM rows are filtered by the till's configuration set, so without one the table is left
      // untouched.
      if (t.isTable("TN_PRM") && trans.predajna.cfgsada == null) continue;
      importToTmpTable(trans.connection, trans.zip, t, trans.predajna, trans.log);
    }
  }

  /**
   * Second pass. Committing after each table keeps earlier tables updated even if a later one
   * fails.
   */
  private static void syncTables(Transfer trans) throws Exception {
    for (int i = 0; i < trans.defs.length; i++) {
      ImportTableDef t = trans.defs[i];
      trans.progress.setStatus(Nat.x("Synchronizácia tabuľky %1", t.table));
      trans.progress.setProgress(++trans.progressPosition);
      if (!t.imported) continue;
      String filterDest = getFilterDest(t);
      // Join sync refuses tables that need restructuring or lack XX/XID/XUD. A filtered table
      // cannot fall back to full sync, because that truncates the whole table and would erase rows
      // outside the filter.
      if (!syncTableWithJoin(trans.connection, t, filterDest, trans.log)) {
        if (filterDest != null) throw new Exception(Nat.nox("Nie je možné synchronizovať tabuľku %1", t.table));
        syncTableFull(trans.connection, t, trans.log);
      }
      trans.connection.commit();
    }
  }

  /**
   * Restricts the local rows that the import owns: TN_PRM rows under the Kasa/Nastavenia/ prefix,
   * the definition's own filter for the hotkey tables, and the whole table otherwise.
   */
  private static String getFilterDest(ImportTableDef t) {
    if (t.isTable("TN_PRM")) return Filter.startsWith("xx", "Kasa/Nastavenia/");
    if (t.isTable("PCKASAHOTH") || t.isTable("PCKASAHOTR")) return t.filter;
    return null;
  }

  /**
   * Optional tables may be missing from the zip, which is only logged; mandatory ones throw. The
   * header's count and modified time decide whether the rest of the rowset is read at all.
   */
  private static void importToTmpTable(TngConnection connection, ZipFile zip, ImportTableDef t, Predajna predajna, TngLogFile log) throws Exception {
    ZipEntry ze = getZipEntryForTableAndVerify(zip, t.table, !t.optional);
    if (ze == null) {
      log.write(Nat.x("Chýba súbor pre nepovinnú tabuľku %1", t.table));
      return;
    }
    InputStream is = null;
    JsonParser json = null;
    try {
      log.write(Nat.x("Analýza súboru %1", ze.getName()));
      is = zip.getInputStream(ze);
      json = new JsonFactory().createParser(is);
      RecordFilter rf = createRecordFilter(t, predajna);
      Values header = JsonResultImport.parseRowsetHeader(json);
      int records = header.getIntNotNull("count");
      Date modified = header.getDateTimeCanNull("modified");
      String modifiedInfo = modified == null ? "---" : TngUtilities.dateTimeToStr(modified);
      // Unchanged tables return before compareStructure, so their imported flag stays false and
      // the second pass skips them.
      if (!checkTableModified(connection, t, records, modified)) {
        log.write(Nat.x("- údaje nezmenené, posledná zmena: %1, počet záznamov: %2",
            modifiedInfo, records));
        return;
      }
      List<Column> columns = JsonResultImport.parseRowsetStructure(json);
      compareStructure(connection, t, columns);
      createTemporaryTable(connection, t.tmptable, columns);
      // With zero records the temporary table stays empty, so the sync then removes all matching
      // local rows.
      if (records != 0) importRows(connection, json, t.tmptable, columns, records, rf);
      // Consumes the rowset's closing object after the rows.
      JsonUtils.jsonNext(json, JsonToken.END_OBJECT);
      log.write(Nat.x("- údaje načítané, posledná zmena: %1, počet záznamov: %2",
          modifiedInfo, records));
      // Set only after every row is inserted, so a table that failed part-way is never synced.
      t.imported = true;
    } catch (Throwable e) {
      throw new Exception(Nat.x("Došlo k chybe pri analýze súboru %1",ze.getName()), e);
    } finally {
      TngUtilities.closeSafe(json);
      TngUtilities.closeSafe(is);
    }
  }

  /**
   * Compares the header with the local (filtered) table: row count and the latest of XUD, or XID
   * when XUD is null. Example: header 120 rows, local 120 rows, same maximum to the millisecond →
   * false. A non-empty file without a modified time cannot be compared and always counts as
   * changed; zero rows on both sides counts as unchanged.
   */
  private static boolean checkTableModified(TngConnection connection, ImportTableDef t, int count, Date modified) throws Exception {
    if (count != 0 && modified == null) return true;
    PreparedStatement st = null;
    try {
      String filterDest = getFilterDest(t);
      String sql = "SELECT COUNT(*),MAX(NVL(xud,xid)) FROM " + t.table;
      if (filterDest != null) sql += " WHERE " + filterDest;
      st = connection.prepareStatement(sql);
      ResultSet rs = connection.executeQuery(st);
      rs.next();
      int c = rs.getInt(1);
      Date m = rs.getTimestamp(2);
      if (count != c) return true;
      if (count == 0) return false;
      return m == null || modified.getTime() != m.getTime();
    } finally {
      connection.close(st);
    }
  }

  /**
   * Inserts each accepted row into the temporary table with one prepared statement. Parameters
   * follow the header's column order, and each column's type tag picks the setter.
   */
  private static void importRows(TngConnection connection, JsonParser json, String table,
      List<Column> columns, int records, RecordFilter rf) throws Exception {
    PreparedStatement st = null;
    try {
      st = connection.prepareStatement("INSERT INTO " + table +
          "(" + ColumnUtilities.syntetizeColumns(columns) + ")" +
          " VALUES(" + ColumnUtilities.marks(columns.size()) + ")");
      PreparedStatement stInLambda = st; // pre lambdu musí byť final
      ColumnTag[] cols = createColumnTags(columns);
      RecordProcess r = (count, row, values) -> {
        // The filter may also rewrite values, such as the TN_PRM path, before they are bound.
        if (rf != null && !rf.filter(values)) return;
        for (int i = 0; i < cols.length; i++) {
          ColumnTag c = cols[i];
          if (c.isNumber) {
            stInLambda.setBigDecimal(i + 1, values.getNumberCanNull(c.name));
          } else if (c.isDate) {
            stInLambda.setTimestamp(i + 1, TngConnection.getSqlDateTime(values.getDateTimeCanNull(c.name)));
          } else {
            stInLambda.setString(i + 1, values.getStrCanNull(c.name));
          }
        }
        stInLambda.executeUpdate();
      };
      JsonResultImport.parseRowsetRows(json, records, r);
    } finally {
      connection.close(st);
    }
  }

  /**
   * Rebuilds the temporary table so its columns match this file's structure. The session's
   * preserved rows are truncated before the drop.
   */
  private static void createTemporaryTable(TngConnection connection, String tmptable, List<Column> columns) throws Exception {
    if (SchemaAccessorSql.existsTable(connection, tmptable)) {
      connection.exec("TRUNCATE TABLE " + tmptable);
      connection.exec("DROP TABLE " + tmptable);
    }
    StringBuilder ddl = new StringBuilder();
    ddl.append("CREATE GLOBAL TEMPORARY TABLE ");
    ddl.append(tmptable);
    ddl.append("(\n");
    for (int i = 0; i < columns.size(); i++) {
      Column c = columns.get(i);
      if (i > 0) ddl.append(",\n");
      SchemaAccessorSql.addColumnDDL(ddl, c);
    }
    // Preserved rows survive the per-table commits in syncTables, so later tables still find their
    // data.
    ddl.append("\n) ON COMMIT PRESERVE ROWS");
    connection.exec(ddl.toString());
  }

  /**
   * Empties the local table, applies any column changes while it is empty, then copies every row
   * over the file's column list.
   */
  private static void syncTableFull(TngConnection connection, ImportTableDef t, TngLogFile log) throws Exception {
    log.write(Nat.x("Plná synchronizácia tabuľky %1", t.table));
    connection.exec("TRUNCATE TABLE " + t.table);
    if (t.needRestructureXparameters()) restructureXparameters(connection, t, log);
    String cols = ColumnUtilities.syntetizeColumns(t.colsAll);
    connection.exec("INSERT INTO " + t.table + "(" + cols + ") SELECT " + cols + " FROM " + t.tmptable);
  }

  /**
   * Full outer join of file rows (C) and local rows (L) on xx. Only rows missing on one side, or
   * whose XID or XUD differ, are selected. Dates are compared as day offsets from a fixed date,
   * with null mapped to 0, so null equals null.
   */
  private static boolean syncTableWithJoin(TngConnection connection, ImportTableDef t, String filterDest, TngLogFile log) throws Exception {
    if (t.needRestructureXparameters()) return false;
    List<Column> cols = new ArrayList<>(t.colsAll);
    int iXX = ColumnUtilities.findColumnIndex(cols, "XX");
    if (iXX < 0 || ColumnUtilities.findColumnIndex(cols, "XID") < 0 || ColumnUtilities.findColumnIndex(cols, "XUD") < 0) return false;
    // XX is bound on its own, as the first insert parameter and the last update parameter, so it
    // is removed from the value columns.
    cols.remove(iXX);
    String dest = t.table;
    // The subquery limits L to filtered rows, so local rows outside the filter are never deleted.
    if (filterDest != null && filterDest.length() != 0) dest = "(SELECT * FROM " + t.table + " WHERE " + filterDest + ")";
    // COUNT(*) OVER() repeats the number of changed rows on each row, so it can be logged before
    // the loop. Columns from position 4 on are the file values in the order of cols.
    String select = "SELECT COUNT(*) OVER(),L.xx,C.xx," + ColumnUtilities.syntetizeColumns("C.", cols) + "\n" +
        "FROM " + t.tmptable + " C\n" +
        "FULL JOIN " + dest + " L ON L.xx=C.xx\n" +
        "WHERE L.xx IS NULL OR C.xx IS NULL OR NVL2(L.XID,L.XID-(DATE '2000-01-01'),0)<>NVL2(C.XID,C.XID-(DATE '2000-01-01'),0) OR NVL2(L.XUD,L.XUD-(DATE '2000-01-01'),0)<>NVL2(C.XUD,C.XUD-(DATE '2000-01-01'),0)\n" +
        "ORDER BY L.xx,C.xx";
    Statement stSelect = null;
    PreparedStatement stInsert = null;
    PreparedStatement stUpdate = null;
    PreparedStatement stDelete = null;
    try {
      stSelect = connection.execStatement(select);
      ResultSet rs = stSelect.getResultSet();
      int count = 0;
      boolean readed = rs.next();
      // Statements are prepared only when there is at least one change.
      if (readed) {
        count = rs.getInt(1);
        String insert = "INSERT INTO " + t.table + "(xx," + ColumnUtilities.syntetizeColumns(cols) + ") VALUES(?," + ColumnUtilities.marks(cols.size()) + ")";
        String update = "UPDATE " + t.table + " SET " + ColumnUtilities.syntetizeColumnsForUpdate(cols) + " WHERE xx=?";
        String delete = "DELETE " + t.table + " WHERE xx=?";
        stInsert = connection.prepareStatement(insert);
        stUpdate = connection.prepareStatement(update);
        stDelete = connection.prepareStatement(delete);
      }
      log.write(Nat.x("Rýchla synchronizácia tabuľky %1, počet zmien: %2", t.table, count));
      while (readed) {
        String Axx = rs.getString(2);
        String Bxx = rs.getString(3);
        // A null key never matches in the join, so such a row comes back with both keys null and
        // is skipped.
        if (Axx == null && Bxx == null) {
          log.write(Nat.x("Vynechaný záznam, v lokálnej alebo centrálnej databáze má stĺpec XX hodnotu NULL", Bxx));
        } else if (Axx == null) {
          stInsert.setObject(1, Bxx);
          for (int i = 0; i < cols.size(); i++) {
            Object o1 = rs.getObject(i + 4);
            stInsert.setObject(i + 2, o1);
          }
          connection.executeUpdate(stInsert);
          log.write(Nat.x("- pridaný záznam %1", Bxx));
        } else if (Bxx == null) {
          stDelete.setString(1, Axx);
          connection.executeUpdate(stDelete);
          log.write(Nat.x("- zmazaný záznam %1", Axx));
        } else {
          for (int i = 0; i < cols.size(); i++) {
            Object o1 = rs.getObject(i + 4);
            stUpdate.setObject(i + 1, o1);
          }
          stUpdate.setObject(cols.size() + 1, Axx);
          connection.executeUpdate(stUpdate);
          log.write(Nat.x("- aktualizovaný záznam %1", Axx));
        }
        readed = rs.next();
      }
      return true;
    } finally {
      connection.close(stSelect);
      connection.close(stInsert);
      connection.close(stUpdate);
      connection.close(stDelete);
    }
  }

  /**
   * Stores the file's columns and works out which X-parameter columns to drop or add. A needed
   * restructure forces a full sync instead of a join sync.
   */
  private static void compareStructure(TngConnection connection, ImportTableDef t, List<Column> colsAll) throws Exception {
    t.colsAll = colsAll;
    List<Column> colsTable = ColumnUtilities.getColumns(connection, t.table);
    String tableTemplate = Nat.x("%1 v aktualizačnom súbore", t.table);
    t.colsNeedDrop = XParameters.getColsForDrop(t.table, colsTable, tableTemplate, colsAll);
    t.colsNeedAdd = XParameters.getColsForAdd(t.table, colsTable, tableTemplate, colsAll);
  }

  /**
   * Looks for the entry table + ".json" ignoring case. Each found entry is read once in full for
   * the CRC check before it is parsed.
   */
  private static ZipEntry getZipEntryForTableAndVerify(ZipFile zip, String table, boolean mustExists) throws Exception {
    String filename = table + ".json";
    ZipEntry ze = getZipEntryForFile(zip, filename);
    if (ze == null) {
      if (mustExists) throw new Exception(Nat.x("Súbor %1 chýba v ZIP súbore %2", filename, zip.getName()));
      return null;
    }
    verifyCrc(zip, ze);
    return ze;
  }

  private static ZipEntry getZipEntryForFile(ZipFile zip, String filename) throws Exception {
    Enumeration<? extends ZipEntry> zipEntries = zip.entries();
    while (zipEntries.hasMoreElements()) {
      ZipEntry ze = zipEntries.nextElement();
      if (ze.getName().equalsIgnoreCase(filename)) return ze;
    }
    return null;
  }

  private static void verifyCrc(ZipFile zip, ZipEntry ze) throws Exception {
    // A CRC of -1 means the zip stores none, and that is refused.
    if (ze.getCrc() < 0) throw new Exception(Nat.nox("Nie je možné overiť CRC súboru %1, pretože v ZIP súbore nie je CRC uložené", ze.getName()));
    InputStream in = null;
    try {
      in = zip.getInputStream(ze);
      long crc = calcCrc(in);
      if (ze.getCrc() != crc) throw new Exception(Nat.x("Súbor %1 je poškodený, nesedí CRC", ze.getName()));
    } finally {
      TngUtilities.closeSafe(in);
    }
  }

  /**
   * Reads to end of stream in 1 KB chunks; read returns -1 at the end.
   */
  private static long calcCrc(InputStream in) throws Exception {
    byte[] buf = new byte[1024];
    CRC32 crc32 = new CRC32();
    for (;;) {
      int n = in.read(buf);
      if (n < 0) break;
      crc32.update(buf, 0, n);
    }
    return crc32.getValue();
  }

  /**
   * Drops columns before adding them; each step runs only when its SQL is non-null.
   */
  private static void restructureXparameters(TngConnection connection, ImportTableDef t,
      TngLogFile log) throws Exception {
    String sqlAlterDrop = XParameters.getSqlAlterForDropColumns(t.table, t.colsNeedDrop);
    String sqlAlterAdd = XParameters.getSqlAlterForAddColumns(t.table, t.colsNeedAdd);
    if (sqlAlterDrop != null) {
      log.write(Nat.x("Mazanie X parametrov %1 v tabuľke %2", ColumnUtilities.getColumnsNames(t.colsNeedDrop), t.table));
      connection.exec(sqlAlterDrop);
    }
    if (sqlAlterAdd != null) {
      log.write(Nat.x("Pridanie X parametrov %1 do tabuľky %2", ColumnUtilities.getColumnsNames(t.colsNeedAdd), t.table));
      connection.exec(sqlAlterAdd);
    }
  }

  /**
   * Failing to find the till aborts before rollback is enabled.
   */
  private static Predajna loadPredajna(ZipFile zip, TngLogFile log) throws Exception {
    String kasaKod = KasaShare.config.kasaKod;
    log.write(Nat.x("Hľadanie pokladnice %1 v aktualizačnom súbore v zozname pokladníc", kasaKod));
    Predajna predajna = loadPredajna(zip, kasaKod);
    if (predajna == null) throw new Exception(Nat.x("V aktualizačnom súbore v zozname pokladníc neexistuje pokladnica %1", kasaKod));
    log.write(Nat.x("Pobočka: %1, sklad: %2, konfigurácia: %3, rýchle klávesy: %4",
        predajna.xp, predajna.sklad, predajna.cfgsada, predajna.hotsada));
    return predajna;
  }

  /**
   * Scans every row; if the code appears more than once, the last match wins. kasa stays null
   * unless a row matched, and that decides the return value.
   */
  private static Predajna loadPredajna(ZipFile zip, String kasaKod) throws Exception {
    Predajna predajna = new Predajna();
    ZipEntry ze = getZipEntryForTableAndVerify(zip, "PCKASALIST", true);
    InputStream is = null;
    JsonParser json = null;
    try {
      is = zip.getInputStream(ze);
      json = new JsonFactory().createParser(is);
      int records = JsonResultImport.parseRowsetCount(json);
      // Parsed only to move the parser past the structure; the result is not used.
      JsonResultImport.parseRowsetStructure(json);
      if (records != 0) {
        RecordProcess r = (count, row, values) -> {
          String h = values.getStrNotNull("xx");
          if (kasaKod.equals(h)) {
            predajna.kasa = kasaKod;
            predajna.xp = values.getStrNotNull("xp");
            predajna.sklad = values.getStrNotNull("sklad");
            predajna.cfgsada = values.getStrCanNull("cfgsada");
            predajna.hotsada = values.getStrCanNull("hotsada");
          }
        };
        JsonResultImport.parseRowsetRows(json, records, r);
      }
      JsonUtils.jsonNext(json, JsonToken.END_OBJECT);
    } catch (Throwable e) {
      throw new Exception(Nat.x("Došlo k chybe pri spracovaní JSON súboru %1 v ZIP súbore %2",ze.getName(), zip.getName()), e);
    } finally {
      TngUtilities.closeSafe(json);
      TngUtilities.closeSafe(is);
    }
    return predajna.kasa != null ? predajna : null;
  }
  
  /**
   * Binding info for one column. The lower-cased name is the key into row values; types other than
   * NUMBER and DATE are bound as strings.
   */
  private static class ColumnTag {
    private String name;
    private boolean isNumber;
    private boolean isDate;
  }

  private static ColumnTag[] createColumnTags(List<Column> columns) {
    ColumnTag[] cols = new ColumnTag[columns.size()];
    for (int i = 0; i < columns.size(); i++) {
      Column column = columns.get(i);
      ColumnTag c = new ColumnTag();
      c.name = column.name.toLowerCase();
      c.isNumber = column.type.equals("NUMBER");
      c.isDate = column.type.equals("DATE");
      cols[i] = c;
    }
    return cols;
  }

  /**
   * Only TN_PRM rows are filtered; every other table imports all rows.
   */
  private static RecordFilter createRecordFilter(ImportTableDef t, Predajna predajna) throws Exception {
    if (t.isTable("TN_PRM")) return createRecordFilterTnprm(predajna.cfgsada);
    return null;
  }

  /**
   * Returning false drops the row; the filter may also change values in place.
   */
  @FunctionalInterface
  public static interface RecordFilter {
    boolean filter(Values values) throws Exception;
  }

  /**
   * Keeps only parameters under the till's set and moves them under the local settings path.
   * Example: with cfgsada "A", "KasaManager/Sady/A/Tlac/Port" becomes pathLocal + "Tlac/Port",
   * while rows of other sets are dropped.
   */
  private static RecordFilter createRecordFilterTnprm(String cfgsada) throws Exception {
    TngPrmTree p = KasaShare.getSubParams("Nastavenia");
    String pathLocal = p.getPath();
    String pathSada = "KasaManager/Sady/"+cfgsada+"/";
    RecordFilter rf = values -> {
      String path = values.getStrNotNull("xx");
      if (!path.startsWith(pathSada)) return false;
      path = TngUtilities.strCut(path, pathSada.length());
      path = pathLocal+path;
      values.setStr("xx", path);
      return true;
    };
    return rf;
  }

  /**
   * The till's row from PCKASALIST. kasa is non-null only when the till was found; cfgsada and
   * hotsada may be null.
   */
  private static class Predajna {
    private String kasa;
    private String xp;
    private String sklad;
    private String cfgsada;
    private String hotsada;
  }

  /**
   * State of one update run shared by both passes. progressPosition is one counter, so both passes
   * advance the same bar.
   */
  private static class Transfer {
    private ZipFile zip;
    private TngConnection connection;
    private Predajna predajna;
    private ImportTableDef[] defs;
    private TngProgressable progress;
    private int progressPosition;
    private TngLogFile log;
  }
}
