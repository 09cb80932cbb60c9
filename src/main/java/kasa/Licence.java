/*
 * Decodes a licence key tied to this machine's lock id into a major-version limit, an expiry date
 * and a module flag, and turns them into user-facing text. setKey resets everything to the demo
 * state and then decodes. check returns the first failing rule or null. checkWithExpireCome adds a
 * near-expiry notice, and getInfo summarises the limits.
 */
package kasa;

import java.util.Date;

import library.Nat;
import library.TngLicence;
import library.TngUtilities;
import library.dm.Version;

public class Licence extends TngLicence {

    private static final long APP_CODE_EKO = 7569843;
    private String key = null;
    private boolean error;
    private boolean moduleKasa;
    private int toVersion; // 0-neobmedzene, inak do verzie vrátane
    private Date toDate; // null - neobmedzene
    
    public Licence() {
        asDemo();
    }

    /**
     * The lock string shown to the user is derived from the machine lock id and APP_CODE_EKO by
     * the inherited cipher.
     */
    public static String getLock() {
        return cryptKeyTo32RX(getLockId(), APP_CODE_EKO);
    }
    
    public boolean isError() {
        return error;
    }
    
    public String getKey() {
        return key;
    }

    /**
     * asDemo runs first, so a bad key keeps nothing from the previous one. On a decryption failure
     * key stays set but error is true; an empty or null key becomes null. Byte 0 is the version
     * limit, byte 1 the months and byte 3 the flags, where bit 0x10 enables the Kasa module.
     */
    public void setKey(final String key) {
        this.key = key;
        asDemo();
        if (key == null || key.length() == 0) {
            this.key = null;
            return;
        }
        long decrypted;
        try {
            decrypted = decrypt32RXToKey(key, getLockId());
        } catch (Throwable e) {
            error = true;
            TngUtilities.exceptionLog(e);
            return;
        }
        toVersion = getByte(decrypted, 0);
        int iDatum = getByte(decrypted, 1);
        // Example: iDatum 12 gives 2001-01-01 plus 12 months, which is 2002-01-01, minus one day,
        // which is 2001-12-31, the last valid day; 0 means no date limit.
        if (iDatum > 0) {
            toDate = TngUtilities.dateCreate(2001, 1, 1);
            toDate = TngUtilities.dateAddMonths(toDate, iDatum);
            toDate = TngUtilities.dateAddDays(toDate, -1);
        }
        int flags = getByte(decrypted, 3);
        moduleKasa = (flags & 0b0001_0000) != 0;
    }

    public int getVersionTo() {
        return toVersion;
    }

    /**
     * The limit is inclusive: with toVersion 5, major 5 passes and major 6 overflows; 0 never
     * overflows.
     */
    public boolean versionOverflow(final Version version) {
        int versionMajor = version.getMajorVersion();
        return toVersion != 0 && toVersion < versionMajor;
    }
        
    /**
     * error is tested first, so a failed key reports as faulty even though key is non-null.
     */
    public String check() {
        if (error)
            return Nat.x("Licenčný kľúč je chybný");
        if (key == null) {
            return Nat.x("Nezadaný licenčný kľúč");
        }
        if (!moduleKasa) {
            return Nat.x("V licenčnom kľúči nie je aktivovaný modul Kasa");
        }
        if (versionOverflow(AppInfo.VERSION)) {
            return Nat.x("Licenčný kľúč platil po verziu %1", Integer.toString(toVersion));
        }
        if (toDate != null && validDays() <= 0) {
            return Nat.x("Licenčný kľúč platil do %1", TngUtilities.dateToStr(toDate));
        }
        return null;
    }

    /**
     * Unlike check, a missing key gives null here; beyond the check errors, text is returned only
     * when 30 or fewer days remain.
     */
    public String checkWithExpireCome() {
        if (key == null) {
            return null;
        }
        // kontrola licencneho kluca
        String h=check();
        if (h != null) {
            return h;
        }
        if (toDate == null) {
            return null;
        }
        int days=validDays();
        if (days > 30) {
            return null;
        }
        h=Nat.x("Licenčný kľúč platí do %1", TngUtilities.dateToStr(toDate));
        h += ", "+Nat.x("zostáva %1 dní", days);
        return h;
    }
        
    public String getInfo() {
        String h=check();
        if (h != null)
            return h;
        // vrati informaciu o licencii do ktorej verzie plati
        String iVersion, iPlatnost;
        if (toVersion == 0)
            iVersion = Nat.x("neobmedzene");
        else
            iVersion = Integer.toString(toVersion);
        if (toDate == null) {
            iPlatnost = Nat.x("neobmedzene");
        } else {
            iPlatnost=TngUtilities.dateToStr(toDate);
            // The remaining days are shown only when fewer than 100 are left.
            int days=validDays();
            if (days < 100)
                iPlatnost += ", "+Nat.x("zostáva %1 dní", days);
        }
        h = Nat.x("Verzia do: %1", iVersion);
        h += "\n";
        h += Nat.x("Platnosť do: %1", iPlatnost);
        return h;
    }
    
    /**
     * The expiry day counts as 1, so check treats 0 or less as expired.
     */
    private int validDays() {
        return 1+TngUtilities.dateDifferenceDays(toDate, new Date());    // koniec=1
    }

    private void asDemo() {
        error=false;
        toVersion=0;
        toDate=null;
        moduleKasa=false;
    }
    
}
