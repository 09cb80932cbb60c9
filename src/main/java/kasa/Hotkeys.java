/*
 * Holds the hotkey tree of one set ("sada") in a hashtable keyed by key string, where each extra
 * character is one level deeper and a parent's key is the same string without its last character.
 * loadSada fills the table from header rows in pckasahoth left-joined to command rows in
 * pckasahotR. save deletes and rewrites those rows for the current set and commits once. Edits
 * work on whole branches: deleteTree pulls out every key with a given prefix, addTree puts entries
 * back under a new prefix, and swap combines the two. setHotkey needs the parent entry present and
 * of menu type, so parents must be added before their children.
 */
package kasa;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import library.Filter;
import library.Nat;
import library.TngConnection;
import library.TngUtilities;

import swing.TngSwing;

public class Hotkeys {
   /**
    * Key string of the row that stands for a set itself; loading and saving both exclude it, so
    * save never deletes or rewrites that row.
    */
   public static final String ROOT = "~ROOT~";

   /**
    * One entry per full key string; putting a hotkey whose keys are already present replaces the
    * older entry.
    */
   private Hashtable<String,Hotkey> allHotkeys = new Hashtable(128);
   /**
    * Code of the set last loaded, null meaning the local set; save uses it both in its row filter
    * and in the generated header ids.
    */
   private String sada = null;

   public Hotkey getHotkey(String keys) {
      // A null or empty string returns null before any lookup, because Hashtable.get throws
      // NullPointerException on a null key.
      return (keys==null || keys.length()==0) ? null : allHotkeys.get(keys);
   }

   /**
    * Example: a parent with keys "AB" and key 'C' give "ABC"; a null parent gives "C", a top-level
    * key.
    */
   public static String createKeys(Hotkey parent, char key) {
      String keys = "";
      if (parent!=null) keys = parent.getKeys();
      return keys + key;
   }

   public Hotkey getHotkeyChild(Hotkey parent, char key) {
      String keys = createKeys(parent, key);
      return allHotkeys.get(keys);
   }

   public Hotkey getHotkeyParent(Hotkey hotkey) {
      if (hotkey==null) return null;
      String keys = hotkey.getKeys();
      // For a one-character key the parent string is empty, and nothing is ever stored under an
      // empty key, so the result is null.
      String parentKeys = keys.substring(0, keys.length()-1);
      return allHotkeys.get(parentKeys);
   }

   /**
    * Apart from root entries, the parent must already be in the table and be a menu, or an
    * Exception with a localized message is thrown.
    */
   public void setHotkey(Hotkey h) throws Exception {
      if (h.getKeys().length()==0) throw new Exception(Nat.x("Nie je možné pridať rýchly kláves %1 bez kláves", h.name));
      if (!h.isRoot()) {
         Hotkey hParent = getHotkeyParent(h);
         if (hParent==null) throw new Exception(Nat.x("Nie je možné pridať rýchly kláves <%1>, pretože neexistuje nadradený rýchly kláves", h.getKeys()));
         if (!hParent.isMenu())  throw new Exception(Nat.x("Nie je možné pridať rýchly kláves <%1>, pretože nadradený rýchly kláves nie je typu MENU", h.getKeys()));
      }
      allHotkeys.put(h.getKeys(), h);
   }

   /**
    * Looks up every prefix of the keys and joins their names with "/"; a missing level prints "?",
    * so keys "AB" with only "A" present give "name/?".
    */
   public String solveFullName(Hotkey h) {
      if (h==null) return null;
      StringBuilder name = new StringBuilder();
      String keys = h.getKeys();
      for (int i=0; i<keys.length(); i++) {
         String a = keys.substring(0,i+1);
         h = getHotkey(a);
         a = h!=null ? h.name : "?";
         if (i>0) name.append("/");
         name.append( a );
      }
      return name.toString();
   }

