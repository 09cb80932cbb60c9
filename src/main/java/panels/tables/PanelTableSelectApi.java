/*
 * Hosts a table in a panel that can pick a row, with an optional quick-filter strip, an info area
 * and a toolbar for filtering, column resizing, paging, position display and OK/Cancel. The
 * constructor builds the table model first, then the layout, then key listeners. Subclasses plug
 * in through overridable hooks: tableRowValues and afterChangeRowMarkSelect, called from an
 * anonymous table model; openFilter and getFilter, which supply the filter dialog and SQL text;
 * and enterPressed and deletePressed. The public filter tree is shared state that filter dialogs
 * fill and getFilter reads when tableRefresh pushes the SQL filter into the model before
 * reloading.
 */
package panels.tables;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import library.Nat;
import library.TngPrmTree;

import panels.TngPanel;
import panels.buttons.ToolsButtonDefault;

import swing.Icons;
import swing.TngSwing;
import swing.component.TngButtonCancel;
import swing.component.TngButtonOk;
import swing.component.TngLabel;
import swing.component.TngScrollPane;
import swing.table.TngTable;
import swing.table.TngTableModelApi;
import swing.table.TngTableRow;

/**
 * PanelTableSelectApi: Tabuľka pre API.
 */

public class PanelTableSelectApi extends TngPanel {

    private BorderLayout borderLayout1 = new BorderLayout();
    private TngScrollPane jScrollPane = new TngScrollPane();
    private JPanel jPanelTop = new JPanel();
    private GridBagLayout gridBagLayoutTop = new GridBagLayout();
    private JPanel jPanelToolbar = new JPanel();
    private GridBagLayout gridBagLayoutToolbar = new GridBagLayout();
    private JPanel jPanelQuick = new JPanel();
    private GridBagLayout gridBagLayoutQuick = new GridBagLayout();
    private JPanel jPanelInfo = new JPanel();
    private GridBagLayout gridBagLayoutInfo = new GridBagLayout();

    private TngTable jTable = new TngTable();
    private TngLabel jPosition = new TngLabel();

    /**
     * Decides whether OK is shown and enabled (resolveButtons), and through that whether Enter or
     * a double click can confirm.
     */
    private boolean selectableMode = true;
    /**
     * When true, jbInit adds a row header and a corner select component to the scroll pane, and
     * the table is made row-markable.
     */
    private boolean markableMode = false;
    /**
     * When true, doBeforeShow opens the filter before the panel is shown.
     */
    private boolean filterOnShow = true;

    /**
     * Filter values shared with subclasses and their filter dialogs. getFilter turns them into
     * SQL.
     */
    public TngPrmTree filter = new TngPrmTree();

    private ToolsButtonDefault jPagePrev = new ToolsButtonDefault();
    private ToolsButtonDefault jPageNext = new ToolsButtonDefault();
    private ToolsButtonDefault jHome = new ToolsButtonDefault();
    private ToolsButtonDefault jEnd = new ToolsButtonDefault();
    private ToolsButtonDefault jFilter = new ToolsButtonDefault();
    private ToolsButtonDefault jResize = new ToolsButtonDefault();

    private TngButtonCancel jCancel = new TngButtonCancel();
    private TngButtonOk jOk = new TngButtonOk();

    /**
     * The defaults are selectable, filter on show and not markable.
     */
    public PanelTableSelectApi() {
        this(true, true, false);
    }

    public PanelTableSelectApi(boolean selectableMode, boolean filterOnShow) {
        this(selectableMode, filterOnShow, false);
    }

