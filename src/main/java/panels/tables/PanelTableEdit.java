/*
 * Base panel that shows an SQL-backed TngTable beneath a top area holding an optional quick-entry
 * row, a toolbar and an info row. The toolbar has add, edit, copy, delete, filter, resize, paging
 * and OK/Cancel buttons. Buttons, double-click and the Insert, Enter, numpad-plus and Delete keys
 * all route into protected hooks such as tableAdd or tableEdit, which are empty here for
 * subclasses to fill. Before the dialog shows, openFilter may run; after it shows, tableRefresh
 * pushes getFilter into the model and reloads. Per-row customisation flows through tableRowValues,
 * which the model calls for every row it loads.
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
import javax.swing.SwingConstants;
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
import swing.table.TngTableModelSql;
import swing.table.TngTableRow;

public class PanelTableEdit extends TngPanel {
    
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
    
    private ToolsButtonDefault jPagePrev = new ToolsButtonDefault();
    private ToolsButtonDefault jPageNext = new ToolsButtonDefault();
    private ToolsButtonDefault jHome = new ToolsButtonDefault();
    private ToolsButtonDefault jEnd = new ToolsButtonDefault();
    private ToolsButtonDefault jResize = new ToolsButtonDefault();

    private TngButtonCancel jCancel = new TngButtonCancel();
    private TngButtonOk jOk = new TngButtonOk();

    private ToolsButtonDefault jAdd = new ToolsButtonDefault();
    private ToolsButtonDefault jEdit = new ToolsButtonDefault();
    private ToolsButtonDefault jCopy = new ToolsButtonDefault();
    private ToolsButtonDefault jDelete = new ToolsButtonDefault();
    private ToolsButtonDefault jFilter = new ToolsButtonDefault();
 
    private TngTable jTable = new TngTable();
    private TngLabel jPosition = new TngLabel();
    
    /**
     * When true the panel acts as a picker: the OK button is shown and enabled, and a double-click
     * confirms instead of editing.
     */
    private boolean selectableMode = false;
    protected TngPrmTree filter = new TngPrmTree();
    /**
     * Whether doBeforeShow must run openFilter and let its result decide if the panel opens.
     */
    private boolean filterOnShow = true;


    public PanelTableEdit() {
    	this(false, false);
    }
    
    /**
     * Order matters: jbInit and listenerInit use the table, which needs the model set by
     * tableInitialize. These hooks are overridable and run from the constructor, so a subclass
     * override executes before that subclass's own field initialisers. Any exception is shown to
     * the user and leaves the panel partly built rather than propagating.
     */
    public PanelTableEdit(boolean selectableMode, boolean filterOnShow) {
    	this.selectableMode = selectableMode;
    	this.filterOnShow = filterOnShow;
        try {
        	tableInitialize();
            jbInit();
            listenerInit();
        }
        catch (Exception e) {
            TngSwing.exceptionShow(e);
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        this.setSize(new Dimension(1039, 300));
        // Waiting for getValueIsAdjusting to be false updates the position label once per finished
        // selection, not for each step of a mouse drag.
        jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if(!e.getValueIsAdjusting()) {
                    rowSelectionChanged();
                }
            }
        });
        jPanelTop.setLayout(gridBagLayoutTop);
        jPanelToolbar.setLayout(gridBagLayoutToolbar);
        jPanelQuick.setLayout(gridBagLayoutQuick);
        jPanelInfo.setLayout(gridBagLayoutInfo);
        jPanelTop.setOpaque(false);
        jPanelToolbar.setOpaque(false);
        jPanelQuick.setOpaque(false);
        jPanelInfo.setOpaque(false);
        jPagePrev.setIcon(Icons.getIcon("arrow_pgup.png"));
        jPagePrev.setHorizontalAlignment(SwingConstants.CENTER);
        jPagePrev.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	tablePreviousPage();
            }            
        });
        jPagePrev.setHitKeyText("Page Up");
        jPageNext.setIcon(Icons.getIcon("arrow_pgdown.png"));
        jPageNext.setHorizontalAlignment(SwingConstants.CENTER);
        jPageNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	tableNextPage();
            }            
        });
        jPageNext.setHitKeyText("Page Down");
        jHome.setIcon(Icons.getIcon("arrow_home.png"));
        jHome.setHorizontalAlignment(SwingConstants.CENTER);
        jHome.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	tableHome();
            }            
        });
        jHome.setHitKeyText("Home");
        jEnd.setIcon(Icons.getIcon("arrow_end.png"));
        jEnd.setHorizontalAlignment(SwingConstants.CENTER);
        jEnd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	tableEnd();
            }            
        });
        jEnd.setHitKeyText("End");
        jResize.setIcon(Icons.getIcon("arrow_resize.png"));
        jResize.setHorizontalAlignment(SwingConstants.CENTER);
        jResize.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	tableResize();
            }            
        });
        jResize.setHitKey(KeyEvent.VK_F6);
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
        jFilter.setHorizontalAlignment(SwingConstants.CENTER);        
        jPosition.setText(Nat.nox("0/0"));
        jPosition.setHorizontalAlignment(SwingConstants.LEFT);
        jScrollPane.getViewport().add(jTable, null);
        // The table's row header goes into the scroll pane's row-header slot so it scrolls
        // vertically together with the rows.
        jScrollPane.setRowHeaderView(jTable.getRowHeader());
        // The toolbar is one grid row; the left inset before jFilter separates the record actions
        // from the view actions. jPosition alone takes horizontal weight, so spare width goes to
        // it and pushes OK and Cancel to the right end.
        jPanelToolbar.add(jAdd,      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jEdit,     new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jCopy,     new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jDelete,   new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jFilter,   new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
        jPanelToolbar.add(jResize,   new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jPagePrev, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jPageNext, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jHome,     new GridBagConstraints(8, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jEnd,      new GridBagConstraints(9, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jPosition, new GridBagConstraints(10, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
        jPanelToolbar.add(jOk,       new GridBagConstraints(11, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jCancel,   new GridBagConstraints(12, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // The quick panel sits left of the toolbar in row 0, and the info panel spans both columns
        // in row 1.
        jPanelTop.add(jPanelQuick,   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 15), 0, 0));
        jPanelTop.add(jPanelToolbar, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
        jPanelTop.add(jPanelInfo,    new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
        jAdd.setIcon(Icons.getIcon("add.png"));
        jAdd.setHorizontalAlignment(SwingConstants.CENTER);
        jAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	tableAdd();
            }            
        });
        jAdd.setHitKeyText("Insert");
        jEdit.setIcon(Icons.getIcon("edit.png"));
        jEdit.setHorizontalAlignment(SwingConstants.CENTER);
        jEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	tableEdit();
            }            
        });
        jEdit.setHitKeyText("Enter");
        jCopy.setIcon(Icons.getIcon("copy.png"));
        jCopy.setHorizontalAlignment(SwingConstants.CENTER);
        jCopy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	tableCopy();
            }            
        });
        jCopy.setHitKeyText("Numpad +");
        jDelete.setIcon(Icons.getIcon("delete.png"));
        jDelete.setHorizontalAlignment(SwingConstants.CENTER);
        jDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	tableDelete();
            }            
        });
        jDelete.setHitKey(KeyEvent.VK_F8);
        jTable.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				// A double-click reuses the button paths, so confirm or edit runs as when the
				// button is pressed; the click count is checked on release.
				if(e.getClickCount() == 2)  {
					if(selectableMode) {
						jOk.doClick();
					} else {
						jEdit.doClick();
					}					
				}
			}
        });
        add(jPanelTop, BorderLayout.NORTH);
        add(jScrollPane, BorderLayout.CENTER);
        jTable.setFocusable(true);
        jTable.setRowMarkable(false);
        // The quick panel stays hidden until addQuickComponent first adds something.
        setQuickVisible(false);
        resolveButtons();
    }
    
    /**
     * Overridable so subclasses can adjust further buttons; the base only ties OK's visibility and
     * enabled state to selectableMode.
     */
    protected void resolveButtons() {
        jOk.setVisible(selectableMode);
        jOk.setEnabled(selectableMode);
    }

	public boolean isSelectableMode() {
		return selectableMode;
	}

    @Override
    public boolean doBeforeShow() {
        // Registers jCancel as the dialog's close button. With filterOnShow false the panel always
        // opens; otherwise it opens only if openFilter returns true, which the base version never
        // does.
        dlgCloseButton(jCancel);
        
        if(!filterOnShow) {
        	return true;
        }
        return openFilter();
    }

    @Override
    public void doAfterShow() {
    	// Data is loaded only once the dialog is shown, after any filter step in doBeforeShow.
    	tableRefresh();
    }

	protected void rowSelectionChanged() {
		// Shows a one-based position; with no selection getSelectedRow is -1, giving for example
		// 0/25 for a 25-row table.
		int count = jTable.getModel().getRowCount();
		int row = jTable.getSelectedRow();
		jPosition.setText((row+1) + "/" + count);
	}

	public TngTable getTable() {
		return jTable;
	}
	/**
	 * Throws IllegalArgumentException naming both classes if a tableInitialize override installed
	 * a model that is not a TngTableModelSql.
	 */
	public TngTableModelSql getTableModel() {
		TableModel tm = jTable.getModel();
        if(tm instanceof TngTableModelSql) {
            return (TngTableModelSql)tm;
        }
        throw new IllegalArgumentException(Nat.nox("Table model is not %1 but %2", TngTableModelSql.class.getName(), tm.getClass().getName()));
	}

    protected void tableInitialize() {
    	// The anonymous model lets its own getRowValues fill the row first, then calls
    	// tableRowValues, so overrides see loaded values and may set display properties such as
    	// the foreground colour.
    	TngTableModelSql tm = new TngTableModelSql() {
			@Override
			protected void getRowValues(TngTableRow r) {
				super.getRowValues(r);
				tableRowValues(r);
			}
    	};
        jTable.setModel(tm);
    }

    /**
     * Called by the model once per loaded row; empty here.
     */
    protected void tableRowValues(TngTableRow r) {
    }
	
    protected void listenerInit() {
        // Keys are turned into button clicks so keyboard and mouse share one path. Consuming the
        // event keeps the table's own handling, such as Enter moving to the next row, from also
        // running.
        jTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
            	if (e.getKeyCode() == KeyEvent.VK_INSERT) {
                    e.consume();
                    jAdd.doClick();
                }
            	else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    e.consume();
                    jEdit.doClick();
                }
            	else if (e.getKeyCode() == KeyEvent.VK_ADD) {
                    e.consume();
                    jCopy.doClick();
                }
            	else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    e.consume();
                    jDelete.doClick();
                }
            }
        });
    }

    protected void tableResize() {
    	jTable.tableAutoresizeVisible(true);
    }

    protected void tableHome() {
    	jTable.toFirstRow();
    }

    protected void tableEnd() {
    	// On an empty table this passes -1 to toRow.
    	jTable.toRow(jTable.getRowCount()-1);
    }

    protected void tablePreviousPage() {
    	jTable.toPrevPage();
    }

    protected void tableNextPage() {
    	jTable.toNextPage();
    }
    
    protected void tableAdd() {
    }
    
    protected void tableEdit() {
    }
    protected void tableCopy() {
    }
    protected void tableDelete() {
    }
    
    /**
     * Hook for a filter dialog; returning true means the filter changed and the table should
     * reload. Here it always returns false.
     */
    protected boolean openFilter() {
        return false;
    }
    
    public void tableFilter() {
    	if(openFilter()) {
			tableRefresh();
    	}
    }
    
    /**
     * Extra SQL condition applied by tableRefresh; null by default.
     */
    protected String getFilter() {
    	return null;
    }
    
    /**
     * Appends f joined with AND, skipping a null builder or a null or empty f. Example: an empty
     * builder plus "a=1" gives "a=1", then adding "b=2" gives "a=1 AND b=2".
     */
    public void andFilter(StringBuilder filter, String f) {
        if(filter == null || f == null || f.length() == 0) return;
        if(filter.length() != 0) {
            filter.append(" AND ");
        }
        filter.append(f);
    }
    
    public void tableRefresh() {
		// The filter is re-read on every refresh, so changes made through openFilter take effect
		// here; refreshAndReset then reloads the table.
		getTableModel().setSqlFilterExt(getFilter());
		jTable.refreshAndReset();
	}


	public void setFilterVisible(boolean visible) {
		jFilter.setVisible(visible);
	}

	public void setInsertVisible(boolean visible) {
		jAdd.setVisible(visible);
	}

	public void setEditVisible(boolean visible) {
		jEdit.setVisible(visible);
	}

	public void setCopyVisible(boolean visible) {
		jCopy.setVisible(visible);
	}
    
	public void setDeleteVisible(boolean visible) {
		jDelete.setVisible(visible);
	}
    
	public void setQuickVisible(boolean visible) {
		jPanelQuick.setVisible(visible);
	}

	/**
	 * Next free grid row in jPanelInfo; each added component takes the row below the previous one.
	 */
	private int infoComponentIndex = 2;
	
	public void addInfoComponent(JComponent component) {
		jPanelInfo.add(component, new GridBagConstraints(0, 
				infoComponentIndex++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	private int quickComponentIndex = 2;
	
	/**
	 * Each call uses one grid column for a non-empty label and one for the component. With a label
	 * and a starting index of 2, the label gets column 2 and the component 3, and the next call
	 * starts at 4. Adding anything makes the quick panel visible.
	 */
	public void addQuickComponent(String label, JComponent component) {
		if(label != null && label.length() != 0) {
			TngLabel l = new TngLabel();
			l.setText(label);
			jPanelQuick.add(l, new GridBagConstraints(quickComponentIndex++, 0, 
					1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		}
		jPanelQuick.add(component, new GridBagConstraints(quickComponentIndex++, 0, 
				1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		setQuickVisible(true);
	}
	
    /**
     * A null key is ignored; otherwise the key value is handed to the model's insertRow.
     */
    public void insertSqlRow(String keyValue) {
    	if(keyValue == null) {
    		return;
    	}
		TngTableModelSql tm = getTableModel();
		tm.insertRow(keyValue);
    }

    /**
     * A null key is ignored; otherwise the row index and key value are handed to the model's
     * updateRow.
     */
    public void updateSqlRow(int row, String keyValue) {
    	if(keyValue == null) {
    		return;
    	}
		TngTableModelSql tm = getTableModel();
		tm.updateRow(row, keyValue);
    }

}
