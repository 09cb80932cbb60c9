package kasa;

import taldelor.TaldelorApi;
import taldelor.TaldelorDownload;

import java.io.File;
import java.util.ArrayList;

import library.Nat;
import library.Stopwatch;
import library.TngActivity;
import library.TngUtilities;
import library.dm.Version;

import panels.PanelMsgDelay;

import swing.TngProgressable;
import swing.TngSwing;

import updater.Core;
import updater.Observer;
import updater.Project;
import updater.Updater;

/**
 * Implementacia updatera pckasa
 */
public final class UpdateUtilities {

  public static final String SOURCE_WEB = "https://www.vendor.example/download/Update/"; //zdroj pre updater
  public static final String SOURCE_DIR = "update"; //zdroj pre updater
  private static final String PROJECT_CODE = "pckasa";

  private UpdateUtilities() {

  }

  //--------------------------------------------------------------------------------------------------------------------------------- 
  private static final Updater updater = createUpdater();

  //--------------------------------------------------------------------------------------------------------------------------------- 
  //cas od posledneho overenia verzie na centrale
  public static final Stopwatch stopwatchVerifiedCentral=new Stopwatch();
   
  /**
   * Skontroluje verziu na centrale a ak existuje novšia, aktualizuje program a reštartuje ho
   */
  public static void onIdleUpdateByCentralaAndRestart() {
    //nie je prihlaseny pokladnik
    if (KasaShare.getPokladnik().isNobody()) return;
    //rozpracovaný predaj
    if (Kasa.getPanelPredaj().needSave()) return;
    //nevyplatilo sa testovat ak nie je nova verzia
    Version versionCentrala=TaldelorApi.getVersionCentrala();
    if (versionCentrala==null) return; 
    // Only a strictly newer central version goes further.
    if (versionCentrala.compareTo(AppInfo.VERSION)<=0) return;  //nie je nova verzia
    //subor s aktualizaciou musi existovat
    File fileUpdate= getFileForAutomaticUpdate(versionCentrala);
    // The update archive must already be in the update directory; nothing is downloaded here.
    if (!fileUpdate.isFile())    return; 
    //musi ubehnut dost minut od posledneho overenia
    if (!stopwatchVerifiedCentral.overMinutesAndStart(30))    return; 
    //opytaj sa ci chce spustit aktualizaciu
    String title=Nat.x("Aktualizácia programu na verziu %1",versionCentrala);
    String h=Nat.x("Je pripravená aktualizácia programu na verziu %1.\nŽeláte si spustiť aktualizáciu programu?",versionCentrala);
    // The question times out after 180. A refusal is logged under REINSTALL with status 1; success
    // uses 0 and failure 2.
    if (!PanelMsgDelay.runModalAsk(title, h, 180)) {
      MessageUtilities.saveAndCommit(Message.CODE_REINSTALL, Message.TYPE_WARNING, title,Nat.x("Zamietnutá používateľom"), true);
      return;
    }
    //aktualizuj
    actualizeAndRestart(fileUpdate,versionCentrala);  
  }
  
  /**
   * Ziska typicky zdroj pre update zo suboru
   * @param version
   * @return 
   */
  public static File getFileForAutomaticUpdate(Version version) {
    String name="update_"+PROJECT_CODE+"_"+version.format(2, '_')+".zip";
    return new File(SOURCE_DIR,name);
  }
  
  /**
   * Metoda vráti všetky verzie zo zadaného zdroja
   * @param sourcesPath
   * @throws java.lang.Exception
   * @return List verzií
   */
  public static ArrayList<Version> readVersions(String sourcesPath) throws Exception {
    return updater.readVersions(sourcesPath);
  }

  /**
   * Metoda zistuje či program možno updatovat a popripade si od uzivatela vyziada potvrdenie
   * @return canUpdate
   */
  private static boolean canActualize(Version version) {
    //zoznam podmienok ktore by nemali nastat
    if (Kasa.getPanelPredaj().needSave()) {
      TngSwing.msgWarning(Nat.x("Aktualizovať program je možné až po ukončení rozpracovaného predaja"));
      return false;
    }
    // A licence overflow only warns; the user can still choose to update.
    if (KasaShare.licence.versionOverflow(version)) {
      if (!TngSwing.msgAsk(Nat.x("Licencia na tento program je len do verzie %1, po aktualizácii programu na verziu %2 už nebude licencia platná.\nNaozaj si želáte aktualizovať program?", KasaShare.licence.getVersionTo(), version))) {
        return false;
      }
    }
    return true;
  }

