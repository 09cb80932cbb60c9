/*
 * Lists saved bills from the table pckasaucty, one row per h_ucet, so the user can load one or
 * more of them into a Voucher, open a bill's rows, print it or delete bills. runModal builds the
 * panel, and setData stores the voucher, the exclusion list and the connection, fills the customer
 * combo and sets the table's connection before the dialog opens. On confirm, doSave loads the
 * marked bills, or the selected one, through Ucet.loadUcetToVoucher, unless the rows dialog
 * already loaded them. The customer combo, the filter dialog and reader scans all feed getFilter.
 * setZakaznikIndex stops programmatic combo changes from clearing the filter or refreshing.
 */
package panels.tables;

import design.Design;

import devices.ReadersListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

import kasa.KasaUtilities;
import kasa.PrintUcet;
import kasa.Voucher;
import kasa.WindowDialog;

import library.Filter;
import library.Nat;
import library.TngColumn;
import library.TngColumnSql;
import library.TngConnection;
import library.TngUtilities;

import panels.buttons.ToolsButtonDefault;

import plugin.Ucet;
import plugin.UcetHead;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngComboBox;
import swing.component.TngLabel;
import swing.table.TngTableModelSql;
import swing.table.TngTableRow;
import swing.table.TngVisualizer;
import swing.table.TngVisualizerDateTime;

/**
 * Vyber ulozenych uctov na nacitanie do dokladu, filtrovany podla zakaznika.
 */

public class PanelUcetVydajLoad extends PanelTableSelect implements ReadersListener {
    private ToolsButtonDefault jRiadky = new ToolsButtonDefault();
    private ToolsButtonDefault jPrint = new ToolsButtonDefault();
    private ToolsButtonDefault jDelete = new ToolsButtonDefault();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JPanel panelHeader = new JPanel();
    private TngLabel jLabelZakaznik = new TngLabel();
    private TngComboBox jZakaznik = new TngComboBox();

    public PanelUcetVydajLoad() throws Exception {
	super(true, false, true);
	jbInit();
    }

