/*
 * Lists product groups from c_skdruh over KasaShare.connectionLocal, showing xx and nazov ordered
 * by xx, and manages them through the inherited table machinery. Add, edit and copy open
 * PanelTovskupForm and pass the key it returns to insertSqlRow or updateSqlRow. Delete asks for
 * confirmation first and then erases the selected row. The filter action edits the shared tree
 * with PanelTovskupFilter, and getFilter turns its two entries into query conditions. In
 * selectable mode doSave records the chosen code for getTovskup.
 */
package panels.tables;

import kasa.KasaShare;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnSql;

import swing.TngSwing;
import swing.table.TngTableModelSql;

public class PanelTovskupEdit extends PanelTableEdit {
    private String selectedTovskup;

    /**
     * These are positions in the column array built by tableInitialize. IDX_KOD is also the column
     * doSave reads the selected code from, so the two uses must change together.
     */
    private static final int IDX_KOD = 0;
    private static final int IDX_NAZOV = 1;
    private static final int COLUMNS = 2;

    /**
     * Keys in the filter tree, shared with PanelTovskupFilter so that what it saves is exactly
     * what getFilter reads.
     */
    public static final String FILTER_KOD = "Kod";
    public static final String FILTER_NAZOV = "Nazov";


    public PanelTovskupEdit(boolean selectableMode) {
        super(selectableMode, false);
        // Setup errors are shown rather than thrown, so construction still completes.
        try {
            jbInit();
        } catch(Exception e) {
            TngSwing.exceptionShow(e);
        }
    }

    public String getTovskup() {
        return selectedTovskup;
    }

    @Override
    public boolean doSave() throws Exception {
        // A null or empty code refuses the save with a message, and the result of msgNovalid
        // becomes doSave's result.
        selectedTovskup = getTable().getSelectedColumnValueAsString(IDX_KOD);
        if (selectedTovskup == null || selectedTovskup.length() == 0)
            return TngSwing.msgNovalid(Nat.x("Nie je zvolená žiadna tovarová skupina"));
        return true;
    }

    private void jbInit() throws Exception {
        this.setTitle(Nat.x("Zoznam tovarových skupín"));
    }

    @Override
    public void tableInitialize() {
        super.tableInitialize();
        TngTableModelSql tm = getTableModel();
        tm.setConnection(KasaShare.connectionLocal);
        TngColumn[] c = new TngColumn[COLUMNS];
        c[IDX_KOD] = new TngColumnSql(Nat.x("Kód"), "xx");
        c[IDX_NAZOV] = new TngColumnSql(Nat.x("Názov"), "nazov");
        tm.setColumns(c);
        tm.setSqlTable("c_skdruh");
        tm.setSqlOrder("xx");
    }

    @Override
    protected boolean openFilter() {
        return PanelTovskupFilter.runModal(filter);
    }

    @Override
    protected void tableAdd() {
        // The form's runModal returns null when cancelled or failing, and that value goes to
        // insertSqlRow unchanged.
        String key = PanelTovskupForm.runModal(PanelTovskupForm.MODE_ADD, null, KasaShare.connectionLocal);
        insertSqlRow(key);
    }

    @Override
    protected void tableEdit() {
        int row = getTable().getSelectedRow();
        String key = getTableModel().getPureRowKeyValue(row);
        if (key == null)
            return;
        // The form may rename the group, so the row is refreshed under the returned code rather
        // than the old key.
        key = PanelTovskupForm.runModal(PanelTovskupForm.MODE_EDIT, key, KasaShare.connectionLocal);
        updateSqlRow(row, key);
    }

    @Override
    protected void tableCopy() {
        int row = getTable().getSelectedRow();
        String key = getTableModel().getPureRowKeyValue(row);
        if (key == null)
            return;
        key = PanelTovskupForm.runModal(PanelTovskupForm.MODE_COPY, key, KasaShare.connectionLocal);
        insertSqlRow(key);
    }

    @Override
    protected void tableDelete() {
        int row = getTable().getSelectedRow();
        String key = getTableModel().getPureRowKeyValue(row);
        if (key == null)
            return;
        if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte vymazať tovarovú skupinu %1?", key)))
            return;
        try {
            getTable().getTableModel().eraseRow(row);
        } catch (Exception e) {
            TngSwing.exceptionShow(e);
        }
    }

    @Override
    protected String getFilter() {
        // Each non-empty entry adds one condition through andFilter: Kod as a prefix of xx, Nazov
        // as a case-insensitive substring of nazov. With Kod "AB" and Nazov empty, only the prefix
        // condition is built. With both empty, the result is an empty string.
        StringBuilder sb = new StringBuilder();
        String value = filter.getString(FILTER_KOD);
        if (value != null && value.length() != 0)
            andFilter(sb, Filter.startsWith("xx", value));
        value = filter.getString(FILTER_NAZOV);
        if (value != null && value.length() != 0)
            andFilter(sb, Filter.containsInsensitive("nazov", value));
        return sb.toString();
    }
}
