/*
 * Represents a canteen by code and name as a combo-box item, and fills such a combo from fo_miesto
 * after a leading "none" entry with a null code. Equality and hash depend only on the code, so
 * setJedalen can select an entry by building a placeholder with the wanted code. A code not among
 * the loaded rows is appended under an unknown-name label, so the saved value still shows.
 */
package plugin;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import library.Nat;
import library.TngConnection;
import library.TngUtilities;

import swing.TngSwing;
import swing.component.TngComboBox;

public class FoodJedalen
{
    public String kod;
    public String nazov;

    public FoodJedalen(String kod, String nazov) {
        this.kod = kod;
        this.nazov = nazov;
    }

    public static String getSelectedKod(TngComboBox jJedalen) {
        // Gives null both when nothing is selected and when the "none" entry is selected.
        FoodJedalen p=(FoodJedalen)jJedalen.getSelectedItem();
        if (p == null)
            return null;
        return p.kod; // Bud kod alebo null
    }

    public static void setJedalen(TngComboBox jJedalen, String setJedalen, TngConnection connection) {
        setJedalen = TngUtilities.emptyToNull(setJedalen);

        Vector<FoodJedalen> jedalne=new Vector<>();
        jedalne.add(new FoodJedalen(null,Nat.x("žiadna")));
        Statement st = null;
        // A database error is shown, but the combo still gets the "none" entry and any rows read
        // before the error.
        try {
            st = connection.execStatement(st, "SELECT xx,nazov FROM fo_miesto WHERE xx IS NOT NULL ORDER BY xx");
            final ResultSet rs=st.getResultSet();
            while (rs.next()) {
                jedalne.add(new FoodJedalen(rs.getString(1),rs.getString(2)));
            }
        }
        catch (Throwable e) {
            TngSwing.exceptionShow(e);
        }
        finally {
            connection.close(st);
        }

        jJedalen.setModel(new DefaultComboBoxModel<>(jedalne));

        if (setJedalen == null) {
            jJedalen.setSelectedIndex(0);
            return;
        }

        FoodJedalen p=new FoodJedalen(setJedalen,Nat.x("Neznáma jedáleň"));
        // Success here means a loaded row matched, since equals compares only the code.
        if (jJedalen.setSelectedItem(p,-1))
            return;
        // A DefaultComboBoxModel built from a Vector keeps that Vector as its item list, so this
        // adds the placeholder as an item that the next line can select.
        jedalne.add(p);
        jJedalen.setSelectedItem(p);
    }

    // -----------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        return TngUtilities.strExt(kod," - ",nazov);
    }

    @Override
    public int hashCode()
    {
        // Matches equals: a null code hashes to 0, and equal codes give equal hashes.
        return (kod == null) ? 0 : kod.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FoodJedalen) {
            FoodJedalen obj = (FoodJedalen) o;
            if (kod == null) {
                return obj.kod == null;
            }
            return kod.equals(obj.kod);
        }
        return false;
    }
}
