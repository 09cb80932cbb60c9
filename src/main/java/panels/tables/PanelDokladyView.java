/*
 * Lists voucher headers from the local connection's pckasadokh table and shows them in three modal
 * modes, each opened by its own static runner: a plain view of today's vouchers, a view of
 * vouchers waiting for fiscal printing within a date range, and a selectable mode that copies the
 * chosen voucher's items into a target voucher. tableInitialize fixes the columns and SQL source.
 * getFilter turns the shared filter map into a WHERE fragment. A reader scan replaces that map
 * with a card code. tableEdit loads the full Voucher and opens a detail dialog, then refreshes or
 * inserts the affected row.
 */
package panels.tables;

import design.Design;

import devices.ReadersListener;

import java.math.BigDecimal;
import java.util.Date;

import javax.swing.SwingConstants;

import kasa.Firma;
import kasa.KasaShare;
import kasa.KasaUtilities;
import kasa.Voucher;
import kasa.VoucherItem;
import kasa.WindowDialog;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnSql;
import library.TngUtilities;

import plugin.Czech;
import plugin.Food;

import swing.TngSwing;
import swing.table.TngTableModelSql;
import swing.table.TngTableRow;
import swing.table.TngVisualizer;
import swing.table.TngVisualizerCena;
import swing.table.TngVisualizerDate;
import swing.table.TngVisualizerDateTime;
import swing.table.TngVisualizerPercent;

public class PanelDokladyView extends PanelTableEdit implements ReadersListener
{
    /**
     * Positions in the column array built in tableInitialize; row values and selected-column
     * lookups use the same numbers, so the order here must match that array and IDX_COUNT must
     * stay one past the last index.
     */
    private static final int IDX_XX = 0;
    private static final int IDX_DATUM = 1;
    private static final int IDX_TYP = 2;
    private static final int IDX_DANDOKLAD = 3;
    private static final int IDX_SUMA = 4;
    private static final int IDX_ZLAVA = 5;
    private static final int IDX_FIRMA_NAZOV = 6;
    private static final int IDX_FIRMA_POBOCKA = 7;
    private static final int IDX_KARTA = 8;
    private static final int IDX_KARTATYP = 9;
    private static final int IDX_OSC = 10;
    private static final int IDX_TRANSAKCIA = 11;
    private static final int IDX_POKLADNIK = 12;
    private static final int IDX_CDOK = 13;
    private static final int IDX_FAKTURA = 14;
    private static final int IDX_FAKTVS = 15;
    private static final int IDX_FAKTSS = 16;
    private static final int IDX_FAKTUCET = 17;
    private static final int IDX_FAKTPOVODNA = 18;
    private static final int IDX_POZNAMKA = 19;
    private static final int IDX_UZAVD = 20;
    private static final int IDX_DFISK = 21;
    private static final int IDX_KASA = 22;
    private static final int IDX_FIK = 23;
    private static final int IDX_BKP = 24;
    private static final int IDX_PKP = 25;
    private static final int IDX_ZMAZANY = 26;
    private static final int IDX_FLGSTAV = 27;
    private static final int IDX_COUNT = 28;

    /**
     * Keys into the inherited filter map; getFilter reads every one of them, and openFilter hands
     * the same map to PanelDokladyFilter for editing.
     */
    public static final String FILTER_DATUM_OD = "DatumOd";
    public static final String FILTER_DATUM_DO = "DatumDo";
    public static final String FILTER_UCTENKA_OD = "UctenkaOd";
    public static final String FILTER_UCTENKA_DO = "UctenkaDo";
    public static final String FILTER_UZAVIERKA_OD = "UzavierkaOd";
    public static final String FILTER_UZAVIERKA_DO = "UzavierkaDo";
    public static final String FILTER_TYP = "Typ";
    public static final String FILTER_FIRMA_NAZOV_KOD = "FirmaNazovKod";
    public static final String FILTER_KARTA = "Karta";
    public static final String FILTER_OSC = "Osc";
    public static final String FILTER_TRANSAKCIA = "Transakcia";
    public static final String FILTER_FAKTVS = "FaktVs";
    public static final String FILTER_POZNAMKA = "Poznamka";
    public static final String FILTER_FLGSTAV = "Flgstav";


