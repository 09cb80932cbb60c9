/*
 * Repairs the local database schema through SchemaConverter, with a progress window, a timestamped
 * log file and a user confirmation before any change. repair runs a task under WindowWorker that
 * builds a converter, calls init, runs the inherited repair on the local connection with the
 * application root directory, and always calls close. The base class calls back the overridden
 * hooks: canRepair before changes, progressInit and progressNext for the bar, log for messages,
 * catchException for errors. init must run before the other hooks, because they use the log and
 * progress it sets.
 */
package kasa;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import library.Nat;
import library.TngLogFile;
import library.TngUtilities;
import library.dm.SchemaConverter;

import swing.TngMsgException;
import swing.TngProgressable;
import swing.TngSwing;

/**
 * Trieda pre opravu schemy databazy a dat
 */
public final class RepairSchema extends SchemaConverter {

  private TngLogFile log;
  private TngProgressable progress;
  private int progressPosition;

  /**
   * Only repair() creates instances, so every instance is initialised by init.
   */
  private RepairSchema() {

  }

  /**
   * Oprava schemy
   * @return true - ak oprava prebehla bez chyby
   */
  public static boolean repair() {
    try {
      // WindowWorker supplies the progress object that init stores and the hooks later update.
      WindowWorker.TaskProgressable r=progress -> {
        RepairSchema conv=new RepairSchema();
        conv.init(progress);
        try {
          String dirDM = new File("").getAbsolutePath();  //koren aplikacie
          conv.repair(KasaShare.connectionLocal, dirDM);
        } finally {
          // Runs even when the repair throws, so the log file is closed and the progress window
          // ended.
          conv.close();
        }
      };
      WindowWorker.execute(Nat.x("Oprava databázy"), r);
      // Returns true once execute returns without throwing; any Throwable from it is shown and
      // yields false.
      return true;
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
    }
    return false;
  }

  /**
   * Inicializácia schema updatera
   */
  private void init(TngProgressable progress) {
    this.progress = progress;
    progress.start(Nat.x("Oprava databázy"));
    log = new TngLogFile();
    // One log file per second of start time, named like log/repair_<yyyyMMdd_HHmmss>.log.
    String day_time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()); //DATUM A CAS
    File fileLog = new File("log", "repair_" + day_time + ".log");
    log.openCustom(fileLog);
  }

  /**
   * Uzatvorenie schema updatera
   */
  private void close() {
    log.close();
    progress.end();
  }

  /**
   * ZACHYTENIE EXCEPTION
   * @param e 
   */
  @Override
  protected void catchException(Throwable e) throws Exception {
    TngSwing.exceptionShow(e);
  }

  /**
   * Otázka či môže povoliť opravu schemy
   */
  @Override
  protected void canRepair() throws Exception {
    // With no differences nothing is asked and the repair goes on.
    if (differences.size() == 0) {
      return;
    }
    String diffInfo = UpgradeSchema.createDiffernceInfo(differences);
    int diffCount = UpgradeSchema.getDifferenceCount(differences);
    String h = Nat.x("V databáze bolo zistených niekoľko nezrovnalostí (celkovo %1), pri oprave môže dôjsť k strate dôležitých údajov.", diffCount);
    h += "\n" + Nat.x("Želáte si pokračovať v oprave databázy?");
    h += "\n" + diffInfo;
    if (!TngSwing.msgAsk(h)) {
      // Throwing here stops the repair when the user declines.
      throw new TngMsgException(Nat.x("Oprava databázy bola odmietnutá"));
    }
  }

  /**
   * Inicializácia progressbara
   */
  @Override
  protected void progressInit(int max) {
    progressPosition = 0;
    progress.setMax(max);
  }

  /**
   * Skok na ďalší progress
   */
  @Override
  protected void progressNext() throws Exception {
    // Pre-increment, so the first step shows 1 of max.
    progress.setProgress(++progressPosition);
  }

  /**
   * Loguje schema updater
   */
  @Override
  protected void log(String text, int level) {
    // Pads to the text length plus two per level, so level 2 adds 4 characters.
    log.write(TngUtilities.strPadRight(text, text.length() + level * 2));
    // Only level-1 messages also become the progress status text.
    if (level == 1) {
      progress.setStatus(text);
    }
  }

}
