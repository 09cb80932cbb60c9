/*
 * Reads and writes the pckasalog log table through KasaShare.connectionLocal. saveAndCommit
 * inserts and commits one entry, turns on the Kasa unread indicator for entries not yet shown, and
 * wakes the exporter. hasUnreaded and setShowedAndCommit count and clear rows whose precitane is
 * null. addMessages loads one day's entries.
 */
package kasa;

import taldelor.TaldelorExportLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

import library.TngConnection;
import library.TngUtilities;

import swing.TngSwing;

public final class MessageUtilities {
    
    private MessageUtilities() {}

    public static synchronized boolean hasUnreaded() {
        if (!KasaShare.connectionLocal.isConnected())
            return false;
        try {
            // Unread means precitane is null, which saveAndCommit writes whenever showed is false.
            int count = KasaShare.connectionLocal.queryInt("SELECT COUNT(*) FROM pckasalog WHERE precitane IS NULL");
            return count > 0;
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
        }
        // pri chybe sa hlasi, ze su neprecitane spravy
        return true;
    }

    /**
     * Marks every unread row in one update; the indicator is cleared only after the commit
     * succeeds.
     */
    public static synchronized void setShowedAndCommit() {
        try {
            TngConnection connection = KasaShare.connectionLocal;
            connection.exec("UPDATE pckasalog SET precitane='A' WHERE precitane IS NULL");
            connection.commit();
            Kasa.setMessagesStatus(false);
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
        }
    }
    
    /**
     * Does nothing without a connection. The indicator is set before the insert, so it stays on
     * even if the insert fails; failures are only logged, never shown.
     */
    public static synchronized void saveAndCommit(final String code, final int type, final String title, final String details, boolean showed) {
        TngConnection connection = KasaShare.connectionLocal;
        if (!connection.isConnected())
            return;
        
        PreparedStatement st = null;
        try {
            if (!showed)
                Kasa.setMessagesStatus(true);
            // The time comes from the database SYSDATE, not the client clock.
            st = connection.prepareStatement("INSERT INTO pckasalog(cas,kasa,xx,kod,typ,operacia,detail,precitane) VALUES(SYSDATE,?,?,?,?,?,?,?)");
            st.setString(1, KasaShare.config.kasaKod);
            st.setString(2, TngConnection.getNewXx());
            // The code is limited to 10 characters, so "FILE_LOADER" is stored as "FILE_LOADE";
            // title and details are truncated to 250.
            st.setString(3, TngUtilities.strLeft(code, 10));
            st.setInt(4, type);
            st.setString(5, TngUtilities.strTruncate(title, 250));
            st.setString(6, TngUtilities.strTruncate(details, 250));
            st.setString(7, showed ? "A" : null);
            connection.executeUpdate(st);
            connection.commit();
            // The exporter is woken after the commit, so the new row is visible to it.
            TaldelorExportLog.wakeup();
        } catch (Throwable e) {
            TngUtilities.exceptionLog(e);
        } finally {
            connection.close(st);
        }
    }
    
    /**
     * Not synchronized and with no isConnected check; it appends the rows of the calendar day of
     * date to the caller's list, newest first.
     */
    public static void addMessages(final java.util.Date date, final List<Message> messages) {
        TngConnection connection = KasaShare.connectionLocal;
        PreparedStatement st = null;
        try {
            String sql="SELECT kod,typ,cas,precitane,operacia,detail FROM pckasalog WHERE TRUNC(cas)=? ORDER BY cas desc,operacia asc";
            st = connection.prepareStatement(sql);
            st.setDate(1, TngConnection.getSqlDateOnly(date));
            ResultSet rs = connection.executeQuery(st);
            while (rs.next()) {
                String code=rs.getString(1);
                int type=rs.getInt(2);
                java.util.Date time=rs.getTimestamp(3);
                // Any value other than "A", including null, counts as unread.
                boolean showed="A".equals(rs.getString(4));
                String title=rs.getString(5);
                String details=rs.getString(6);
                Message m=new Message(code, type, title, details, time, showed);
                messages.add(m);
            }
        } catch (Throwable e) {
            TngSwing.exceptionShow(e);
        } finally {
            connection.close(st);
        }
    }
    
}