    /**
     * Target of the insert mode; it is assigned only in setDataForInsertToVoucher, and doSave
     * dereferences it, so doSave works only on a panel opened by runModalAndInsertToVoucher.
     */
    private Voucher voucher;


    /**
     * Both flags go straight to PanelTableEdit; the static runners pass (false,true) for the plain
     * view, (false,false) for the unprinted view and (true,false) for the insert mode.
     */
    public PanelDokladyView(boolean selectableMode,boolean filterOnShow) throws Exception
      {
        super(selectableMode,filterOnShow);
        jbInit();
      }


    private void jbInit() throws Exception
      {
        setTitle(Nat.x("Zoznam dokladov"));
      }


    /**
     * Builds the columns over the local connection and hides insert, copy and delete, so rows can
     * only be browsed and opened through tableEdit.
     */
    public void tableInitialize()
      {
        super.tableInitialize();

        TngTableModelSql tm = getTableModel();

        tm.setConnection(KasaShare.connectionLocal);

        setInsertVisible(false);
        setCopyVisible(false);
        setDeleteVisible(false);

        TngColumn[] c = new TngColumn[IDX_COUNT];

        // Hidden key column; doSave reads the voucher key from it by IDX_XX.
        c[IDX_XX          ] = new TngColumnSql(Nat.nox("XX"),"H.xx").setHiddenSys();

        c[IDX_DATUM       ] = new TngColumnSql(Nat.x("Dátum a čas"),"H.xid",new TngVisualizerDateTime());

        // The type column holds a code; only its first character is used, with '?' passed as the
        // fallback, and Voucher maps it to a display name.
        c[IDX_TYP         ] = new TngColumnSql(Nat.x("Typ dokladu"),"H.typdokladu",new TngVisualizer(SwingConstants.LEFT))  {
                                                                                                                              public void prepareRender()
                                                                                                                              {
                                                                                                                                super.prepareRender();

                                                                                                                                char typdokladu = TngUtilities.strFirstChar((String) renderValue,'?');

                                                                                                                                renderString = Voucher.getDokladTypeName(typdokladu);
                                                                                                                              }
                                                                                                                            };

        c[IDX_DANDOKLAD   ] = new TngColumnSql(Nat.x("Účtenka"),"H.dandoklad",new TngVisualizer(SwingConstants.RIGHT))
                                                                                   {
                                                                                     public void prepareRender()
                                                                                     {
                                                                                       super.prepareRender();

                                                                                       // Cleared first so that only a zero receipt number
                                                                                       // gets the warning colour; a null value keeps the
                                                                                       // default text and colour.
                                                                                       foregroundColor = null;

                                                                                       if ((renderValue != null) && (((BigDecimal) renderValue).signum() == 0))
                                                                                         {
                                                                                           renderString    = Nat.x("Nevytlačené");
                                                                                           foregroundColor = Design.COLOR_WARNING;
                                                                                         }
                                                                                     }
                                                                                   };

        // The displayed total adds rounding to the sum, treating missing rounding as zero: suma
        // 10.00 with zaokr -0.02 shows 9.98, and with zaokr null shows 10.00. Null, zero or
        // negative totals are drawn in the warning colour.
        c[IDX_SUMA        ] = new TngColumnSql(Nat.x("Suma"),"total","H.suma+NVL(H.zaokr,0)",new TngVisualizerCena())
                                                                                   {
                                                                                     public void prepareRender()
                                                                                     {
                                                                                       super.prepareRender();

                                                                                       foregroundColor = null;

                                                                                       BigDecimal suma = (BigDecimal) renderValue;

                                                                                       if (suma == null)
                                                                                         foregroundColor = Design.COLOR_WARNING;
                                                                                       else
                                                                                       if (suma.signum() <= 0)
                                                                                         foregroundColor = Design.COLOR_WARNING;
                                                                                     }
                                                                                   };

        c[IDX_ZLAVA       ] = new TngColumnSql(Nat.x("Z.zľava"),"H.zl_f",new TngVisualizerPercent());

        c[IDX_FIRMA_NAZOV ] = new TngColumnSql(Nat.x("Názov firmy"),"firmanazov",Firma.SQL_FIRMA_NAZOV,new TngVisualizer(SwingConstants.LEFT));

        c[IDX_FIRMA_POBOCKA] = new TngColumnSql(Nat.x("Kód firmy"),"firmapobocka",Firma.SQL_FIRMA_POBOCKA,new TngVisualizer(SwingConstants.LEFT));

        c[IDX_KARTA       ] = new TngColumnSql(Nat.x("Karta"),"H.kartakod");

        c[IDX_KARTATYP    ] = new TngColumnSql(Nat.x("Typ"),"H.kartatyp",new TngVisualizer(SwingConstants.CENTER));

        c[IDX_OSC         ] = new TngColumnSql(Nat.x("Osč"),"H.kartaosc");

        c[IDX_TRANSAKCIA  ] = new TngColumnSql(Nat.x("Transakcia"),"H.kartatrans");

        c[IDX_POKLADNIK   ] = new TngColumnSql(Nat.x("Pokladník"),"H.xio");

        c[IDX_CDOK        ] = new TngColumnSql(Nat.x("Doklad"),"H.cdok",new TngVisualizer(SwingConstants.RIGHT));

        c[IDX_FAKTURA     ] = new TngColumnSql(Nat.x("Faktúra"),"H.faktura");

        c[IDX_FAKTVS      ] = new TngColumnSql(Nat.x("Vs"),"H.faktvs");

        c[IDX_FAKTSS      ] = new TngColumnSql(Nat.x("Ss"),"H.faktss");

        c[IDX_FAKTUCET    ] = new TngColumnSql(Nat.x("Účet"),"H.faktucet");

        c[IDX_FAKTPOVODNA ] = new TngColumnSql(Nat.x("Pôvodný doklad"),"H.faktpovodna");

        c[IDX_POZNAMKA    ] = new TngColumnSql(Nat.x("Poznámka"),"H.poznamka");

        c[IDX_UZAVD       ] = new TngColumnSql(Nat.x("Uzávierka"),"H.uzavd",new TngVisualizer(SwingConstants.RIGHT));

        c[IDX_DFISK       ] = new TngColumnSql(Nat.x("Obchodný deň"),"H.dfisk",new TngVisualizerDate());

        c[IDX_KASA        ] = new TngColumnSql(Nat.x("Fiškál"),"H.kasa");

        c[IDX_FIK         ] = new TngColumnSql("FIK","H.fik");

        c[IDX_BKP         ] = new TngColumnSql("BKP","H.bkp");

        // Only a short form of PKP is selected: its first 10 characters followed by '...', while
        // NVL2 keeps a null PKP null instead of producing '...'.
        c[IDX_PKP         ] = new TngColumnSql("PKP","pkpshort","NVL2(H.pkp,substr(H.pkp,1,10)||'...',null)",new TngVisualizer(SwingConstants.LEFT));

        c[IDX_ZMAZANY     ] = new TngColumnSql(Nat.x("Zrušený"),"H.zmazany",new TngVisualizer(SwingConstants.CENTER));

        // The state code is shown by name; 'X' gets the expense colour, 'E' the gift colour, and
        // every other value, including the '?' used for an empty code, gets the warning colour.
        c[IDX_FLGSTAV     ] = new TngColumnSql(Nat.x("Stav"),"H.flgstav")
                                                   {
                                                     public void prepareRender()
                                                     {
                                                       super.prepareRender();

                                                       char flgstav = TngUtilities.strFirstChar((String) renderValue,'?');

                                                       renderString = Voucher.getFlgstavName(flgstav);

                                                       foregroundColor = null;
                                                       if (flgstav == 'X')
                                                         foregroundColor = Design.COLOR_VYDAJ;
                                                       else
                                                       if (flgstav == 'E')
                                                         foregroundColor = Design.COLOR_DARCEK;
                                                       else
                                                         foregroundColor = Design.COLOR_WARNING;
                                                     }
                                                   };

        // Card type, personal number and transaction columns appear only when Food is enabled, and
        // the two firm columns only when it is not.
        if (!Food.isEnabled())
          {
            c[IDX_KARTATYP   ].setHiddenSys();
            c[IDX_OSC        ].setHiddenSys();
            c[IDX_TRANSAKCIA ].setHiddenSys();
          }
        else
          {
            c[IDX_FIRMA_NAZOV   ].setHiddenSys();
            c[IDX_FIRMA_POBOCKA ].setHiddenSys();
          }

        // FIK, BKP and PKP are shown only when Czech EET is active.
        if (!Czech.isEet())
          {
            c[IDX_FIK ].setHiddenSys();
            c[IDX_BKP ].setHiddenSys();
            c[IDX_PKP ].setHiddenSys();
          }


        // Every column expression refers to the alias H, so the table must keep that alias; the
        // newest vouchers come first by H.xid.
        tm.setColumns(c);
        tm.setSqlTable("pckasadokh H");
        tm.setSqlJoins(Firma.createJoin());
        tm.setSqlOrder("H.xid desc");
      }


