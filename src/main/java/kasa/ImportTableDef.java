/*
 * Describes one table to copy during an import: its name, a staging table named with the TMP_IMP_
 * prefix, a SQL WHERE filter picking the rows, a localized title and an optional flag.
 * createTableDefs returns the fixed list of 25 such tables, with each detail table placed after
 * the table its filter refers to. The column lists start null and are filled by subclasses or
 * callers; needRestructureXparameters reports true once either the drop or add list is set.
 */
package kasa;

import java.util.List;

import library.Nat;
import library.dm.Column;

public class ImportTableDef {

   public static final String TEMPORARY_TABLE_PREFIX = "TMP_IMP_";

   public final String table;
   public final String tmptable;
   public final String filter;
   public final String title;

   /**
    * Set true only for PCKASAPOKL, FIRMY and FIROSOBY in createTableDefs.
    */
   public final boolean optional;

   protected List<Column> colsAll;
   protected List<Column> colsNeedDrop;
   protected List<Column> colsNeedAdd;

   public boolean imported;

   public ImportTableDef(String table, String filter, String title, boolean optional) {
      this.table = table;
      this.tmptable = TEMPORARY_TABLE_PREFIX + table;
      this.filter = filter;
      this.title = title;
      this.optional = optional;
   }

   /**
    * Compares ignoring case, so "pckasahoth" matches PCKASAHOTH.
    */
   public boolean isTable(String table) {
      return this.table.equalsIgnoreCase(table);
   }

   protected boolean needRestructureXparameters() {
      return colsNeedDrop!=null || colsNeedAdd!=null;
   }

   public static ImportTableDef[] createTableDefs() {
      // The array size must equal the highest index plus one; every slot from 0 to 24 is filled
      // below.
      ImportTableDef t[] = new ImportTableDef[25];
      String filterXx = "xx IS NOT NULL";
      t[0] = new ImportTableDef("PCKASALIST", filterXx, Nat.x("Zoznam pokladníc"), false);
      t[1] = new ImportTableDef("PCKASAPOKL", filterXx, Nat.x("Zoznam pokladníkov"), true);      
      t[2] = new ImportTableDef("PCKASAHOTH", "sada IS NOT NULL", Nat.x("Sady rýchlych klávesov"), false);
      // Command rows are kept only when their header belongs to a named set, matching the header
      // filter of t[2], so local-set rows are left out on both sides.
      String filterHotr = "EXISTS(select null from pckasahoth where xx=pckasahotr.xh and sada is not null)";
      t[3] = new ImportTableDef("PCKASAHOTR", filterHotr, Nat.x("Sady rýchlych klávesov"), false);

      String filterTnPrm = "xx LIKE 'KasaManager/Sady/%'";
      t[4] = new ImportTableDef("TN_PRM", filterTnPrm, Nat.x("Sady konfigurácií"), false);
      t[5] = new ImportTableDef("ADRESA", filterXx, Nat.x("Zoznam pobočiek"), false);
      t[6] = new ImportTableDef("C_FIN", filterXx, Nat.x("Zoznam bankových účtov"), false);
      t[7] = new ImportTableDef("C_MERJED", filterXx, Nat.x("Zoznam merných jednotiek"), false);
      t[8] = new ImportTableDef("C_PLATBY", filterXx, Nat.x("Zoznam druhov platieb"), false);
      t[9] = new ImportTableDef("C_POPISY", filterXx, Nat.x("Zoznam popisov"), false);
      t[10] = new ImportTableDef("C_PSC", filterXx, Nat.x("Zoznam poštových smerovacích čísiel"), false);
      t[11] = new ImportTableDef("C_SKLADY", filterXx, Nat.x("Zoznam skladov"), false);
      t[12] = new ImportTableDef("C_SKDRUH", filterXx, Nat.x("Zoznam tovarových skupín"), false);
      t[13] = new ImportTableDef("C_SKZARZLAV", filterXx, Nat.x("Zoznam predzáručných zliav"), false);
      t[14] = new ImportTableDef("SKZLAV", filterXx, Nat.x("Zoznam odberateľských zliav"), false);
      t[15] = new ImportTableDef("C_STATY", filterXx, Nat.x("Zoznam štátov"), false);
      t[16] = new ImportTableDef("FO_MIESTO", filterXx, Nat.x("Zoznam jedální"), false);
      // Keeps customers with no end date or one no more than 30 days past: ended 20 days ago gives
      // -20, which is >= -30 and kept; ended 40 days ago gives -40 and is dropped.
      String filterEcrZak = "(datum_do IS NULL OR TRUNC(datum_do)-TRUNC(SYSDATE)>=-30)";
      t[17] = new ImportTableDef("ECR_ZAK", filterEcrZak, Nat.x("Zoznam zákazníkov"), false);
      // Keeps active firms that are either a head record (null pobocka) with do not 'D', or a
      // branch whose head record passes the same test.
      String filterFirmy = "neaktivna IS NULL AND ((pobocka IS NULL AND do<>'D') OR (pobocka IS NOT NULL AND EXISTS(select null from firmy X where X.firma=firmy.firma and X.pobocka is null and X.neaktivna IS NULL and X.do<>'D')))";
      // The firm filter is embedded in a subquery on firmy, so its unqualified columns and the
      // "firmy.firma" reference resolve to that subquery's row.
      String filterOsoby = "EXISTS(select null from firmy where firma=firosoby.firma and "+filterFirmy+")";
      t[18] = new ImportTableDef("FIRMY", filterFirmy, Nat.x("Zoznam firiem"), true);
      t[19] = new ImportTableDef("FIROSOBY", filterOsoby, Nat.x("Zoznam firemných osôb"), true);
      String filterAkcieH = "xx IS NOT NULL AND (datum_do IS NULL OR datum_do>=TRUNC(SYSDATE))";
      // Promotion details follow their header's filter, where headers need xx set and an end date
      // of today or later, or none.
      String filterAkcieR = "EXISTS(select null from tovakcieh where xx=tovakcier.xh and "+filterAkcieH+")";
      t[20] = new ImportTableDef("TOVAKCIEH", filterAkcieH, Nat.x("Zoznam akcií N+1"), false);
      t[21] = new ImportTableDef("TOVAKCIER", filterAkcieR, Nat.x("Zoznam detailov akcií N+1"), false);
      String filterTovary = "xx IS NOT NULL AND neaktivna IS NULL";
      // Prices are kept when the price group does not start with '*', they are valid through
      // today, and their product passes the product filter; barcodes only need the product to
      // pass.
      String filterTovceny = "censkup NOT LIKE '*%' AND datum_do>=TRUNC(SYSDATE) AND EXISTS(select null from tovary where xx=tovceny.kod and "+filterTovary+")";
      String filterTovbarcode = "EXISTS(select null from tovary where xx=tovbarcode.kod and "+filterTovary+")";
      t[22] = new ImportTableDef("TOVARY", filterTovary, Nat.x("Zoznam tovarov"), false);
      t[23] = new ImportTableDef("TOVCENY", filterTovceny, Nat.x("Zoznam cien tovarov"), false);
      t[24] = new ImportTableDef("TOVBARCODE", filterTovbarcode, Nat.x("Zoznam čiarových kódov"), false);
      return t;
   }
}
