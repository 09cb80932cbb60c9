/*
 * Shows, through the API script invoice_view in folder pckasa, the invoices of one firm that match
 * a fixed main filter on saldo, Flg_par and origmodul. Rows are ordered by due date, and those due
 * before the moment the panel was set up are drawn in the warning colour. runModal first obtains
 * the Api, builds and fills the panel, and runs it as a dialog. When the user confirms, doSave
 * copies the selected row into a FakturaData, which runModal returns; runModal returns null on
 * cancel or error.
 */
package panels.tables;

import design.Design;

import java.math.BigDecimal;
import java.util.Date;

import kasa.Firma;
import kasa.KasaUtilities;
import kasa.WindowDialog;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnApi;
import library.TngUtilities;
import library.api.Api;

import swing.TngSwing;
import swing.table.TngTableModelApi;
import swing.table.TngTableRow;
import swing.table.TngVisualizerCena;
import swing.table.TngVisualizerDate;

public class PanelFakturaSelect extends PanelTableSelectApi
{
    /**
     * Column positions in the array passed to setColumns; doSave and tableRowValues read row
     * values by the same numbers.
     */
    private static final int IDX_VS = 0;
    private static final int IDX_SS = 1;
    private static final int IDX_SPLATNOST = 2;
    private static final int IDX_MD = 3;
    private static final int IDX_DAL = 4;
    private static final int IDX_ROZDIEL = 5;
    private static final int IDX_DOKLAD = 6;
    private static final int IDX_DOKLADXX = 7;
    private static final int IDX_UCET = 8;
    private static final int COLUMNS = 9;

    /**
     * Reference time for overdue highlighting, taken once in setData, not on each redraw.
     */
    private Date dateCurrent;


    private PanelFakturaSelect(boolean selectableMode) throws Exception
      {
        super(selectableMode,false);
        jbInit();
      }


    private void jbInit() throws Exception
      {
        setFilterVisible(false);
      }


    public void tableInitialize()
      {
        super.tableInitialize();

        TngColumn[] c = new TngColumn[COLUMNS];

        c[IDX_VS        ] = new TngColumnApi(Nat.x("Variabilný symbol"),"vs");
        c[IDX_SS        ] = new TngColumnApi(Nat.x("Špecifický symbol"),"ss");
        c[IDX_SPLATNOST ] = new TngColumnApi(Nat.x("Splatnosť"),"splatnost",2,new TngVisualizerDate());
        c[IDX_MD        ] = new TngColumnApi(Nat.x("Suma"),"msumauc",4,new TngVisualizerCena());
        c[IDX_DAL       ] = new TngColumnApi(Nat.x("Zaplatené"),"dsumauc",4,new TngVisualizerCena());
        c[IDX_ROZDIEL   ] = new TngColumnApi(Nat.x("Zostatok"),"rozdiel",4,new TngVisualizerCena());
        c[IDX_DOKLAD    ] = new TngColumnApi(Nat.x("Faktúra"),"origdoklad");
        c[IDX_DOKLADXX  ] = new TngColumnApi(Nat.nox("FakturaXx"),"origxx").setHiddenSys();
        c[IDX_UCET      ] = new TngColumnApi(Nat.x("Účet"),"ucet");

        getTableModel().setColumns(c);
      }


    @Override
    protected void tableRowValues(TngTableRow r)
      {
        super.tableRowValues(r);

        Date splatnost = (Date) r.values[IDX_SPLATNOST];

        // A due date earlier than dateCurrent marks the invoice as overdue.
        if (TngUtilities.dateCompare(splatnost,dateCurrent) < 0)
          r.foregroundColor = Design.COLOR_WARNING;
      }


    /**
     * Requires a non-empty invoice number in the selected row, then fills fakturaSelected from
     * that row's values, including the hidden original key and the remaining balance.
     */
    public boolean doSave() throws Exception
      {
        String f = getTable().getSelectedColumnValueAsString(IDX_DOKLAD);
        if ((f == null) || (f.length() == 0))
          return TngSwing.msgNovalid(Nat.x("Nie je zvolená žiadna faktúra"));

        int row = getTable().getSelectedRow();
        TngTableRow r =  getTable().getTableModel().getRow(row);

        fakturaSelected.faktura   = f;
        fakturaSelected.xx        = (String)     r.values[IDX_DOKLADXX];
        fakturaSelected.vs        = (String)     r.values[IDX_VS];
        fakturaSelected.ss        = (String)     r.values[IDX_SS];
        fakturaSelected.ucet      = (String)     r.values[IDX_UCET];
        fakturaSelected.zostatok  = (BigDecimal) r.values[IDX_ROZDIEL];

        return true;
      }


    /**
     * A single result object per panel; it is filled only by doSave and handed back by runModal
     * after the dialog is confirmed.
     */
    private FakturaData fakturaSelected = new FakturaData();


    private void setData(Firma firma,Api api)
      {
        dateCurrent = new Date();

        setTitle(Nat.x("Faktúry firmy %1",firma.toString()));

        TngTableModelApi tm = getTableModel();

        tm.setApi(api);

        tm.setScript("invoice_view");

        tm.setFolder("pckasa");

        // Only rows matching the fixed conditions and this firm's code are listed; the filter
        // panel is hidden in jbInit, so this is the only filtering.
        tm.setSqlFilterMain("saldo='P' and Flg_par is null and origmodul='FAV' and "+
                            Filter.equals("firma",firma.firma));

        tm.setSqlOrder("splatnost,vs,ss");
      }


    /**
     * If no Api is available, getApiOrException throws, and its message is shown in the error
     * dialog before null is returned.
     */
    public static FakturaData runModal(Firma firma)
      {
        try
          {
            Api api = KasaUtilities.getApiOrException(Nat.x("Teraz nie je možné zobraziť faktúry firmy"));

            PanelFakturaSelect p = new PanelFakturaSelect(true);

            p.setData(firma,api);

            if (! WindowDialog.runModal(p,96))
              return null;

            return p.fakturaSelected;
          }
        catch (Exception e)
          {
            TngSwing.exceptionShow(e);
          }

        return null;
      }


   public static class FakturaData
     {
       public String     faktura;
       public String     xx;
       public String     vs;
       public String     ss;
       public String     ucet;
       public BigDecimal zostatok;
     }

}