    @Override
    protected void tableRowValues(TngTableRow r)
      {
         char typdokladu = TngUtilities.strFirstChar((String) r.values[IDX_TYP],'?');

         if (r.values[IDX_ZMAZANY] != null)
           r.foregroundColor = Design.COLOR_DELETED;
         else
         if ((typdokladu == 'B') || (typdokladu == 'J') || (typdokladu == 'K'))
           r.foregroundColor = Design.COLOR_VYDAJ;
         else
         if ((typdokladu != 'A') && (typdokladu != 'I'))
           r.foregroundColor = Design.COLOR_VKLAD_VYBER;
      }

    /**
     * A scan discards every other criterion, the date range included, so the list shows all
     * vouchers whose card code starts with the resolved customer code.
     */
    @Override
    public void codeReaded(Object device,String code,int type)
      {
        filter.clear();

        filter.setString(FILTER_KARTA,KasaUtilities.resolveZakaznikCode(type,code));

        tableRefresh();
      }


    @Override
    protected boolean openFilter() 
      {
        return PanelDokladyFilter.runModal(filter);
      }

    /**
     * Each non-empty text entry adds one condition joined with AND. Dates are quoted, receipt and
     * closing numbers go through sqlNumber, and firm, card and note fields use prefix or
     * case-insensitive contains matching. Type and state are always passed to Voucher, even when
     * null, and its helpers decide what condition, if any, they return. For example, UctenkaOd "12
     * " with nothing else set yields a condition like H.dandoklad>=12.
     */
    @Override
    protected String getFilter()
      {
        String p;
        StringBuilder h = new StringBuilder();

        p = filter.getString(FILTER_DATUM_OD);
        if ((p != null) && (p.length() != 0))
          andFilter(h,"H.datum>="+sqlString(p));

        p = filter.getString(FILTER_DATUM_DO);
        if ((p != null) && (p.length() != 0))
          andFilter(h,"H.datum<="+sqlString(p));

        p = filter.getString(FILTER_UCTENKA_OD);
        if ((p != null) && (p.length() != 0))
          andFilter(h,"H.dandoklad>="+sqlNumber(p));

        p = filter.getString(FILTER_UCTENKA_DO);
        if ((p != null) && (p.length() != 0))
          andFilter(h,"H.dandoklad<="+sqlNumber(p));

        p = filter.getString(FILTER_UZAVIERKA_OD);
        if ((p != null) && (p.length() != 0))
          andFilter(h,"H.uzavd>="+sqlNumber(p));

        p = filter.getString(FILTER_UZAVIERKA_DO);
        if ((p != null) && (p.length() != 0))
          andFilter(h,"H.uzavd<="+sqlNumber(p));

        p = filter.getString(FILTER_FIRMA_NAZOV_KOD);
        if ((p != null) && (p.length() != 0))
          andFilter(h,Filter.or(
                                Filter.containsInsensitive(Firma.SQL_FIRMA_NAZOV,p),
                                Filter.startsWith(Firma.SQL_FIRMA_POBOCKA,p)
                               )
                   );

        p = filter.getString(FILTER_KARTA);
        if ((p != null) && (p.length() != 0))
          andFilter(h,Filter.startsWith("H.kartakod",p));

        p = filter.getString(FILTER_OSC);
        if ((p != null) && (p.length() != 0))
          andFilter(h,Filter.startsWith("H.kartaosc",p));

        p = filter.getString(FILTER_TRANSAKCIA);
        if ((p != null) && (p.length() != 0))
          andFilter(h,Filter.startsWith("H.kartatrans",p));

        p = filter.getString(FILTER_FAKTVS);
        if ((p != null) && (p.length() != 0))
          andFilter(h,Filter.containsInsensitive("H.faktvs",p));

        p = filter.getString(FILTER_POZNAMKA);
        if ((p != null) && (p.length() != 0))
          andFilter(h,Filter.containsInsensitive("H.poznamka",p));

        p = filter.getString(FILTER_TYP);
        andFilter(h,Voucher.filterDokladType(p));

        p = filter.getString(FILTER_FLGSTAV);
        andFilter(h,Voucher.filterFlgstav(p));

        return h.toString();
      }


