/*
 * Builds a Swing panel that shows a table of rows loaded through a TngTableModelSql, with a top
 * area holding a quick-component strip, a toolbar (filter, resize, paging, position label, OK and
 * Cancel) and an info strip, and the table itself in a scroll pane below. The constructor runs
 * tableInitialize, then jbInit, then listenerInit, so the model exists before layout and key
 * handling are added. Subclasses change behavior through empty hooks: openFilter and getFilter
 * supply the filter step and SQL filter text, tableRowValues and afterChangeRowMarkSelect react to
 * row loading and marking, and deletePressed handles Delete. When shown, doBeforeShow may run the
 * filter first and doAfterShow pushes getFilter into the model and reloads.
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

/**
 * Select row from table and show its position.
 * Contains toolbar, quick components and info components.
 */
public class PanelTableSelect extends TngPanel {
	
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

    /**
     * The table's default model is replaced in tableInitialize by an anonymous TngTableModelSql
     * subclass, and getTableModel relies on that model staying in place.
     */
    private TngTable jTable = new TngTable();
    private TngLabel jPosition = new TngLabel();
    
    /**
     * These three flags are set only by the constructor, before jbInit and resolveButtons read
     * them, so changing them later does not rebuild the OK button or the row header.
     */
    private boolean selectableMode = true;
    private boolean markableMode = false;
    private boolean filterOnShow = true;
    protected TngPrmTree filter = new TngPrmTree();
    
    private ToolsButtonDefault jPagePrev = new ToolsButtonDefault();
    private ToolsButtonDefault jPageNext = new ToolsButtonDefault();
    private ToolsButtonDefault jHome = new ToolsButtonDefault();
    private ToolsButtonDefault jEnd = new ToolsButtonDefault();
    private ToolsButtonDefault jFilter = new ToolsButtonDefault();
    private ToolsButtonDefault jResize = new ToolsButtonDefault();
    
    private TngButtonCancel jCancel = new TngButtonCancel();
    private TngButtonOk jOk = new TngButtonOk();

    /**
     * Table panel, selectable, filter on show
     */
    public PanelTableSelect() {
    	// Row marking is off for this constructor.
    	this(true, true, false);
    }
    
    /**
     * Table panel.
     * @param selectableMode Show OK button for select row.
     * @param filterOnShow Open filter on panel show.
     */
    public PanelTableSelect(boolean selectableMode, boolean filterOnShow) {
    	this(selectableMode, filterOnShow, false);
    }

