/*
 * Every 30 minutes, downloads files from up to three central directories into local folders, each
 * enabled by its own config flag. It logs to a "download" log file and shows progress through the
 * status info. The counts from all directories are summed into the final status text. wakeup,
 * pause and unpause act on the shared status: paused runs are skipped by start.
 */
package taldelor;

import java.io.File;

import kasa.KasaShare;
import kasa.Message;
import kasa.MessageUtilities;

import library.Nat;
import library.TngConnection;
import library.TngLogFile;
import library.TngUtilities;
import library.api.Api;
import library.api.Downloader;

public final class TaldelorDownload implements Taldelor
{

    private static final TaldelorStatus status = new TaldelorStatus(Nat.x("Sťahovanie súborov z centrály"), 30, true);

    protected TaldelorDownload()
    {
    }

    public static void wakeup()
    {
        status.wakeup();
    }

    public static void pause()
    {
        status.pause();
    }

    public static void unpause()
    {
        status.unpause();
    }

    @Override
    public void work(Api api, TngConnection connection) throws InterruptedException
    {
        if (!status.start(api)) return;
        TngLogFile log = null;
        try
        {
            log = new TngLogFile();
            log.open(new File("log"), "download");
            // If one directory fails, the exception propagates and the remaining directories are
            // not tried in this run.
            int c = 0;
            if (KasaShare.config.downloadUpdate)
            {
                c += downloadFiles(api, log, "UPDATE_PCKASA", "update");
            }
            if (KasaShare.config.downloadItems)
            {
                c += downloadFiles(api, log, "ITEMS", "items");
            }
            if (KasaShare.config.downloadCustom)
            {
                c += downloadFiles(api, log, "CUSTOM_PCKASA", "custom");
            }
            status.endSuccess((c == 0) ? Nat.x("Žiadne nové súbory") : Nat.x("Stiahnuté nové súbory, počet: %1", c));
        }
        catch (Throwable t)
        {
            status.endWithError(api, t);
        }
        finally
        {
            // Closing in finally keeps the log file from staying open when a download fails.
            if (log != null) log.close();
        }
    }

    @Override
    public void restart()
    {
        status.restart();
    }

    @Override
    public TaldelorStatus getStatus()
    {
        return status;
    }

    private int downloadFiles(Api api, TngLogFile log, String centralDir, String filesDir) throws Exception
    {
        try
        {
            // Each downloader message goes both to the log file and to the status info, so
            // progress is visible while the task runs.
            Downloader.Logger logger = (message, error) ->
            {
                if (error) log.writeError(message); else log.write(message);
                status.setInfo(message);
            };
            Downloader loader = new Downloader(api, logger, centralDir, new File(filesDir));
            
            int countDownloaded = loader.load();
            
            // A message is saved only when something was downloaded; for example, 2 new files in
            // "items" give an info message with count 2.
            if (countDownloaded > 0)
            {
                MessageUtilities.saveAndCommit("FILE_LOADER", Message.TYPE_INFO,
                        Nat.x("Sťahovanie adresára %1 prebehlo úspešne", filesDir),
                        Nat.x("Stiahnuté nové súbory, počet: %1", countDownloaded), true);
            }
            return countDownloaded;
        }
        catch (Throwable t)
        {
            // A failure is logged and saved as an error message, then rethrown so that work ends
            // with an error.
            log.writeError(t);
            MessageUtilities.saveAndCommit("FILE_LOADER", Message.TYPE_ERROR, Nat.x("Sťahovanie adresára %1", filesDir),
                    TngUtilities.exceptionText(t), false);
            throw t;
        }
    }

}
