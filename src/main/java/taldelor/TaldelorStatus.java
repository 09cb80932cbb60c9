/*
 * Decides for one periodic task whether a run may start, and keeps what its last run produced.
 * start skips when paused, when there is no Api, or when the task needs the server online and it
 * is offline; otherwise it begins a run only when the stopwatch allows it. Each started run must
 * end with endSuccess or endWithError, which clear the running flag and record the end time. Until
 * the first successful run the error is non-null. loadStatus copies a snapshot into a Status
 * object for display.
 */
package taldelor;

import java.nio.channels.ClosedByInterruptException;

import kasa.AppInfo;

import library.Nat;
import library.Stopwatch;
import library.TngUtilities;
import library.api.Api;
import library.dm.Version;

/**
 * Schedule and state of one Taldelor task: its period, pausing, online requirement, and the result
 * and timing of the last run. Methods that change the state are synchronized.
 */
public class TaldelorStatus
{

    /**
     * When true, start and end of runs are printed to standard output with a timestamp.
     */
    private static final boolean LOGGING = false;

    private final String name;
    private final int periodMinutes;
    private final boolean needOnline;
    private final Stopwatch stopwatch;

    private volatile boolean paused;
    private volatile String info;
    protected volatile Throwable error;
    private volatile String skipReason;
    private volatile boolean running;
    private volatile long startTimeMs;
    private volatile long startTimeNs;
    private volatile long endTimeNs;

    public TaldelorStatus(String name, int periodMinutes, boolean needOnline)
    {
        this.name = name;
        this.periodMinutes = periodMinutes;
        stopwatch = new Stopwatch();
        running = false;
        this.needOnline = needOnline;
        restart();
    }

    public String getName()
    {
        return name;
    }

    /**
     * Called by the constructor and by each task's restart: it clears the stopwatch and start time
     * and makes the status read as an error "not yet run" until a run succeeds.
     */
    protected void restart()
    {
        stopwatch.unstart();
        startTimeMs = 0;
        info = Nat.x("Úloha ešte nebola spustená");
        error = new Exception(Nat.x("Úloha ešte nebola spustená"));
        if (LOGGING) log("=================================");
        if (LOGGING) log("== " + info);
        if (LOGGING) log("=================================");
    }

    public void wakeup()
    {
        stopwatch.unstart();
    }

    public synchronized void pause()
    {
        paused = true;
    }

    public synchronized void unpause()
    {
        paused = false;
    }

    public synchronized boolean isPaused()
    {
        return paused;
    }

    public synchronized boolean isError()
    {
        return error != null;
    }

    public synchronized Throwable getError()
    {
        return error;
    }

    public synchronized void setInfo(String info)
    {
        this.info = info;
    }

    /**
     * Order matters: interruption first, then the skip reason, recorded even when null so a stale
     * reason is cleared, then the period; only if all pass is the run marked running and timed.
     */
    protected synchronized boolean start(Api api) throws InterruptedException
    {
        if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
        skipReason = skipIfNeed(api);
        if (skipReason != null) return false;
        if (!stopwatch.overMinutesAndStart(periodMinutes)) return false;

        running = true;

        info = Nat.x("Operácia sa práve vykonáva");
        startTimeMs = System.currentTimeMillis();
        startTimeNs = System.nanoTime();
        if (LOGGING) log("=================================");
        if (LOGGING) log("== " + info);
        if (LOGGING) log("=================================");
        return true;
    }

    protected synchronized void endSuccess(String info)
    {
        this.info = info;
        error = null;
        endTimeNs = System.nanoTime();
        running = false;
        if (LOGGING) log("== " + info + " - ok");
        if (LOGGING) log("=================================");
    }