    /**
     * The flags are assigned before the init calls because jbInit reads markableMode and
     * resolveButtons reads selectableMode.
     */
    public PanelTableSelect(boolean selectableMode, boolean filterOnShow, boolean markableMode) {
    	this.selectableMode = selectableMode;
    	this.filterOnShow = filterOnShow;
    	this.markableMode = markableMode;

        // A failure in any init step is passed to TngSwing.exceptionShow instead of being thrown,
        // so the constructor still returns, possibly with a partly built panel.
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

        // Each toolbar button only forwards to a protected table method, so subclasses change the
        // button's action by overriding that method; the paging buttons get their key named with
        // setHitKeyText, while resize and filter below get key codes F6 and F5 through setHitKey.
        jPagePrev.setIcon(Icons.getIcon("arrow_pgup.png"));
        jPagePrev.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tablePreviousPage();
            }
        });
        jPagePrev.setHitKeyText("Page Up");
        jPagePrev.setHorizontalAlignment(SwingConstants.CENTER);

        jPageNext.setIcon(Icons.getIcon("arrow_pgdown.png"));
        jPageNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tableNextPage();
            }
        });
        jPageNext.setHitKeyText("Page Down");
        jPageNext.setHorizontalAlignment(SwingConstants.CENTER);

        jHome.setIcon(Icons.getIcon("arrow_home.png"));
        jHome.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tableHome();
            }
        });
        jHome.setHitKeyText("Home");
        jHome.setHorizontalAlignment(SwingConstants.CENTER);

        jEnd.setIcon(Icons.getIcon("arrow_end.png"));
        jEnd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tableEnd();
            }
        });
        jEnd.setHitKeyText("End");
        jEnd.setHorizontalAlignment(SwingConstants.CENTER);

        jResize.setIcon(Icons.getIcon("arrow_resize.png"));
        jResize.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tableResize();
            }
        });
        jResize.setHitKey(KeyEvent.VK_F6);
        jResize.setHorizontalAlignment(SwingConstants.CENTER);

        // OK and Cancel are not focusable, so clicking them leaves keyboard focus on the table and
        // its Enter and Delete handling keeps working.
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
        
        // The label keeps this text until the first finished selection change calls
        // rowSelectionChanged.
        jPosition.setText(Nat.nox("0/0"));
        jPosition.setHorizontalAlignment(SwingConstants.LEFT);

        jScrollPane.getViewport().add(jTable, null);

        // In markable mode the table's row header becomes the scroll pane's row header and a
        // PanelTableCornerSelect bound to the same table fills the upper-left corner.
        if(markableMode) {
        	// left corner
        	jScrollPane.setRowHeaderView(jTable.getRowHeader());
            PanelTableCornerSelect p = new PanelTableCornerSelect(jTable);
            jScrollPane.setCorner(TngScrollPane.UPPER_LEFT_CORNER, p);
        }

        // Toolbar cells sit in one row, columns 0 to 8; only the position label has weightx 1.0,
        // so it takes all spare width and pushes OK and Cancel to the right edge.
        jPanelToolbar.add(
        		jFilter, 
        		new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(
        		jResize, 
        		new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(
        		jPagePrev, 
        		new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jPageNext, 
        		new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jHome, 
        		new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jEnd, 
        		new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jPosition, 
        		new GridBagConstraints(6, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
        jPanelToolbar.add(jOk, 
        		new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelToolbar.add(jCancel, 
        		new GridBagConstraints(8, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // The quick strip sits left of the toolbar in row 0, the toolbar takes the spare width,
        // and the info strip spans both columns in row 1.
        jPanelTop.add(jPanelQuick, 
        		new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 15), 0, 0));
        jPanelTop.add(jPanelToolbar, 
        		new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
        jPanelTop.add(jPanelInfo, 
        		new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));

        jTable.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
            	tableMouseReleased(e);
            }
        });
        // Adjusting events are skipped so that, for example, a mouse drag over several rows
        // updates the position label once, when the selection settles.
        jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
            	if(!e.getValueIsAdjusting()) {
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
    	// OK is both hidden and disabled outside selectable mode.
    	jOk.setVisible(selectableMode);
    	jOk.setEnabled(selectableMode);
    }

    /**
     * Enter and Delete are consumed in the key listener, which in Swing stops the table's own key
     * bindings for them, such as Enter moving to the next row.
     */
    protected void listenerInit() {
        jTable.addKeyListener(
        		new KeyAdapter() {
        			public void keyPressed(KeyEvent e) {
        				if (e.getKeyCode()==KeyEvent.VK_ENTER) {
        					e.consume();
        					enterPressed();
        				}
        				if (e.getKeyCode()==KeyEvent.VK_DELETE) {
        					e.consume();
        					deletePressed();
        				}
        			}
        		}
        		);  	
    }
    
    protected void enterPressed() {
    	// Enter and a double click reach dlgOkAction through the OK button's listener, not by
    	// calling it directly.
    	jOk.doClick();
    }
    
    /**
     * Delete has already been consumed when this empty hook runs, so a subclass that leaves it
     * empty makes Delete do nothing.
     */
    protected void deletePressed() {
    }
    
    public boolean isSelectableMode() {
		return selectableMode;
	}

	public boolean isFilterOnShow() {
		return filterOnShow;
	}

	public boolean doBeforeShow() {
        // Cancel is registered as the dialog's close button on every show, before the filter
        // decision.
        dlgCloseButton(jCancel);      
		
    	// With filterOnShow the result of openFilter is returned; the default openFilter returns
    	// false, so a subclass must override it for this method to return true in that mode.
    	if(!filterOnShow) {
    		return true;
    	}
    	return openFilter();
    }
    
    public void doAfterShow() {
    	// Loads the rows with whatever filter getFilter returns at this moment.
    	tableRefresh();	
    }
	
	protected void tableMouseReleased(MouseEvent e) {
        // Only the release that completes a double click is treated like Enter; single clicks just
        // select.
        if (e.getClickCount()==2){
        	enterPressed();
        }
	}

	protected void rowSelectionChanged() {
		// With no selection getSelectedRow is -1, so the label reads 0/count; selecting the third
		// of 50 rows gives "3/50".
		int count = jTable.getModel().getRowCount();
        int row = jTable.getSelectedRow();
        jPosition.setText((row+1) + "/" + count);
	}
	
	public TngTable getTable() {
		return jTable;
	}
	
	public TngTableModelSql getTableModel() {
		TableModel tm = jTable.getModel();
		if (tm instanceof TngTableModelSql) {
			return (TngTableModelSql)tm;
		}
		// Thrown when the model was swapped for one that is not a TngTableModelSql; the message
		// names both the expected and the actual class.
		throw new IllegalArgumentException(Nat.nox("Table model is not %1 but %2", TngTableModelSql.class.getName(), tm.getClass().getName()));
	}

    protected void tableInitialize() {        
    	// Each hook runs after the super call, so tableRowValues sees a row already filled by the
    	// model and afterChangeRowMarkSelect sees the mark already changed; an override of
    	// tableInitialize must still install a TngTableModelSql or getTableModel will throw.
    	TngTableModelSql tm = new TngTableModelSql() {

    		@Override
            protected void getRowValues(TngTableRow r) {
    			super.getRowValues(r);
    			tableRowValues(r);
    		}
    		
    		@Override
    		public void changeRowMarkSelect(int row) {
    			super.changeRowMarkSelect(row);
    			afterChangeRowMarkSelect(row);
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
    	// Returning false means no filter was chosen, so tableFilter skips the reload and
    	// doBeforeShow returns false.
    	return false;
    }

    public void tableFilter() {
    	// The table is reloaded only when openFilter reports a chosen filter.
    	if(openFilter()) {
    		tableRefresh();
    	}
    }   
    
    protected String getFilter() {
    	// The default null is passed straight to setSqlFilterExt on every refresh.
    	return null;
    }
    
    public void tableRefresh() {
    	// The filter is set on the model before refreshAndReset so the reload uses it.
    	getTableModel().setSqlFilterExt(getFilter());
    	jTable.refreshAndReset();
    }
    
    public void andFilter(StringBuilder filter, String f) {
    	// A null builder, or a null or empty clause, leaves the builder unchanged; starting empty,
    	// adding "a=1" gives "a=1" and then adding "b=2" gives "a=1 AND b=2".
    	if(filter==null) {
    		return;
    	}
    	if(f==null) {
    		return;
    	}
    	if(f.length()==0) {
    		return;
    	}
    	
    	if(filter.length()!=0) {
    		filter.append(" AND ");
    	}
    	
    	filter.append(f);
    }
    
    public void setFilterVisible(boolean visible) {
    	// Only the button's visibility changes.
    	jFilter.setVisible(visible);
    }
    
    public void setQuickVisible(boolean visible) {
    	jPanelQuick.setVisible(visible);
    }
    
    /**
     * Each info component takes the next row in column 0, so components stack top to bottom in the
     * order they are added.
     */
    private int infoComponentIndex = 2;
    
    public void addInfoComponent(JComponent component) {
    	jPanelInfo.add(
        		component, 
        		new GridBagConstraints(0, infoComponentIndex++, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
    
    /**
     * Column counter for the quick strip; a label and its component each take one column.
     */
    private int quickComponentIndex = 2;

    public void addQuickComponent(String label, JComponent component) {
    	
    	// The label is added only when it is non-empty; for example, a first call with label
    	// "Name" puts the label in column 2 and the component in column 3, and a following call
    	// with no label puts its component in column 4.
    	if(label!=null && label.length()!=0) {
        	TngLabel l = new TngLabel();
        	l.setText(label);
        	jPanelQuick.add(
            		l, 
            		new GridBagConstraints(quickComponentIndex++, 0, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
    	}
    	
    	jPanelQuick.add(
        		component, 
        		new GridBagConstraints(quickComponentIndex++, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    	// Adding any component shows the strip that jbInit hid.
    	setQuickVisible(true);
    }
    
}
