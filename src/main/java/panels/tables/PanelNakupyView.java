/*
 * Modal table of the purchase lines of one customer, loaded through an Api with the purchase_view
 * script. runModal obtains the Api, and setData fixes the customer restriction, the excluded
 * extra-discount codes, the sort order and a default start date one year back. tableInitialize
 * defines the columns at the IDX_ positions, and tableRowValues derives the type name and colour
 * of each row. openFilter edits the shared filter tree in PanelNakupyFilter, and getFilter turns
 * that tree into an SQL condition.
 */
package panels.tables;

import java.util.Date;

import javax.swing.SwingConstants;

import kasa.Firma;
import kasa.KasaUtilities;
import kasa.Voucher;
import kasa.VoucherExtraZlava;
import kasa.VoucherItem;
import kasa.WindowDialog;
import kasa.Zakaznik;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnApi;
import library.TngUtilities;
import library.api.Api;

import swing.TngSwing;
import swing.table.TngTableModelApi;
import swing.table.TngTableRow;
import swing.table.TngVisualizer;
import swing.table.TngVisualizerCena;
import swing.table.TngVisualizerDate;
import swing.table.TngVisualizerMnozstvo;
import swing.table.TngVisualizerPercent;

public class PanelNakupyView extends PanelTableSelectApi
{
	/**
	 * COLUMNS sizes the column array, so adding a column needs both a new index and a larger
	 * count.
	 */
	private static final int IDX_DATUM      = 0; // poradie stlpcov v TableModel
	private static final int IDX_KASA       = 1;
	private static final int IDX_CDOK       = 2;
	private static final int IDX_KOD        = 3;
	private static final int IDX_NAZOV      = 4;
	private static final int IDX_VYRCISLO   = 5;
	private static final int IDX_MN         = 6;
	private static final int IDX_MJ         = 7;
	private static final int IDX_CENA       = 8;
	private static final int IDX_SUMA       = 9;
	private static final int IDX_ZLAVA      = 10;
	private static final int IDX_CENSKUP    = 11;
	private static final int IDX_AKCIA      = 12;
	private static final int IDX_POZNAMKA   = 13;
	private static final int IDX_TYP_NAZOV = 14;
	private static final int IDX_TYP       = 15;
	private static final int IDX_ZL_TYP    = 16;
	private static final int IDX_BLOK      = 17;
	private static final int COLUMNS      = 18;
	/**
	 * Keys into the filter tree: PanelNakupyFilter writes them and getFilter reads them.
	 */
	public static final String FILTER_DATUM_OD  = "DatumOd";
	public static final String FILTER_DATUM_DO  = "DatumDo";
	public static final String FILTER_KASA      = "Kasa";
	public static final String FILTER_SKLAD     = "Sklad";
	public static final String FILTER_KOD       = "Kod";
	public static final String FILTER_NAZOV     = "Nazov";
	public static final String FILTER_VYRCISLO  = "Vyrcislo";
	public static final String FILTER_LEN_SADY  = "LenSady";

	private PanelNakupyView() throws Exception
	{
		super(false,true);
		jbInit();
	}

	private void jbInit() throws Exception
	{
	}

	/**
	 * Typ dokladu and the hidden TYP column both bind to typdokladu. The visible one has a null
	 * visualizer and gets its text in tableRowValues, while TYP keeps the raw code. TYP, ZL_TYP
	 * and BLOK are hidden and serve as inputs to tableRowValues.
	 */
	@Override
	public void tableInitialize() 
	{
		super.tableInitialize();
		
		TngColumn c[] = new TngColumn[COLUMNS];
		c[IDX_DATUM      ] = new TngColumnApi(Nat.x("Dátum"),"datum",SwingConstants.LEFT,new TngVisualizerDate());
		c[IDX_KASA       ] = new TngColumnApi(Nat.x("Pokladnica"),"kasa");
		c[IDX_CDOK       ] = new TngColumnApi(Nat.x("Doklad"),"cdok",new TngVisualizer(SwingConstants.RIGHT));
		c[IDX_KOD        ] = new TngColumnApi(Nat.x("Kód"),"kod");
		c[IDX_NAZOV      ] = new TngColumnApi(Nat.x("Názov"),"nazov");
		c[IDX_VYRCISLO   ] = new TngColumnApi(Nat.x("Sériové číslo"),"vyr_cislo");
		c[IDX_MN         ] = new TngColumnApi(Nat.x("Množstvo"),"mn",SwingConstants.RIGHT,new TngVisualizerMnozstvo());
		c[IDX_MJ         ] = new TngColumnApi(Nat.x("Mj"),"mj");
		c[IDX_CENA       ] = new TngColumnApi(Nat.x("Cena"),"cena",SwingConstants.RIGHT,new TngVisualizerCena());
		c[IDX_SUMA       ] = new TngColumnApi(Nat.x("Spolu"),"suma",SwingConstants.RIGHT,new TngVisualizerCena());
		c[IDX_ZLAVA      ] = new TngColumnApi(Nat.x("Zľava"),"zlava",SwingConstants.RIGHT,new TngVisualizerPercent());
		c[IDX_CENSKUP    ] = new TngColumnApi(Nat.x("Censkup"),"censkup");
		c[IDX_AKCIA      ] = new TngColumnApi(Nat.x("Akcia"),"akcia");
		c[IDX_POZNAMKA   ] = new TngColumnApi(Nat.x("Poznámka"),"poznamka");
		c[IDX_TYP_NAZOV  ] = new TngColumnApi(Nat.x("Typ dokladu"),"typdokladu",null);
		c[IDX_TYP        ] = new TngColumnApi(Nat.nox("TYP"),"typdokladu").setHiddenSys();
		c[IDX_ZL_TYP     ] = new TngColumnApi(Nat.nox("ZLTYP"),"zl_typ").setHiddenSys();
		c[IDX_BLOK       ] = new TngColumnApi(Nat.nox("BLOK"),"blok",SwingConstants.RIGHT,null).setHiddenSys();

		getTableModel().setColumns(c);
	}