    private void jbInit() throws Exception {
	setTitle(Nat.x("Načítať účet"));

	jPrint.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		jPrint_actionPerformed();
	    }
	});
	jPrint.setHitKey(KeyEvent.VK_F3);
	jPrint.setIcon(Icons.getIcon("print.png"));
	jPrint.setHorizontalAlignment(JLabel.CENTER);
	addQuickComponent(null, jPrint);
	// The print button is shown only when PrintUcet.canPrint() allows it.
	jPrint.setVisible(PrintUcet.canPrint());

	jRiadky.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		jRiadky_actionPerformed();
	    }
	});
	jRiadky.setHitKey(KeyEvent.VK_F4);
	jRiadky.setIcon(Icons.getIcon("edit.png"));
	jRiadky.setHorizontalAlignment(JLabel.CENTER);
	addQuickComponent(null, jRiadky);

	jDelete.setIcon(Icons.getIcon("delete.png"));
	jDelete.setHorizontalAlignment(JLabel.CENTER);
	jDelete.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		jDelete_actionPerformed();
	    }
	});
	jDelete.setHitKey(KeyEvent.VK_F8);
	// The delete button is hidden when Ucet.canDelete() is false; deletePressed checks this
	// visibility too.
	jDelete.setVisible(Ucet.canDelete());
	addQuickComponent(null, jDelete);

	panelHeader.setOpaque(false);
	panelHeader.setLayout(gridBagLayout1);

	jLabelZakaznik.setText(Nat.x("Zákazník"));
	jZakaznik.setFocusable(false);
	jZakaznik.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		jZakaznik_itemStateChanged(e);
	    }
	});
	panelHeader.add(jLabelZakaznik, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
	panelHeader.add(jZakaznik, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

	addInfoComponent(panelHeader);
    }

    /**
     * The delete key goes through the button only while the button is visible, so a hidden delete
     * button also disables the key.
     */
    protected void deletePressed() {
	if (jDelete.isVisible()) {
	    jDelete.doClick();
	}
    }

    private Voucher voucher;
    /**
     * SQL list fragment that is spliced into "xx not in(...)"; an empty string means nothing is
     * excluded, and it must not be null because length() is called on it.
     */
    private String without;
    /**
     * Set when the rows dialog has already loaded data, so doSave returns true without loading the
     * table selection again.
     */
    private boolean savedInRows = false;
    private TngConnection master;

    /**
     * The fields are assigned before setZakaznici runs, because it reads voucher, without and
     * master.
     */
    private void setData(Voucher voucher, String without, TngConnection master) {
	this.voucher = voucher;
	this.without = without;
	this.master = master;
	setZakaznici();

	TngTableModelSql tm = getTableModel();
	tm.setConnection(master);
	if (without.length() != 0) {
	    tm.setSqlFilterMain("xx not in(" + without + ")");
	}
    }

    // pri programovej zmene vyberu zakaznika sa tabulka neobnovuje
    private boolean canRefreshOnZakaznikStateChanged;

    /**
     * The combo list always starts with an "all bills" entry whose exists flag stays false, so
     * getFilter adds no customer condition for it. One entry follows for each distinct customer
     * triple. The voucher's own customer is preselected when it has a zaktyp and matches; for
     * example, a match on the third result row gives index 3, because "all" holds index 0. With no
     * match, index 0 stays selected.
     */
    private void setZakaznici() {
	UcetHead zakInit = new UcetHead();
	zakInit.fromVoucher(voucher);

	Vector<UcetHead> zakaznici = new Vector<UcetHead>();
	Statement st = null;
	try {
	    int found = 0;

	    UcetHead all = new UcetHead();
	    all.zakmeno = Nat.x("* všetky účty *");
	    zakaznici.add(all);

	    String where = "";
	    if (without.length() != 0) {
		where = " WHERE xx not in(" + without + ")";
	    }
	    // The same exclusion is applied, so the combo offers only customers that still have bills
	    // in the list; nulls first puts the "no customer" entry right after "all".
	    st = master.execStatement(st, "SELECT h_zakaznik,h_zakmeno,h_zaktyp FROM pckasaucty" + where + " GROUP BY h_zakaznik,h_zakmeno,h_zaktyp ORDER BY h_zakaznik nulls first,h_zakmeno");
	    ResultSet rs = st.getResultSet();
	    while (rs.next()) {
		UcetHead zak = new UcetHead();
		zak.exists = true;
		zak.zakaznik = rs.getString(1);
		zak.zakmeno = rs.getString(2);
		zak.zaktyp = rs.getString(3);
		if (zak.zakaznik == null) {
		    zak.zakmeno = Nat.x("* žiaden zákazník *");
		}
		if (zakInit.zaktyp != null && zakInit.isZakaznikEquals(zak)) {
		    found = zakaznici.size();
		}
		zakaznici.add(zak);
	    }

	    jZakaznik.setModel(new DefaultComboBoxModel(zakaznici));
	    // Selecting through setZakaznikIndex keeps the initial preselection from clearing the
	    // filter or refreshing the table.
	    setZakaznikIndex(found);
	} catch (Throwable e) {
	    TngSwing.exceptionShow(e);
	} finally {
	    // The statement is closed even when the query or the model setup throws.
	    master.close(st);
	}
    }

    /**
     * The flag is lowered only while the selection changes, and it is restored in finally even if
     * setSelectedIndex throws. An index of -1 clears the selection, so getFilter sees null and
     * adds no customer condition.
     */
    private void setZakaznikIndex(int index) {
	try {
	    canRefreshOnZakaznikStateChanged = false;
	    jZakaznik.setSelectedIndex(index);
	} finally {
	    canRefreshOnZakaznikStateChanged = true;
	}
    }

    /**
     * These indices must match the column array built in tableInitialize and the values read in
     * tableRowValues.
     */
    private static final int IDX_UCET = 0;
    private static final int IDX_ZAKAZNIK = 1;
    private static final int IDX_ZAKMENO = 2;
    private static final int IDX_POZNAMKA = 3;
    private static final int IDX_XD = 4;
    private static final int IDX_RIADKY = 5;
    private static final int IDX_POKLADNIK = 6;
    private static final int IDX_ZMAZANY = 7;
    private static final int COLUMNS = 8;

    /**
     * Returns -1 when no row is selected, the cell is empty, or the value does not parse as an
     * integer; every caller stops on a negative result.
     */
    private int getSelectedUcet() {
	String h = getTable().getSelectedColumnValueAsString(IDX_UCET);
	if (h == null || h.length() == 0) {
	    return -1;
	}
	return TngUtilities.strToInt(h, -1);
    }

    private void jRiadky_actionPerformed() {
	int ucet = getSelectedUcet();
	if (ucet < 0) {
	    return;
	}
	// A result of 1 marks the data as already loaded and confirms the dialog through enterPressed;
	// a result of 2 only refreshes the table; any other result does nothing.
	int r = PanelUcetRowsLoad.runModal(voucher, ucet, null, without, master);
	if (r == 1) {
	    savedInRows = true;  //na to aby sa neloadovali data z tabulky
	    enterPressed();
	    return;
	} else if (r == 2) {
	    tableRefresh();
	}
    }

    private void jPrint_actionPerformed() {
	int ucet = getSelectedUcet();
	if (ucet < 0) {
	    return;
	}
	KasaUtilities.printUcet(ucet, null, 1, master);
    }

    private void jDelete_actionPerformed() {
	// Marked rows take priority: getSqlFilterMarked returns null when nothing is marked, and then
	// only the selected bill is used. Every row of the chosen bills is deleted after confirmation.
	// The table refreshes only when the delete and the commit succeed.
	TngTableModelSql tm = getTableModel();
	String filter = tm.getSqlFilterMarked("h_ucet");
	if (filter == null) {
	    int ucet = getSelectedUcet();
	    if (ucet < 0) {
		return;
	    }
	    filter = "h_ucet=" + ucet;
	}

	if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte zmazať označené účty?"))) {
	    return;
	}

	try {
	    String sql = "delete from pckasaucty where " + filter;
	    master.exec(sql);
	    master.commit();
	} catch (Throwable e) {
	    TngSwing.exceptionShow(e);
	    return;
	}
	tableRefresh();
    }

    /**
     * Uses the same choice between marked rows and the selected row as the delete action. In the
     * single-bill case the exclusion list is added to the filter, and the result is false when
     * nothing is selected.
     */
    public boolean doSave() throws Exception {
	if (savedInRows) {
	    return true;
	}

	TngTableModelSql tm = getTableModel();
	String filter = tm.getSqlFilterMarked("h_ucet");
	if (filter == null) {
	    int ucet = getSelectedUcet();
	    if (ucet < 0) {
		return false;
	    }
	    filter = "h_ucet=" + ucet;
	    if (without.length() != 0) {
		filter += " AND xx not in(" + without + ")";
	    }
	}

	return Ucet.loadUcetToVoucher(voucher, filter, master);
    }

    /**
     * Because the query groups by h_ucet, every other column is an aggregate: MIN takes the header
     * values of the bill and COUNT(*) gives its number of rows. In the "Zrušený" column, NVL2
     * yields 1 only for rows whose zmazane is null, so the count is the number of rows not
     * deleted; when that count is 0 the column becomes 'A', otherwise null.
     */
    public void tableInitialize() {
	super.tableInitialize();

	TngColumn[] c = new TngColumn[COLUMNS];
	c[IDX_UCET] = new TngColumnSql(Nat.x("Účet"), "h_ucet", new TngVisualizer(4));
	c[IDX_ZAKAZNIK] = new TngColumnSql(Nat.x("Zákazník"), "zakaznik", "MIN(h_zakaznik)", null);
	c[IDX_ZAKMENO] = new TngColumnSql(Nat.x("Meno"), "zakmeno", "MIN(h_zakmeno)", null);
	c[IDX_POZNAMKA] = new TngColumnSql(Nat.x("Poznámka"), "poznamka", "MIN(h_poznamka)", null);
	c[IDX_XD] = new TngColumnSql(Nat.x("Dátum a čas"), "xd", "MIN(xd)", new TngVisualizerDateTime(KasaUtilities.fmtDateHm));
	c[IDX_RIADKY] = new TngColumnSql(Nat.x("Riadky"), "riadky", "COUNT(*)", new TngVisualizer(4));
	c[IDX_POKLADNIK] = new TngColumnSql(Nat.x("Pokladník"), "pokladnik", "MIN(h_pokladnik)", null);
	c[IDX_ZMAZANY] = new TngColumnSql(Nat.x("Zrušený"), "zruseny", "decode(count(NVL2(zmazane,null,1)),0,'A',null)", null);

	TngTableModelSql tm = getTableModel();
	tm.setColumns(c);
	tm.setSqlTable("pckasaucty");
	tm.setSqlGroup("h_ucet");
	tm.setSqlOrder("h_ucet");
    }

    /**
     * Bills whose rows are all deleted, so that the "Zrušený" column is non-null, are drawn in the
     * deleted color.
     */
    protected void tableRowValues(TngTableRow r) {
	if (r.values[IDX_ZMAZANY] != null) {
	    r.foregroundColor = Design.COLOR_DELETED;
	}
    }

    /**
     * Returns false when the filter dialog is cancelled. After it is confirmed, the combo
     * selection is cleared so that only the dialog's criteria apply.
     */
    protected boolean openFilter() {
	if (!PanelUcetFilter.runModal(filter)) {
	    return false;
	}
	setZakaznikIndex(-1);
	return true;
    }

    /**
     * ReadersListener
     */
    public void codeReaded(Object device, String code, int type) {
	// A scanned code replaces every criterion with a customer-code prefix and clears the combo, so
	// the scan alone decides the list.
	filter.clear();
	filter.setString(FILTER_ZAKAZNIK, KasaUtilities.resolveZakaznikCode(type, code));
	setZakaznikIndex(-1);
	tableRefresh();
    }

    // FILTER
    public static final String FILTER_ZAKAZNIK = "Zakaznik";
    public static final String FILTER_MENO = "Meno";
    public static final String FILTER_POZNAMKA = "Poznamka";

    private void jZakaznik_itemStateChanged(ItemEvent e) {
	// Deselect events are ignored, so one user change causes one refresh.
	if (e.getStateChange() != ItemEvent.SELECTED) {
	    return;
	}

	if (canRefreshOnZakaznikStateChanged) {
	    // Picking a customer by hand drops the dialog criteria, which leaves the combo as the only
	    // condition.
	    filter.clear();
	    tableRefresh();
	}
    }

    // zdvojenie apostrofov pre SQL retazec
    private static String sqlQuote(String s) {
	// Doubles apostrophes, so O'Neil becomes O''Neil inside the quoted literal; null passes
	// through unchanged.
	return s == null ? null : s.replace("'", "''");
    }

    /**
     * Joins conditions with andFilter. A real combo customer is matched exactly, or with IS NULL
     * for the "no customer" entry, and its type is compared through Filter.equalsOrNull. After
     * that, each non-empty dialog field adds a prefix or case-insensitive contains match. The
     * result is an empty string when no condition applies.
     */
    protected String getFilter() {
	StringBuilder h = new StringBuilder();
	UcetHead zak = (UcetHead) jZakaznik.getSelectedItem();
	if (zak != null && zak.exists) {
	    if (zak.zakaznik == null) {
		andFilter(h, "h_zakaznik IS NULL");
	    } else {
		andFilter(h, "h_zakaznik='" + sqlQuote(zak.zakaznik) + "' and " + Filter.equalsOrNull("h_zaktyp", zak.zaktyp));
	    }
	}

	String p = filter.getString(FILTER_ZAKAZNIK);
	if (p != null && p.length() != 0) {
	    andFilter(h, Filter.startsWith("h_zakaznik", p));
	}

	p = filter.getString(FILTER_MENO);
	if (p != null && p.length() != 0) {
	    andFilter(h, Filter.containsInsensitive("h_zakmeno", p));
	}

	p = filter.getString(FILTER_POZNAMKA);
	if (p != null && p.length() != 0) {
	    andFilter(h, Filter.containsInsensitive("h_poznamka", p));
	}

	return h.toString();
    }

    public static boolean runModal(Voucher voucher, String without, TngConnection master) {
	try {
	    PanelUcetVydajLoad p = new PanelUcetVydajLoad();
	    p.setData(voucher, without, master);
	    // Returns the dialog's result; any failure while building or showing the panel is shown to
	    // the user and gives false.
	    return WindowDialog.runModal(p, 96);
	} catch (Throwable e) {
	    TngSwing.exceptionShow(e);
	    return false;
	}
    }
}