    public PanelTableSelectApi(boolean selectableMode, boolean filterOnShow, boolean markableMode) {
        this.selectableMode = selectableMode;
        this.filterOnShow = filterOnShow;
        this.markableMode = markableMode;
        // tableInitialize runs inside this constructor, so a subclass override runs before that
        // subclass's own field initializers. Such overrides must only use static or shared data.
        try {
            tableInitialize();
            jbInit();
            listenerInit();
        } catch (Exception e) {
            TngSwing.exceptionShow(e);
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        this.setSize(new Dimension(872, 313));
        jPanelTop.setLayout(gridBagLayoutTop);
        jPanelToolbar.setLayout(gridBagLayoutToolbar);
        jPanelQuick.setLayout(gridBagLayoutQuick);
        jPanelInfo.setLayout(gridBagLayoutInfo);
        jPanelTop.setOpaque(false);
        jPanelToolbar.setOpaque(false);
        jPanelQuick.setOpaque(false);
        jPanelInfo.setOpaque(false);
        jPagePrev.setIcon(Icons.getIcon("arrow_pgup.png"));
        jPagePrev.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tablePreviousPage();
            }
        });
        jPagePrev.setHitKeyText("Page Up");
        jPagePrev.setHorizontalAlignment(jPagePrev.CENTER);
        jPageNext.setIcon(Icons.getIcon("arrow_pgdown.png"));
        jPageNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tableNextPage();
            }
        });
        jPageNext.setHitKeyText("Page Down");
        jPageNext.setHorizontalAlignment(jPageNext.CENTER);
        jHome.setIcon(Icons.getIcon("arrow_home.png"));
        jHome.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tableHome();
            }
        });
        jHome.setHitKeyText("Home");
        jHome.setHorizontalAlignment(jHome.CENTER);
        jEnd.setIcon(Icons.getIcon("arrow_end.png"));
        jEnd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tableEnd();
            }
        });
        jEnd.setHitKeyText("End");
        jEnd.setHorizontalAlignment(jEnd.CENTER);

        jResize.setIcon(Icons.getIcon("arrow_resize.png"));
        jResize.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tableResize();
            }
        });
        jResize.setHitKey(KeyEvent.VK_F6);
        jResize.setHorizontalAlignment(jResize.CENTER);
        jCancel.setFocusable(false);
        jCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dlgCancelAction();
            }
        });
        jOk.setFocusable(false);
        jOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dlgOkAction();
            }
        });

        jFilter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tableFilter();
            }
        });
        jFilter.setHitKey(KeyEvent.VK_F5);
        jFilter.setIcon(Icons.getIcon("filter.png"));
        jFilter.setHorizontalAlignment(jFilter.CENTER);
        jPosition.setText(Nat.nox("0/0"));
        jPosition.setHorizontalAlignment(jPosition.LEFT);
        jScrollPane.getViewport().add(jTable, null);
        if (markableMode) {
            jScrollPane.setRowHeaderView(jTable.getRowHeader());
            jScrollPane.setCorner(jScrollPane.UPPER_LEFT_CORNER, new PanelTableCornerSelect(jTable));
        }

        // The toolbar is one row with columns 0 to 8. Only jPosition has weight 1.0, so it takes
        // the extra width and pushes OK and Cancel to the right edge.
        jPanelToolbar.add(jFilter, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jResize, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jPagePrev, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jPageNext, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jHome, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jEnd, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jPosition, new GridBagConstraints(6, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

        jPanelToolbar.add(jOk, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jCancel, new GridBagConstraints(8, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelTop.add(jPanelQuick, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 15), 0, 0));
        jPanelTop.add(jPanelToolbar, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
        // The info panel spans both columns of the second row, under the quick strip and the
        // toolbar.
        jPanelTop.add(jPanelInfo, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
        jTable.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                tableMouseReleased(e);
            }
        });
        // Adjusting events are skipped, so the position label updates once when a selection drag
        // ends rather than for every intermediate row.
        jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    rowSelectionChanged();
                }
            }
        });

        this.add(jPanelTop, BorderLayout.NORTH);
        this.add(jScrollPane, BorderLayout.CENTER);

        jTable.setFocusable(true);
        jTable.setRowMarkable(markableMode);

        // The quick strip stays hidden until addQuickComponent adds something to it.
        setQuickVisible(false);
        resolveButtons();
    }

    protected void resolveButtons() {
        jOk.setVisible(selectableMode);
        jOk.setEnabled(selectableMode);
    }

    protected void listenerInit() {
        // Enter and Delete are consumed so that the table's own handling of those keys does not
        // also run, and the subclass hooks act instead.
        jTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    e.consume();
                    enterPressed();
                }
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    e.consume();
                    deletePressed();
                }
            }
        });
    }

    protected void enterPressed() {
        // With selectableMode false, OK is disabled, so doClick fires no action and Enter or a
        // double click does nothing.
        jOk.doClick();
    }

    protected void deletePressed() {
    }

    public boolean isSelectableMode() {
        return selectableMode;
    }

    public boolean isFilterOnShow() {
        return filterOnShow;
    }

    /**
     * jCancel is registered as the dialog's close button. With filterOnShow the result is
     * openFilter's, which is false in this class unless a subclass overrides it.
     */
    public boolean doBeforeShow() {
        dlgCloseButton(jCancel);
        if (!filterOnShow) return true;
        return openFilter();
    }

    public void doAfterShow() {
        tableRefresh();
    }

    protected void tableMouseReleased(MouseEvent e) {
        // A double click is treated like Enter: it confirms through the OK button.
        if (e.getClickCount() == 2) {
            enterPressed();
        }
    }

    protected void rowSelectionChanged() {
        // Shows the 1-based position over the model's row count. For example, the fifth row of 10
        // gives "5/10", and a selected index of -1 gives "0/10".
        int count = jTable.getModel().getRowCount();
        int row = jTable.getSelectedRow();
        jPosition.setText((row + 1) + "/" + count);
    }

    public TngTable getTable() {
        return jTable;
    }

    public TngTableModelApi getTableModel() {
        TableModel tm = jTable.getModel();
        if (tm instanceof TngTableModelApi) {
            return (TngTableModelApi) tm;
        }
        // Reached when something has replaced the model built in tableInitialize with one of a
        // different type.
        throw new IllegalArgumentException(Nat.nox("Table model is not %1 but %2", TngTableModelApi.class.getName(), tm.getClass().getName()));
    }

    protected void tableInitialize() {
        // Wraps the base model so that each row first gets its default values and then passes
        // through tableRowValues, and so that mark toggles are reported to
        // afterChangeRowMarkSelect after the model has updated.
        TngTableModelApi tm = new TngTableModelApi() {
            protected void getRowValues(TngTableRow r) {
                super.getRowValues(r);
                tableRowValues(r);
            }

            public void changeRowMarkSelect(int row) {
                super.changeRowMarkSelect(row);
                PanelTableSelectApi.this.afterChangeRowMarkSelect(row);
            }
        };
        jTable.setModel(tm);
    }

    protected void tableRowValues(TngTableRow r) {
    }

    protected void afterChangeRowMarkSelect(int row) {
    }

    protected void tableRowValuesAsync(TngTableRow r) {
    }

    protected void tableResize() {
        jTable.tableAutoresizeVisible(true);
    }

    protected void tableHome() {
        jTable.toFirstRow();
    }

    protected void tableEnd() {
        jTable.toLastRow();
    }

    protected void tablePreviousPage() {
        jTable.toPrevPage();
    }

    protected void tableNextPage() {
        jTable.toNextPage();
    }

    protected boolean openFilter() {
        return false;
    }

    public void tableFilter() {
        // The table reloads only when the filter dialog reports a confirmed change. Otherwise the
        // current rows stay.
        if (openFilter()) {
            tableRefresh();
        }
    }

    protected String getFilter() {
        return null;
    }


    public void tableRefresh() {
        TngTableModelApi tm = getTableModel();
        // The filter must be set before refreshAndReset, or the reload would use the previous
        // condition. In this class getFilter returns null.
        tm.setSqlFilterExt(getFilter());
        jTable.refreshAndReset();
    }

    public void andFilter(StringBuilder filter, String f) {
        // A null builder, a null fragment or an empty fragment is ignored. For example, appending
        // "A" to an empty builder gives "A", and then "B" gives "A AND B".
        if (filter == null || f == null || f.length() == 0) {
            return;
        }
        if (filter.length() != 0) {
            filter.append(" AND ");
        }
        filter.append(f);
    }

    public void setFilterVisible(boolean visible) {
        jFilter.setVisible(visible);
    }

    public void setQuickVisible(boolean visible) {
        jPanelQuick.setVisible(visible);
    }

    /**
     * Row index for the next info component. Each call stacks the component one row lower in
     * jPanelInfo's single column.
     */
    private int infoComponentIndex = 2;

    public void addInfoComponent(JComponent component) {
        jPanelInfo.add(component, new GridBagConstraints(0, infoComponentIndex++, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Next free column in the quick strip. A call with a label uses two columns: with the index at
     * 2, the label goes to column 2, the component to column 3, and the next call starts at 4.
     */
    private int quickComponentIndex = 2;

    public void addQuickComponent(String label, JComponent component) {
        if (label != null && label.length() != 0) {
            TngLabel l = new TngLabel();
            l.setText(label);
            jPanelQuick.add(l, new GridBagConstraints(quickComponentIndex++, 0, 1, 1, 0.0, 0.0
                    , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        }
        jPanelQuick.add(component, new GridBagConstraints(quickComponentIndex++, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        setQuickVisible(true);
    }

}
