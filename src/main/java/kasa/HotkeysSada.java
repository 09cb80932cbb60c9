/*
 * Describes a hotkey set as a code and a name for a combo box, and fills that combo from the set
 * root rows. setSada lists a local entry with null code first, then each root row with a non-null
 * set code, and selects the requested code. An unlisted code is appended as an unknown-set entry.
 * Equality and hash use only the code, so a search entry matches a listed one with the same code.
 */
package kasa;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import library.Nat;
import library.TngConnection;
import library.TngUtilities;

import swing.TngSwing;
import swing.component.TngComboBox;

public class HotkeysSada {
   public String kod;
   public String nazov;

   public HotkeysSada(String kod, String nazov) {
      this.kod = kod;
      this.nazov = nazov;
   }

   public static String getSelectedSada(TngComboBox jHotkeys) {
      HotkeysSada p = (HotkeysSada) jHotkeys.getSelectedItem();
      if (p==null) return null;
      return p.kod;
   }

   public static void setSada(TngComboBox jHotkeys, String setSada, TngConnection connection) {
      // An empty string counts as null, which selects the local entry.
      setSada = TngUtilities.emptyToNull(setSada);
      Vector<HotkeysSada> sady = new Vector<>();
      sady.add( new HotkeysSada(null, Nat.x("Lokálne")) );
      Statement st = null;
      try {
         st = connection.execStatement(st, "SELECT sada,nazov FROM pckasahoth WHERE sada IS NOT NULL AND klavesy='~ROOT~' ORDER BY sada");
         ResultSet rs = st.getResultSet();
         while (rs.next())  sady.add(new HotkeysSada(rs.getString(1), rs.getString(2)) );
      } catch (Throwable e) {
         // A failed query is shown, and the combo still gets at least the local entry.
         TngSwing.exceptionShow(e);
      } finally {
         connection.close(st);
      }
      jHotkeys.setModel(new DefaultComboBoxModel(sady));
      if (setSada == null) {
         jHotkeys.setSelectedIndex(0);
         return;
      }
      HotkeysSada p = new HotkeysSada(setSada, Nat.x("Neznáma sada"));
      // The placeholder serves as the search key, since equals compares only kod; when the call
      // reports a match, the listed entry stays selected.
      if (jHotkeys.setSelectedItem(p,-1)) return;
      // DefaultComboBoxModel keeps the given Vector as its storage, so adding here also adds the
      // item to the combo's list.
      sady.add(p);
      jHotkeys.setSelectedItem(p);
   }


   @Override
   public String toString() {
      return TngUtilities.strExt(kod," - ",nazov);
   }

   @Override
   public int hashCode() {
      return kod==null ? 0 : kod.hashCode();
   }

   @Override
   public boolean equals(Object o) {
      if (o instanceof HotkeysSada) {
         HotkeysSada obj = (HotkeysSada) o;
         if (kod==null) return obj.kod==null;
         return kod.equals(obj.kod);
      }
      return false;
   }

}