    /**
     * Wraps the value in single quotes and doubles any quote inside it, so O'Neil becomes
     * 'O''Neil'.
     */
    private static String sqlString(String p)
      {
        return "'"+p.replace("'","''")+"'";
      }


    /**
     * Trims and parses the text, so "1e3" becomes 1000 and " 12 " becomes 12; text that is not a
     * number is quoted as a string instead, and the comparison is left to the database.
     */
    private static String sqlNumber(String p)
      {
        try
          {
            return new BigDecimal(p.trim()).toPlainString();
          }
        catch (NumberFormatException e)
          {
            return sqlString(p);
          }
      }

   /**
    * Works on the selected row's key; with no key nothing happens. The whole voucher is loaded so
    * isSingle can choose between the single-document dialog and the sale dialog, and any error is
    * shown instead of being thrown.
    */
   @Override
   protected void tableEdit()
     {
       try
         {
           int row = getTable().getSelectedRow();
           String xx = getTableModel().getPureRowKeyValue(row);

           if (xx == null) return;

           Voucher v = new Voucher();

           v.load(KasaShare.connectionLocal,xx);

           if (v.isSingle())
             openDokladSingle(row,v);
           else
             openDokladPredaj(row,v);
         }
       catch (Throwable er)
         {
           TngSwing.exceptionShow(er);
         }
     }