  //--------------------------------------------------------------------------------------------------------------------------------- 
  /**
   * Updatovanie programu a restart
   */
  public static void actualizeAndRestart(Version version) {
    actualizeAndRestart(SOURCE_DIR, null, version);
  }
  public static void actualizeAndRestart(String sourcePath, Version version) {
    actualizeAndRestart(sourcePath, null, version);
  }
  public static void actualizeAndRestart(File srcFile, Version version) {
    actualizeAndRestart(null, srcFile, version);
  }
  /**
   * srcFile takes precedence when it is non-null; otherwise the update is read from sourcePath.
   */
  private static void actualizeAndRestart(String sourcePath, File srcFile, Version version) {
    //ak nemoze aktualizovat tak ani na restart
    if (!canActualize(version)) {
      return;
    }
    TngActivity.isOpened();
    String exitMessage = null;
    //vytvor info
    String text=Nat.x("Aktualizácia programu z verzie %1 na verziu %2",AppInfo.VERSION,version);
    try {
      //pozastavi posielanie sprav centrale
      TaldelorDownload.pause();
      //triedy ktore treba mat nacitane pred aktualizaciou
      needClasses=new Class[]{Message.class,MessageUtilities.class,PanelMsgDelay.class,TngUtilities.class};
      //update s progresbarom
      WindowWorker.TaskProgressable r=progress -> {
        //nastavenie progressu
        UpdateObserver observer = new UpdateObserver();
        observer.setProgress(progress);
        updater.setObserver(observer);
        //start updatera
        if (srcFile!=null) { 
          updater.updateByFile(srcFile, version);
        } else {
          updater.updateByVersion(sourcePath, version); 
        }
      };
      WindowWorker.execute(Nat.x("Aktualizácia"), r);
      //spravne skoncenie
      MessageUtilities.saveAndCommit(Message.CODE_REINSTALL, Message.TYPE_INFO,text, null, true); 
      exitMessage=Nat.x("Aktualizácia programu na verziu %1 prebehla úspešne, program bude teraz reštartovaný",version);
    } catch (Throwable e) {
      TngSwing.exceptionShow(e);
      //log do databazy/centraly
      MessageUtilities.saveAndCommit(Message.CODE_REINSTALL, Message.TYPE_ERROR, text, TngUtilities.exceptionText(e), true); 
      Observer observer = updater.getObserver();
      // After a failure the program restarts only if the updater was in a critical phase.
      // Otherwise it keeps running the current version.
      if (observer != null && observer.isInCriticalPhase()) {
        exitMessage = Nat.x("Aktualizácia programu sa dostala do kritickej fázy, program musí byť reštartovaný");
      }
    } finally {
      if (exitMessage != null) {
        msgWarningRestart(exitMessage);
        // The restart passes the core's list of files that must be force-deleted. It runs in
        // finally, before message sending is unpaused.
        KasaUtilities.restart(updater.getCore().getDeleteForceFiles());
      }
      TaldelorDownload.unpause();
    }
    //uvolnenie zoznamu tried
    if (needClasses.length != 0) {
      needClasses = null;
    }
  }

  /**
   * Zobrazenie hlasky pred restartom po aktualizacii
   */
  private static void msgWarningRestart(String msg) {
    try {
      PanelMsgDelay.runModalInfo(msg, 60);
    } catch (Throwable e) {
      TngUtilities.exceptionLog(e);
    }
  }

  //--------------------------------------------------------------------------------------------------------------------------------- 
  private static Updater createUpdater() {
    Core core = new Core();
    core.setBaseDir(new File("").getAbsoluteFile().getParent());
    core.setWorkDir(core.getBaseDir() + File.separator + "Updater");
    //VYTVOR PROJEKT
    Project project = new Project();
    project.code = PROJECT_CODE;
    project.name = "PC Kasa";
    project.version = AppInfo.VERSION;
    project.dir = new File("").getAbsolutePath();
    project.status = 2;
    // Logs, ini files, x_*.exe and the listed data directories are kept as they are by the update.
    project.skipFiles = "*.log,*.ini,x_*.exe";
    project.skipDirs = "custom,jrn,log,items,etrzby";
    //VYTVOR UPDATER
    Updater updater = new Updater();
    updater.setProject(project);
    updater.setCore(core);
    return updater;
  }

  /**
   * Trieda s implementaciou Observer
   */
  private static class UpdateObserver extends Observer {

    private TngProgressable progress;
    private boolean isBreak;

    public UpdateObserver() {

    }

    public void setProgress(TngProgressable progress) {
      this.progress = progress;
    }

    @Override
    public boolean warningYesNo(String question) {
      return TngSwing.msgAsk(question);
    }

    @Override
    public void progressStart(String info, long max) {
      // The running total is reset for every new progress phase, because progressAdd reports
      // increments.
      actualValue = 0;
      progress.start(info);
      // The long maximum is narrowed to int for the progress bar.
      progress.setMax((int) max);
    }

    @Override
    public void progressEnd() {
      progress.end();
    }
    
    long actualValue = 0;
    @Override
    public void progressAdd(long value) {
      actualValue += value;
      isBreak = progress.setProgress((int)actualValue);
    }

    @Override
    public void progressBreak() throws Exception {
    }
  }

  //----------------------------------------------------------------------------
  protected static Class[] needClasses;
  
}
