package taldelor;

import kasa.KasaShare;

import library.TngConnection;
import library.TngUtilities;
import library.api.Api;

/**
 * Prace na pozadi: jedno vlakno, ktore dookola spusta kazdu pracu {@link Taldelor} s aktualnym
 * pripojenim na centralu (KasaShare.getApi) a s vlastnym pripojenim na lokalnu databazu. Kedy sa
 * praca naozaj vykona, urcuje jej {@link TaldelorStatus} (perioda, pozastavenie, online).
 */
public final class Backworks
{

    private static final Backworks instance = new Backworks();

    /** Pauza medzi dvoma kolami prac */
    private static final long ROUND_PAUSE_MS = 1000;

    /**
     * The connection check runs first, so the other works see the Api online or offline in the same
     * round.
     */
    private final Taldelor[] works = new Taldelor[] {
        new TaldelorApi(),
        new TaldelorAppeal(),
        new TaldelorExportDoc(),
        new TaldelorExportLog(),
        new TaldelorExportTer(),
        new TaldelorDownload(),
    };

    private volatile TngConnection connection = new TngConnection();
    private volatile Thread thread;
    private volatile boolean restartRequested;
    private volatile Exception threadError;
    /** Drzi sa pocas behu jednej prace, aby sa jej pripojenie nezatvorilo pod nou */
    private final Object workLock = new Object();

    private Backworks()
    {
    }

    public static Backworks getInstance()
    {
        return instance;
    }

    /**
     * Nastavi vlastne pripojenie prac na lokalnu databazu. Predchadzajuce pripojenie sa zatvori.
     * @param connection pripojenie, moze byt aj nepripojene
     */
    public synchronized void setConnection(TngConnection connection)
    {
        TngConnection old = this.connection;
        this.connection = (connection == null) ? new TngConnection() : connection;
        if (old != null && old != this.connection && old.isConnected())
        {
            synchronized (workLock)
            {
                old.closeSilent();
            }
        }
    }

    /**
     * Spusti vlakno prac, ak este nebezi.
     */
    public synchronized void start()
    {
        if (thread != null && thread.isAlive()) return;
        threadError = null;
        thread = new Thread(this::run, "Backworks");
        // A daemon thread never keeps the program from ending.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Zastavi vlakno prac (prerusenim, caka na jeho koniec) a zatvori pripojenie prac.
     */
    public void stop()
    {
        Thread t;
        synchronized (this)
        {
            t = thread;
            thread = null;
        }
        if (t != null)
        {
            t.interrupt();
            try
            {
                t.join(10000);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        TngConnection c = connection;
        if (c != null && c.isConnected()) c.closeSilent();
    }

    /**
     * Poziada o restart vsetkych prac (napr. pri zmene pripojenia na centralu). Bezi vlakno, tak
     * restart vykona ono pred dalsim kolom; inak sa vykona hned.
     */
    public void invokeRestart()
    {
        Thread t = thread;
        if (t != null && t.isAlive())
        {
            restartRequested = true;
        }
        else
        {
            restartWorks();
        }
    }

    /**
     * An error of a work counts only once the work has run, so works that never started (no
     * central, other version) do not show an error. An error of the thread itself always counts.
     * @return true ak je niektora praca alebo vlakno v chybe
     */
    public boolean isError()
    {
        if (threadError != null) return true;
        TaldelorStatus.Status s = new TaldelorStatus.Status();
        for (Taldelor work : works)
        {
            work.getStatus().loadStatus(s);
            if (s.error != null && s.startTimeMs != 0) return true;
        }
        return false;
    }

    /**
     * @return statusy vsetkych prac v poradi, v akom sa vykonavaju
     */
    public TaldelorStatus[] getStatuses()
    {
        TaldelorStatus[] statuses = new TaldelorStatus[works.length];
        for (int i = 0; i < works.length; i++) statuses[i] = works[i].getStatus();
        return statuses;
    }

    /**
     * @return posledna chyba vlakna prac (nie jednotlivej prace) alebo null
     */
    public Exception getThreadError()
    {
        return threadError;
    }

    private void restartWorks()
    {
        restartRequested = false;
        for (Taldelor work : works) work.restart();
    }

    private void run()
    {
        try
        {
            while (!Thread.currentThread().isInterrupted())
            {
                if (restartRequested) restartWorks();
                for (Taldelor work : works)
                {
                    // The Api is read for each work, so a changed Api is used at once.
                    Api api = KasaShare.getApi();
                    try
                    {
                        synchronized (workLock)
                        {
                            work.work(api, connection);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        throw e;
                    }
                    catch (Throwable e)
                    {
                        // A work that fails outside its own error handling does not stop the
                        // others; the error is kept for PanelBackworks.
                        threadError = (e instanceof Exception) ? (Exception) e : new Exception(e);
                        TngUtilities.exceptionLog(e);
                    }
                    if (restartRequested) break;
                }
                Thread.sleep(ROUND_PAUSE_MS);
            }
        }
        catch (InterruptedException e)
        {
            // koniec vlakna
        }
    }

}