   /**
    * After the modal dialog closes, an update reloads the current row by its key and an insertion
    * adds the new voucher by its returned key; both checks run, so one dialog can do both.
    */
   private void openDokladPredaj(int row,Voucher v)
     {
       PanelDokladPredajView p = new PanelDokladPredajView();

       p.setTitle(v.getDokladTypeNameEx());

       p.setData(v);

       WindowDialog.runModal(p,96);

       if (p.isUpdated())
         updateSqlRow(row,v.xx);

       if (p.isInserted())
         insertSqlRow(p.getInsertedXx());
     }


   /**
    * Same flow as openDokladPredaj, but the dialog is opened with FLAG_NONE instead of 96.
    */
   private void openDokladSingle(int row,Voucher v)
     {
       PanelDokladSingleView p = new PanelDokladSingleView();

       p.setTitle(v.getDokladTypeNameEx());

       p.setData(v);

       WindowDialog.runModal(p,WindowDialog.FLAG_NONE);

       if (p.isUpdated())
         updateSqlRow(row,v.xx);

       if (p.isInserted())
         insertSqlRow(p.getInsertedXx());
     }


    /**
     * Starts the list at today's date, and the fixed main filter limits types to A, I, B and J,
     * the same set doSave accepts, so filters the user sets cannot show other types.
     */
    private void setDataForInsertToVoucher(Voucher voucher)
      {
        this.voucher = voucher;

        setTitle(Nat.x("Pridať riadky zo zvoleného dokladu"));

        String datum = TngUtilities.dateToStr(System.currentTimeMillis());

        filter.setString(FILTER_DATUM_OD,datum);
        filter.setString(FILTER_DATUM_DO,datum);

        String filterTyp = Filter.in("typdokladu",new char[] { 'A','I','B','J' });

        getTableModel().setSqlFilterMain(filterTyp);
      }


    /**
     * Starts with both date bounds set to today; runModalView opens the panel with filterOnShow
     * set.
     */
    private void setDataForView()
      {
        String datum = TngUtilities.dateToStr(System.currentTimeMillis());

        filter.setString(FILTER_DATUM_OD,datum);
        filter.setString(FILTER_DATUM_DO,datum);
      }


