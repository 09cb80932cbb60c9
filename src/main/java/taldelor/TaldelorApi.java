/*
 * Checks the connection to the central server every 3 minutes and publishes the result through
 * static state that every instance shares: the server's schema version, whether the local clock
 * differs from the server time, and the online or offline flag on the Api.
 * TaldelorStatus.checkVersionsBeforeStart reads the stored version, so the export tasks run only
 * after a successful check here has set a version equal to the application's.
 */
package taldelor;

import java.util.concurrent.atomic.AtomicReference;

import kasa.AppInfo;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.UpdateUtilities;

import library.Nat;
import library.TngConnection;
import library.api.Api;
import library.api.DataInfo;
import library.dm.Version;

public final class TaldelorApi implements Taldelor
{

    /**
     * needOnline is false, so this check runs even while the Api is marked offline; it is the task
     * that sets it online again.
     */
    private static final TaldelorStatusApi status = new TaldelorStatusApi(Nat.x("Overenie pripojenia na centrálu"), 3, false);
    private static final AtomicReference<Version> versionCentrala = new AtomicReference<>();
    private static final AtomicReference<Boolean> timeDifferent = new AtomicReference<>(false);

    protected TaldelorApi()
    {
    }

    public static Version getVersionCentrala()
    {
        return versionCentrala.get();
    }

    public static boolean isTimeDifferent()
    {
        return timeDifferent.get();
    }

    @Override
    public void work(Api api, TngConnection connection) throws InterruptedException
    {
        if (!status.start(api)) return;
        try
        {
            DataInfo dataInfo = api.checkConnection(AppInfo.API_VERSION);
            versionCentrala.set(dataInfo.schemaVersion);
            // Compares the server time returned by the check with the local clock.
            timeDifferent.set(KasaUtilities.isDifferentTime(dataInfo.oracleTime.getTime()));
            api.setOnline();
            status.endSuccess(Nat.x("Overenie prebehlo úspešne"));
        }
        catch (Throwable e)
        {
            // Any failure marks the Api offline, so tasks that need it online skip until a later
            // check succeeds; endWithError rethrows interruptions.
            api.setOffline();
            status.endWithError(api, e);
        }
    }

    @Override
    public void restart()
    {
        status.restart();
        Api api = KasaShare.getApi();
        if (api != null) api.setOffline();
        // A null version makes every checkVersionsBeforeStart fail until the next successful
        // check.
        versionCentrala.set(null);
        timeDifferent.set(false);
        UpdateUtilities.stopwatchVerifiedCentral.unstart();
        KasaUtilities.stopwatchActualizeTime.unstart();
    }

    @Override
    public TaldelorStatus getStatus()
    {
        return status;
    }

    private static class TaldelorStatusApi extends TaldelorStatus
    {

        private final Exception EXCEPTION_OFFLINE_FAKE = new Exception(Nat.x("Centrála nepripojená"));

        public TaldelorStatusApi(String name, int periodMinutes, boolean needOnline)
        {
            super(name, periodMinutes, needOnline);
        }

        @Override
        public synchronized boolean isError()
        {
            return getError() != null;
        }

        @Override
        public synchronized Throwable getError()
        {
            // A stored error is reported first; otherwise an offline Api shows as an error even
            // after a successful run.
            Throwable e = super.getError();
            if (e != null)
            {
                return e;
            }
            Api api = KasaShare.getApi();
            if (api == null)
            {
                return null;
            }
            else if (api.isOffline())
            {
                return EXCEPTION_OFFLINE_FAKE;
            }
            else
            {
                return null;
            }
        }

    }

}