    private volatile String lastErrorLogged = null;
    private volatile int lastErrorRepeat = 0;
    protected synchronized void endWithError(Api api, Throwable e) throws InterruptedException
    {
        // The error stays stored until endSuccess clears it, so isError reports the last run's
        // outcome.
        this.error = e;
        info = Nat.x("Úloha skončila s chybou");
        if (LOGGING) log("== " + info + " - " + TngUtilities.exceptionText(e));
        if (LOGGING) log("=================================");
        String text = TngUtilities.exceptionDetails(e);
        // Repeats of the same error text log a short line with a counter instead of the full
        // exception; the third identical error in a row logs "name -||- 2". At most 101 such lines
        // are written until the text changes.
        if (text.equals(lastErrorLogged))
        {
            if (lastErrorRepeat <= 100) //po viac ako 100 opakovaniach rovnakej chyby sa uz nezapisuje
            {
                TngUtilities.errorLog(name + " -||- " + (++lastErrorRepeat));
            }
        }
        else
        {
            lastErrorRepeat = 0;
            lastErrorLogged = text;
            TngUtilities.exceptionLog(e);
        }
        // When a task that needs the server fails because the Api went offline, the stopwatch is
        // cleared.
        if (needOnline && api.isOffline())
        {
            stopwatch.unstart();
        }
        endTimeNs = System.nanoTime();
        running = false;
        
        if (e instanceof InterruptedException)
        {
            throw (InterruptedException) e;
        }
        else if (e instanceof ClosedByInterruptException)
        {
            throw new InterruptedException(TngUtilities.exceptionText(e));
        }
    }

    private String skipIfNeed(Api api)
    {
        // Pausing is checked before the Api; null means the run may go ahead.
        if (paused)
        {
            return Nat.x("Operácia je pozastavená");
        }
        else if (api == null)
        {
            return Nat.x("Centrála je vypnutá");
        }
        else if (needOnline && api.isOffline())
        {
            return Nat.x("Centrála nie je pripojená");
        }
        return null;
    }

    private void log(String text)
    {
        System.out.println(TngUtilities.dateTimeMillisToStr(System.currentTimeMillis()) + " " + name + ": " + text);
    }

    public synchronized void loadStatus(Status status)
    {
        status.info = info;
        status.error = getError();
        status.periodMs = periodMinutes * 60 * 1000;
        status.skipReason = skipReason;
        status.running = running;
        status.startTimeMs = startTimeMs;
        // For a 30-minute period with 10 minutes on the stopwatch, downcount is 1200000 ms; once
        // the period has passed it stays 0.
        long remainsMs = periodMinutes * 60 * 1000 - stopwatch.getMillis();
        status.downcountMs = (remainsMs <= 0) ? 0 : remainsMs;
        // While running, the duration grows live; with startTimeMs 0, set by restart, no run has
        // happened and the duration is 0.
        if (running)
        {
            status.durationNs = System.nanoTime() - startTimeNs;
        }
        else
        {
            if (startTimeMs == 0)
            {
                status.durationNs = 0;
            }
            else
            {
                status.durationNs = endTimeNs - startTimeNs;
            }
        }
    }

    /**
     * Only skipReason is changed here, never the stopwatch, so a failed check does not consume the
     * period.
     */
    public synchronized boolean checkVersionsBeforeStart(Api api)
    {
        if (api == null)
        {
            skipReason = Nat.x("Centrála je vypnutá");
            return false;
        }
        Version versionCentrala = TaldelorApi.getVersionCentrala();
        if (versionCentrala == null)
        {
            skipReason = Nat.x("Nezistená verzia centrály");
            return false;
        }
        if (versionCentrala.compareTo(AppInfo.VERSION) != 0)
        {
            skipReason = Nat.x("Centrála má verziu %1", versionCentrala);
            return false;
        }
        return true;
    }

    /**
     * Plain snapshot filled by loadStatus for display.
     */
    public static class Status
    {

        public volatile String info;
        public volatile Throwable error;
        public volatile long periodMs;
        public volatile String skipReason;
        public volatile boolean running;
        public volatile long startTimeMs;
        public volatile long durationNs;
        public volatile long downcountMs;

    }

}
