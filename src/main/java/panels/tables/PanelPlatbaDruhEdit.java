/*
 * Lists the rows of the c_platby table over the local connection, showing code, name, kind,
 * subkind, currency and rate. tableInitialize sets up the SQL-backed model. tableRowValues then
 * swaps the stored kind character and subkind code for display names on each row. Add, edit and
 * copy open PanelPlatbaDruhForm modally and pass the returned code to insertSqlRow or
 * updateSqlRow. getFilter builds the SQL condition from the shared filter tree, which
 * PanelPlatbaDruhFilter fills under FILTER_KOD and FILTER_NAZOV.
 */
package panels.tables;

import kasa.KasaShare;
import kasa.PlatbaDruh;
import kasa.PlatbaPoddruh;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnSql;
import library.TngUtilities;

import swing.TngSwing;
import swing.table.TngTableModelSql;
import swing.table.TngTableRow;
import swing.table.TngVisualizerCena;

public class PanelPlatbaDruhEdit extends PanelTableEdit
{
	/**
	 * These indexes are both the positions in the column array and the positions in each row's
	 * values, so they must stay 0..COLUMNS-1 without gaps.
	 */
	private final static int IDX_KOD      =0;
	private final static int IDX_NAZOV    =1;
	private final static int IDX_DRUH     =2;
	private final static int IDX_PODDRUH  =3;
	private final static int IDX_MENA     =4;
	private final static int IDX_KURZ     =5;
	private final static int COLUMNS      =6;

	/**
	 * Keys into the shared filter tree; PanelPlatbaDruhFilter writes them and getFilter reads
	 * them.
	 */
	public final static String FILTER_KOD="Kod";
	public final static String FILTER_NAZOV="Nazov";

	public PanelPlatbaDruhEdit(boolean selectableMode)	{
		super(selectableMode,false);
		try {
			jbInit();
		}
		catch(Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void jbInit() throws Exception {
		setTitle(Nat.x("Zoznam druhov platieb"));
	}

	@Override
    public void tableInitialize()
	{
		super.tableInitialize();

		TngTableModelSql tm=getTableModel();
		tm.setConnection(KasaShare.connectionLocal);

		TngColumn[] c=new TngColumn[COLUMNS];
		// Column xx holds the payment code; it is also the sort column and the column the code
		// filter matches by prefix.
		c[IDX_KOD     ]=new TngColumnSql(Nat.x("Kód"),"xx");
		c[IDX_NAZOV   ]=new TngColumnSql(Nat.x("Názov"),"nazov");
		c[IDX_DRUH    ]=new TngColumnSql(Nat.x("Druh"),"druh");
		c[IDX_PODDRUH ]=new TngColumnSql(Nat.x("Poddruh"),"poddruh");
		c[IDX_MENA    ]=new TngColumnSql(Nat.x("Mena"),"mena");
		c[IDX_KURZ    ]=new TngColumnSql(Nat.x("Kurz"),"kurz",new TngVisualizerCena());
		tm.setColumns(c);

		tm.setSqlTable("c_platby");
		tm.setSqlFilterMain("");
		tm.setSqlOrder("xx");
	}

	@Override
    protected void tableRowValues(TngTableRow r)
	{
		// The stored kind is reduced to its first character, with '?' given as the fallback, and
		// replaced in place by its display name.
		char druh=TngUtilities.strFirstChar((String)r.values[IDX_DRUH],'?');
		r.values[IDX_DRUH]=PlatbaDruh.getDruhName(druh);

		String poddruh=(String)r.values[IDX_PODDRUH];
		// A null or empty subkind, or a code that PlatbaPoddruh.find does not know, is left
		// showing as stored.
		if (poddruh==null || poddruh.length()==0) return;

		PlatbaPoddruh platbaPoddruh=PlatbaPoddruh.find(poddruh);
		if (platbaPoddruh==null) return;
		r.values[IDX_PODDRUH]=platbaPoddruh.nazov;
	}

	@Override
    protected boolean openFilter()
	{
		return PanelPlatbaDruhFilter.runModal(filter);
	}

    @Override
    protected void tableAdd()
    {
        // The form returns the saved code, or null when the dialog is cancelled or fails.
        String key=PanelPlatbaDruhForm.runModal(PanelPlatbaDruhForm.MODE_ADD,null,KasaShare.connectionLocal);
        insertSqlRow(key);
    }

    @Override
    protected void tableEdit()
    {
        int row=getTable().getSelectedRow();
        String key=getTableModel().getPureRowKeyValue(row);
        if (key==null) return;

        // In edit mode the code itself may be changed, so updateSqlRow gets the key returned by
        // the form, not the one read from the row.
        key=PanelPlatbaDruhForm.runModal(PanelPlatbaDruhForm.MODE_EDIT,key,KasaShare.connectionLocal);
        updateSqlRow(row,key);
    }

    @Override
    protected void tableCopy()
    {
        int row=getTable().getSelectedRow();
        String key=getTableModel().getPureRowKeyValue(row);
        if (key==null) return;

        key=PanelPlatbaDruhForm.runModal(PanelPlatbaDruhForm.MODE_COPY,key,KasaShare.connectionLocal);
        insertSqlRow(key);
    }

    @Override
    protected void tableDelete()
    {
    	int row=getTable().getSelectedRow();
    	String key=getTableModel().getPureRowKeyValue(row);
        if (key==null) return;

        // The row is erased only after confirmation; an erase failure is shown and the panel keeps
        // running.
        if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte vymazať druh platby %1?",key))) return;
        try {
	        getTableModel().eraseRow(row);
        }
        catch(Exception e) {
        	 TngSwing.exceptionShow(e);
        }
    }

	@Override
    protected String getFilter()
    {
		// Each non-empty value adds one condition through andFilter. For example, code "K" and
		// name "kar" give a prefix match on xx plus a case-insensitive contains on nazov. With
		// both values empty the result is an empty string.
		StringBuilder filterSql=new StringBuilder();
		String value;

		value=filter.getString(FILTER_KOD);
		if (value!=null && value.length()!=0)
			andFilter(filterSql,Filter.startsWith("xx",value));

		value=filter.getString(FILTER_NAZOV);
		if (value!=null && value.length()!=0)
			andFilter(filterSql,Filter.containsInsensitive("nazov",value));

		return filterSql.toString();
    }
}