    /**
     * Restricts the list to the given date range and to the state Voucher.TEXT_WAIT_FISCAL.
     */
    private void setDataForViewUnprinted(Date datumOd,Date datumDo)
      {
        filter.setString(FILTER_DATUM_OD,TngUtilities.dateToStr(datumOd));
        filter.setString(FILTER_DATUM_DO,TngUtilities.dateToStr(datumDo));

        filter.setString(FILTER_FLGSTAV,Voucher.TEXT_WAIT_FISCAL);
      }


    /**
     * Validates the selection and its type, loads the full source voucher, asks before using a
     * cancelled one, then appends copies of its items to the target voucher. Returning false keeps
     * the dialog open; returning true reports success.
     */
    public boolean doSave() throws Exception
      {
        String xx = getTable().getSelectedColumnValueAsString(IDX_XX);
        if ((xx == null) || (xx.length() == 0))
          return TngSwing.msgNovalid(Nat.x("Nie je zvolený žiaden doklad"));

        String typ = getTable().getSelectedColumnValueAsString(IDX_TYP);

        char t = TngUtilities.strFirstChar(typ,'?');

        if ((t != 'A') && (t != 'I') && (t != 'B') && (t != 'J'))
          return TngSwing.msgNovalid(Nat.x("Doklad typu %1 nie je možné pridať do predaja",Voucher.getDokladTypeName(t)));

        Voucher fromVoucher = new Voucher();

        fromVoucher.load(KasaShare.connectionLocal,xx);

        if ((fromVoucher.zmazany) && (! TngSwing.msgAsk(Nat.x("Zvolený doklad je zrušený. Naozaj si želáte pridať riadky z tohto dokladu?"))))
          return false;

        // Set numbering continues after the target's last set: each master item advances the
        // counter and every item passes the current value to actualizeSada. With findLastSada
        // returning 3 and source items master, child, master, the counters are 4, 4 and 5.
        int sada = voucher.findLastSada();

        for (int i = 0;i <fromVoucher.count();i++)
          {
            VoucherItem vi = fromVoucher.get(i);

            // from a valid voucher only its non-cancelled items are copied
            if (! fromVoucher.zmazany)
              if (vi.zmazany)
                continue;

            // Each copy is built with the target voucher's price group rather than the source's;
            // only link, set and name are carried over afterwards.
            VoucherItem n = new VoucherItem(vi.tovar,vi.mnozstvo,voucher.censkup);

            n.vazba = vi.vazba;
            n.sada = vi.sada;

            if (n.isSadaMaster())
              sada++;

            n.actualizeSada(sada);

            n.znazov = vi.znazov;

            voucher.add(n);
          }

        return true;
      }


    /**
     * Errors while creating or showing the panel are displayed, not propagated.
     */
    public static void runModalView()
      {
        try
          {
            PanelDokladyView p = new PanelDokladyView(false,true);

            p.setDataForView();

            WindowDialog.runModal(p,96);
          }
        catch (Throwable e)
          {
            TngSwing.exceptionShow(e);
          }
      }


    /**
     * Opens with filterOnShow off, so the fiscal-wait criteria are applied directly.
     */
    public static void runModalViewUnprinted(Date minDatum,Date maxDatum)
      {
        try
          {
            PanelDokladyView p = new PanelDokladyView(false,false);

            p.setDataForViewUnprinted(minDatum,maxDatum);

            WindowDialog.runModal(p,96);
          }
        catch (Throwable e)
          {
            TngSwing.exceptionShow(e);
          }
      }


    /**
     * Success is measured by the item count: 5 items before and 8 after returns true. If the
     * dialog is cancelled or fails before anything is added, the count is unchanged and the result
     * is false.
     */
    public static boolean runModalAndInsertToVoucher(Voucher voucher)
      {
        int countBefore = voucher.count();

        try
          {
            PanelDokladyView p = new PanelDokladyView(true,false);

            p.setDataForInsertToVoucher(voucher);

            WindowDialog.runModal(p,96);
          }
        catch (Throwable e)
          {
            TngSwing.exceptionShow(e);
          }

        return countBefore != voucher.count();
      }

}