	/**
	 * The first character of the TYP code, or '?' when there is none, is mapped to a type name.
	 * The row colour comes from the code, block, discount type and quantity of the line.
	 */
	@Override
	protected void tableRowValues(TngTableRow r) 
	{
		char c = TngUtilities.strFirstChar((String)r.values[IDX_TYP],'?');
		r.values[IDX_TYP_NAZOV] = Voucher.getDokladTypeName(c);
		r.foregroundColor =
			VoucherItem.getRowColor(null,r.values[IDX_KOD],r.values[IDX_BLOK],
				                  r.values[IDX_ZL_TYP],r.values[IDX_MN]); 
	}

	// override
	@Override
	protected boolean openFilter()
	{
		return PanelNakupyFilter.runModal(filter);
	}	

	/**
	 * Joins one condition per non-empty criterion through andFilter, and returns an empty string
	 * when none apply. Dates and store are inlined as quoted literals with each single quote
	 * doubled, so a store typed as A'B becomes H.sklad='A''B'. The other criteria go through the
	 * Filter helpers, and the name match ignores case. The sets-only flag keeps rows with a
	 * non-zero block and the {SET} code.
	 */
	@Override
	protected String getFilter()
	{
		StringBuilder h = new StringBuilder();
		String p;
		p = filter.getString(FILTER_DATUM_OD); 
		if (p!=null && p.length()!=0) andFilter(h,"H.datum>='"+p.replace("'","''")+"'");
		p = filter.getString(FILTER_DATUM_DO);
		if (p!=null && p.length()!=0) andFilter(h,"H.datum<='"+p.replace("'","''")+"'");
		p = filter.getString(FILTER_KASA);
		if (p!=null && p.length()!=0) andFilter(h,Filter.equals("H.kasa",p));
		p = filter.getString(FILTER_SKLAD);
		if (p!=null && p.length()!=0) andFilter(h,"H.sklad='"+p.replace("'","''")+"'"); 
		p = filter.getString(FILTER_KOD);
		if (p!=null && p.length()!=0) andFilter(h,Filter.equals("R.kod",p));
		p = filter.getString(FILTER_NAZOV);
		if (p!=null && p.length()!=0)
			andFilter(h,Filter.containsInsensitive("T.nazov",p)); 
		p = filter.getString(FILTER_VYRCISLO); 
		if (p!=null && p.length()!=0) andFilter(h,Filter.equals("R.vyr_cislo",p));
		if (filter.getBoolean(FILTER_LEN_SADY,false))
			andFilter(h,"r.blok<>0 and r.kod='{SET}'");
		return h.toString();
	}

	/**
	 * Presets the start date to twelve months before today; the user can change it in the dialog.
	 * The customer condition goes into the main SQL filter instead of the tree, so the dialog
	 * cannot remove it. The card test runs second, so a customer that is both a company and a card
	 * holder ends up with the card title and condition.
	 */
	private void setData(Zakaznik zakaznik,Api api)
	{
		Date dateFrom = TngUtilities.dateAddMonths(new Date(),-12);
		filter.setString(FILTER_DATUM_OD,TngUtilities.dateToStr(dateFrom));
		String filterZakaznik = null;
		if (zakaznik.isOdberatel())
		{
			Firma firma = zakaznik.odberatel;
			setTitle(Nat.x("Nákupy firmy %1",firma.toString()));			
			filterZakaznik = Filter.equalsOrNull("H.firma", firma.firma);
		}
		if (zakaznik.isKarta())
		{
			String info =
				TngUtilities.strExt(zakaznik.kartaKod, " ", zakaznik.kartaMeno);
			setTitle(Nat.x("Nákupy zákazníka %1",info));			
			filterZakaznik = Filter.equalsOrNull("H.kartakod", zakaznik.kartaKod);
		}
		String filterRiadky = VoucherExtraZlava.getExtraKodyFilterNot("R.kod");
		TngTableModelApi tm = getTableModel();
		tm.setApi(api);
		tm.setScript("purchase_view");
		tm.setFolder("pckasa");
		tm.setSqlFilterMain(Filter.and(filterZakaznik,filterRiadky));
		// Newest date first, then register, document number descending, then R.xn.
		tm.setSqlOrder("H.datum desc,H.kasa,H.cdok desc,R.xn");   
	}					

	/**
	 * Zobrazi panel.
	 */
	public static void runModal(Zakaznik zak)
	{
		// A missing Api throws with the given message. Like any other exception here, it is shown
		// to the user instead of the table being opened.
		try
		{
			Api api = KasaUtilities.getApiOrException(
			   Nat.x("Teraz nie je možné zobraziť nákupy zákazníka"));
			
			PanelNakupyView p = new PanelNakupyView();
			p.setData(zak,api);
			WindowDialog.runModal(p,96);
		}
		catch (Exception e)
		{
			TngSwing.exceptionShow(e);
		}
	}

} // class
