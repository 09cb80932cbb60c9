/*
 * Polls the central server every 3 minutes for the current message for this register and keeps it
 * in a shared static reference. While the held message is unconfirmed, no query is made. Once it
 * is confirmed, it is dropped, and the query either replaces it or leaves null.
 */
package taldelor;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import kasa.Appeal;
import kasa.KasaShare;

import library.Nat;
import library.Stopwatch;
import library.TngConnection;
import library.api.Api;
import library.api.ApiSql;
import library.api.Values;

public final class TaldelorAppeal implements Taldelor
{

    private static final TaldelorStatus status = new TaldelorStatus(Nat.x("Príjem správ z centrály"), 3, true);
    private static final AtomicReference<Appeal> appeal = new AtomicReference<>();

    /**
     * Hodnota pre pocitanie casu od prijatia spravy a jej zobrazenia
     */
    public static final Stopwatch stopwatchMsg = new Stopwatch();

    protected TaldelorAppeal()
    {
    }

    public static Appeal getAppeal()
    {
        return appeal.get();
    }

    @Override
    public void work(Api api, TngConnection connection) throws InterruptedException
    {
        if (!status.start(api)) return;
        try
        {
            Appeal current = appeal.get();
            // The run still ends successfully, so the period restarts without a query while the
            // user has not confirmed.
            if (current != null && !current.isConfirmed())
            {
                status.endSuccess(Nat.x("Čakanie na potvrdenie prijatej správy"));
                return;
            }

            appeal.set(null);

            HashMap<String, String> parameters = new HashMap<>();
            // These parameters name the server-side query, its folder and this register's code; a
            // null row means there is no current message.
            parameters.put("name", "appeal_actual");
            parameters.put("folder", "pckasa");
            parameters.put("kasa", KasaShare.config.kasaKod);

            Values row = ApiSql.selectOneRow(api, parameters);
            if (row != null)
            {
                appeal.set(new Appeal(row));
                // Resets the stopwatch so the time since receipt is counted from this message.
                stopwatchMsg.unstart();
            }

            status.endSuccess((row == null) ? Nat.x("Žiadna nová správa") : Nat.x("Prijatá nová správa"));
        }
        catch (Throwable t)
        {
            status.endWithError(api, t);
        }
    }

    @Override
    public void restart()
    {
        status.restart();
        appeal.set(null);
        stopwatchMsg.unstart();
    }

    @Override
    public TaldelorStatus getStatus()
    {
        return status;
    }

}
