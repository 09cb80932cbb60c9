/*
 * Every 30 minutes, sends local documents with state 'E' to the central server one at a time,
 * oldest first by date and number. Then, for Czech EET, it copies fiscal codes to the master
 * database. A run starts only when the central version equals the application version and the
 * local database is connected. Each document is set to 'X' and committed right after its own
 * export, so rows already exported are not selected again by a later run.
 */
package taldelor;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import kasa.KasaShare;

import library.Nat;
import library.TngConnection;
import library.TngLogFile;
import library.api.Api;
import library.api.ApiPckasa;

import plugin.Czech;

import swing.TngProgressable;

public final class TaldelorExportDoc implements Taldelor
{

    private static final TaldelorStatus status = new TaldelorStatus(Nat.x("Export dokladov do centrály"), 30, true);

    protected TaldelorExportDoc()
    {
    }

    public static void wakeup()
    {
        status.wakeup();
    }

    @Override
    public void work(Api api, TngConnection connection) throws InterruptedException
    {
        // The version check comes before start, so a mismatch only records a skip reason and the
        // next call checks again.
        if (!status.checkVersionsBeforeStart(api)) return;
        if (!status.start(api)) return;
        try
        {
            // Checked after start, so a disconnected local database ends the run with an error
            // instead of a skip.
            if (!connection.isConnected())
                throw new Exception(Nat.x("Nepripojená lokálna databáza"));
            int c = export(api, connection);
            // Reached only when the document export finished without an exception.
            exportFik(connection);
            status.endSuccess((c == 0)? Nat.x("Žiaden doklad pre export"): Nat.x("Vyexportované doklady, počet: %1", c));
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
    }

    @Override
    public TaldelorStatus getStatus()
    {
        return status;
    }

    /**
     * Czech sales registration: FIKs of documents registered after their export go to the central
     * database, the one of the master connection, over a connection of their own.
     */
    private void exportFik(TngConnection connection) throws Exception
    {
        TngConnection master = KasaShare.getMasterUnsafe();
        // Without EET or without a master connection there is nothing to send.
        if (!Czech.isEet() || master == null) return;
        // Builds a separate connection from the master's settings with manual commit; finally
        // closes it whatever the FIK export does.
        TngConnection server = new TngConnection();
        server.setHost(master.getHost());
        server.setService(master.getService());
        server.setSchema(master.getSchema());
        server.setUser(master.getUser());
        server.setPassword(master.getPassword());
        server.setAutoCommit(false);
        server.connect();
        try
        {
            // The progress callback only forwards texts to the status info; it never reports
            // cancellation and ignores progress values.
            Czech.eetExportFikCentrala(connection, server, new TngProgressable()
            {
                public void start(String operation) { status.setInfo(operation); }
                public void end() {}
                public void setStatus(String text) { status.setInfo(text); }
                public void setMax(int max) {}
                public boolean setProgress(int value) { return false; }
                public void cancel() {}
                public boolean isCanceled() { return false; }
            });
        }
        finally
        {
            server.closeSilent();
        }
    }

    private int export(Api api, TngConnection connection) throws Exception
    {
        PreparedStatement stUpdate = null;
        Statement stSelect = null;
        int count = 0;
        int current = 0;
        TngLogFile log = null;
        try
        {
            stUpdate = connection.prepareStatement("UPDATE pckasadokh SET flgstav='X' WHERE xx=?");
            // count(*) over() repeats the total row count on each row, so the first row gives the
            // total for the "x of y" text without a second query.
            stSelect = connection.execStatement("SELECT count(*) over(), xx FROM pckasadokh WHERE flgstav='E' ORDER BY datum,cdok");
            ResultSet rs = stSelect.getResultSet();
            while (rs.next())
            {
                // Checks between documents so a stop request ends the loop with
                // InterruptedException, which endWithError rethrows.
                if (Thread.currentThread().isInterrupted()) throw new InterruptedException();

                // The log file is opened only when the first row arrives, so an empty result
                // writes no log.
                if (current == 0)
                {
                    count = rs.getInt(1);
                    log = new TngLogFile();
                    log.setPureAppend(true);
                    log.open(new File("log"), "export");
                }

                String xx = rs.getString(2);
                status.setInfo(Nat.x("Export dokladu %1 z %2", ++current, count));
                log.write(Nat.x("Doklad %1", xx));

                ApiPckasa.exportDoklad(api, connection, xx);

                // Marking and committing each document before the next means that if the third of
                // five fails, the first two stay 'X' and are not sent again.
                stUpdate.setString(1, xx);
                connection.executeUpdate(stUpdate);
                connection.commit();

                log.write(Nat.x("ok"));
            }
            // current is the number of documents exported, 0 when no row was selected.
            return current;
        }
        catch (Throwable e)
        {
            if (log != null) log.writeError(e);
            throw e;
        }
        finally
        {
            connection.close(stUpdate);
            connection.close(stSelect);
            if (log != null) log.close();
        }
    }

}