   /**
    * Adds one entry per prefix, outermost first, and adds null for a missing level, so the list
    * length always equals the key length.
    */
   public void getPath(Hotkey h, List<Hotkey> path) {
      path.clear();
      if (h==null) return;
      String keys = h.getKeys();
      for (int i=0; i<keys.length(); i++) {
         String a = keys.substring(0,i+1);
         path.add( getHotkey(a) );
      }
   }

   public boolean hasSubHotkeys(Hotkey h) {
      if (h==null) return false;
      String keys = h.getKeys();
      // Only children keyed 'A' to 'Z' are checked; a child under any other character is not seen.
      for (char f='A'; f<='Z'; f++) {
         if (allHotkeys.get(keys+f)!=null) return true;
      }
      return false;
   }

   /**
    * Removes the hotkey and every entry whose keys start with its keys, i.e. the whole branch;
    * keys are gathered first and removed in a second pass.
    */
   public void deleteTree(Hotkey h, List<Hotkey> tree) {
      if (tree!=null) tree.clear();
      if (h==null) return;
      ArrayList<String> delete = new ArrayList();
      String keys = h.getKeys();
      Enumeration<String> e = allHotkeys.keys();
      while (e.hasMoreElements()) {
         String a = e.nextElement();
         if (a.startsWith(keys)) delete.add(a);
      }
      for (int i=0; i<delete.size(); i++) {
         Hotkey d = allHotkeys.remove( delete.get(i) );
         if (tree!=null) tree.add(d);
      }
   }

   /**
    * Replaces the oldPath prefix with newPath in each hotkey's keys, changing the hotkey itself,
    * then stores it; "ABX" with old "AB" and new "C" becomes "CX". No parent check is made here.
    */
   public void addTree(List<Hotkey> tree, String oldPath, String newPath) {
      for (int i=0; i<tree.size(); i++) {
         Hotkey h = tree.get(i);
         String keys = h.getKeys();
         keys = newPath + keys.substring(oldPath.length());
         h.setKeys(keys);
         allHotkeys.put( h.getKeys(), h);
      }
   }

   /**
    * Both branches are removed before either is put back, so one cannot overwrite the other. A
    * zero key means no hotkey on that side: with only A present, A's branch moves to B's place,
    * and a zero keyB removes A's branch without re-adding it.
    */
   public void swap(Hotkey pathA, char keyA, Hotkey pathB, char keyB) {
      Hotkey hotkeyA = (keyA<=0) ? null : getHotkeyChild(pathA, keyA);
      Hotkey hotkeyB = (keyB<=0) ? null : getHotkeyChild(pathB, keyB);
      ArrayList<Hotkey> treeA = new ArrayList();
      ArrayList<Hotkey> treeB = new ArrayList();
      if (hotkeyA!=null) deleteTree(hotkeyA, treeA);
      if (hotkeyB!=null) deleteTree(hotkeyB, treeB);
      if (hotkeyA!=null && keyB!=0) addTree(treeA, hotkeyA.getKeys(), createKeys(pathB, keyB) );
      if (hotkeyB!=null && keyA!=0) addTree(treeB, hotkeyB.getKeys(), createKeys(pathA, keyA) );
   }

   /**
    * Any error is shown in a dialog and reported as false rather than thrown.
    */
   public boolean loadSada(TngConnection connection, String sada) {
      try {
         loadSadaUnsafe(connection, sada);
         return true;
      }
      catch (Throwable e) {
         TngSwing.exceptionShow(e);
         return false;
      }
   }

