/*
 * Holds one country entry for combo boxes: a code and a name, where a null code is the "none"
 * entry. fillStaty reads c_staty ordered by code into a new combo model that starts with that none
 * entry. setStat selects an entry by code and appends an "unknown country" entry when the code is
 * not in the list. equals and hashCode use only the code, so a freshly built Stat with a
 * placeholder name still matches the listed entry with the same code.
 */
package kasa;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import library.Nat;
import library.TngConnection;

import swing.TngSwing;
import swing.component.TngComboBox;

/**
 * Class pre c_staty
 */
public class Stat {

  public String kod;
  public String nazov;

  public Stat(String kod, String nazov) {
    this.kod = kod;
    this.nazov = nazov;
  }

  public boolean isNone() {
    return this.kod == null;
  }

  //--STATIC---------------------------------------------------------------------
  public static Stat getSelectedStat(final TngComboBox jStat) {
    return (Stat) jStat.getSelectedItem();
  }

  /**
   * Plnenie combo státov
   * @param jStat 
   */
  public static void fillStaty(final TngComboBox jStat, TngConnection connection) {
    Vector<Stat> staty = new Vector<>();
    // Index 0 is always this null-code entry, and setStat selects it for an empty code.
    staty.add(new Stat(null, Nat.x("žiaden")));
    Statement st = null;
    try {
      st = connection.execStatement(st, "SELECT xx,nazov FROM c_staty WHERE xx IS NOT NULL ORDER BY xx");
      ResultSet rs = st.getResultSet();
      while (rs.next()) {
        staty.add(new Stat(rs.getString(1), rs.getString(2)));
      }
    } catch (Throwable e) {
      // On a query error the error is shown and the model is still set with the rows read so far.
      TngSwing.exceptionShow(e);
    } finally {
      connection.close(st);
    }
    jStat.setModel(new DefaultComboBoxModel<>(staty));
  }

  /**
   * Nastavenie statu do combo
   */
  public static void setStat(TngComboBox jStat, String stat) {
    if (stat == null || stat.length() == 0) {
      jStat.setSelectedIndex(0);
    } else {
      Stat s = new Stat(stat, Nat.x("Neznámy štát"));
      // The match works by code alone, through equals.
      if (jStat.setSelectedItem(s, -1)) {
        return;
      }
      ((DefaultComboBoxModel) jStat.getModel()).addElement(s);
      jStat.setSelectedItem(s);
    }
  }

  //--OVERRIDE-------------------------------------------------------------------
  @Override
  public String toString() {
    // The none entry shows only its name.
    if (this.kod == null) {
      return this.nazov;
    }
    return this.kod + " - " + this.nazov;
  }

  //--OVERRIDE EQUALS------------------------------------------------------------
  @Override
  public int hashCode() {
    // Null code hashes to 0, matching equals, where two null codes are equal.
    return (kod == null) ? 0 : this.kod.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Stat) {
      Stat obj = (Stat) o;
      if (this.kod == null) {
        return obj.kod == null;
      }
      return this.kod.equals(obj.kod);
    } else {
      return false;
    }
  }

}
