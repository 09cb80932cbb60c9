/*
 * Immutable record of one row of the pckasalog table, with the event code constants, the severity
 * values stored in its typ column, and a flag telling whether the entry was already read.
 */
package kasa;

import java.util.Date;

import library.Nat;
import library.TngUtilities;

public final class Message {
    
    public static final String CODE_FISKAL="FISKAL";
    public static final String CODE_DZ="UZAVIERKA";
    public static final String CODE_START="START";
    public static final String CODE_END="KONIEC";
    public static final String CODE_SYNC="SYNC";
    public static final String CODE_LICENCE="LICENCIA";
    public static final String CODE_CONV="KONVERZIA";
    public static final String CODE_REINSTALL="REINSTALL";
    public static final String CODE_UCET="UCET";
    public static final String CODE_UNIKASA="UNIKASA";
    public static final String CODE_MOBILE="MOBILE";
    public static final String CODE_TIME="DATUM_CAS";
    public static final String CODE_EET="EET";
    public static final String CODE_CHECK="KONTROLA";
    public static final String CODE_FILE_LOADER="FILE_LOADER";
    /**
     * Stored as-is in the typ column by MessageUtilities.saveAndCommit.
     */
    public static final int TYPE_INFO=0;
    public static final int TYPE_WARNING=1;
    public static final int TYPE_ERROR=2;
    
    
    public final String code;
    public final int type;
    public final java.util.Date time;
    public final String title;
    public final String details;
    /**
     * True when the row's precitane column holds "A"; saveAndCommit writes "A" only for entries
     * created as showed.
     */
    public final boolean showed;

    public Message(final String code, final int type, final String title, final String details, final java.util.Date time, boolean showed) {
        this.code = code;
        this.type = type;
        this.title = title;
        this.details = details;
        this.time = time;
        this.showed = showed;
    }
    
    /**
     * Builds timestamp, newline and title; details follow after a blank line only when non-null.
     */
    public String getFullInfo() {
        StringBuilder s=new StringBuilder();
        s.append(Nat.x(TngUtilities.dateTimeToStr(time)));
        s.append('\n');
        s.append(title);
        if (details != null) {
            s.append("\n\n");
            s.append(details);
        }
        return s.toString();
    }

    /**
     * Returns only the title, so list views show one line per entry.
     */
    @Override
    public String toString() {
        return title;
    }
    
}