   private void loadSadaUnsafe(TngConnection connection, String sada) throws Exception {
      this.sada = sada;
      // The set code and the cleared table are in place before the query, so a failed load leaves
      // an empty table for the new set.
      allHotkeys.clear();
      Statement st = null;
      try {
         String sql = "SELECT H.klavesy,H.nazov,H.typ,H.farba,R.prikaz,R.hodnota"
           + "\nFROM pckasahoth H"
           + "\nLEFT JOIN pckasahotR R ON R.xh=H.xx"
           + "\nWHERE H.klavesy<>'~ROOT~' AND " + Filter.equalsOrNull("H.sada",sada)
           + "\nORDER BY H.klavesy,R.xn";
         st = connection.execStatement(sql);
         ResultSet rs = st.getResultSet();
         Hotkey h = null;
         while (rs.next()) {
            String keys = rs.getString(1);
            String name = rs.getString(2);
            char type = TngUtilities.strFirstChar(rs.getString(3), 'M');
            // getObject is checked because getInt returns 0 for SQL NULL, which would yield a
            // black Color instead of none.
            Color color = rs.getObject(4)==null ? null : new Color(rs.getInt(4));
            String prikaz = rs.getString(5);
            String hodnota = rs.getString(6);
            // A new hotkey starts only when the keys differ from the previous row; later rows of
            // the same keys just add commands.
            if (h==null || !h.getKeys().equals(keys)) {
               h = new Hotkey(keys, name, type, color);
               setHotkey(h);
            }
            if (prikaz!=null) h.addItem(prikaz, hodnota);
         }
      } finally {
         connection.close(st);
      }
   }

   public void save(TngConnection connection) throws Exception {
      PreparedStatement stInsertH = null;
      PreparedStatement stInsertR = null;
      boolean rollback = false;
      try {

         String filterH = Filter.equalsOrNull("sada", sada);
         // Commands go first, because their filter finds headers through pckasahoth, which would
         // find nothing once the headers were deleted.
         connection.exec("DELETE pckasahotr WHERE xh IN(select xx from pckasahoth where "+filterH+")");
         // From here until commit, any exception makes the finally block roll back.
         rollback = true;
         String sql = "DELETE pckasahoth WHERE klavesy<>'~ROOT~' AND " + filterH;
         connection.exec(sql);

         stInsertH = connection.prepareStatement("INSERT INTO pckasahotH(klavesy,nazov,typ,farba,sada,xx,xc,xio,xid) VALUES(?,?,?,?,?,?,1,USER,SYSDATE)");
         stInsertR = connection.prepareStatement("INSERT INTO pckasahotR(prikaz,hodnota,xh,xx,xn,xc,xio,xid) VALUES(?,?,?,?,?,1,USER,SYSDATE)");
         for (Enumeration<Hotkey> e = allHotkeys.elements(); e.hasMoreElements();) {
            Hotkey h = e.nextElement();
            // Header id is the set code, or "#LOCAL#" for the local set, plus the keys, e.g. set
            // "S1" and keys "AB" give "S1AB"; command rows point to it via xh.
            String xxH = (sada==null ? "#LOCAL#" : sada) + h.getKeys();
            stInsertH.setString(1, h.getKeys());
            stInsertH.setString(2, h.name);
            stInsertH.setString(3, Character.toString(h.type));
            if (h.color==null) stInsertH.setObject(4, null); else stInsertH.setInt(4, h.color.getRGB() );
            stInsertH.setString(5, sada);
            stInsertH.setString(6, xxH);
            connection.executeUpdate(stInsertH);
            for (int i=0; i<h.commands.size(); i++) {
               Hotkey.Command cmd = h.commands.get(i);
               stInsertR.setString(1, cmd.prikaz);
               stInsertR.setString(2, cmd.hodnota);
               stInsertR.setString(3, xxH);
               stInsertR.setString(4, TngConnection.getNewXx());
               // Commands are numbered from 1 in list order, the order loadSada restores by
               // sorting on xn.
               stInsertR.setInt(5, i+1);
               connection.executeUpdate(stInsertR);
            }
         }
         rollback = false;
         connection.commit();
      } finally {
         if (rollback) connection.rollback();
         connection.close(stInsertH);
         connection.close(stInsertR);
      }
   }

}
