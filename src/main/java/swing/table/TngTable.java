package swing.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.AbstractListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import library.TngColumn;

/**
 * Table over a TngTableModel: one selected row, cells drawn by their column (visualizer text,
 * alignment, colour from prepareRender or from the row), columns hidden by setHiddenSys left out,
 * and, when rows are markable, a row header whose click (or the space key) marks a row.
 */
public class TngTable extends JTable
{
	private static final Color COLOR_MARKED = new Color(255, 240, 170);

	private boolean rowMarkable = false;
	private final RowHeader rowHeader = new RowHeader();

	public TngTable()
	{
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setDefaultRenderer(Object.class, new CellRenderer());
		getTableHeader().setReorderingAllowed(false);
		setAutoResizeMode(AUTO_RESIZE_OFF);
		setFillsViewportHeight(true);

		// F8 (JTable: focusHeader) patri tlacidlu okna (TngButton.setHitKey), napr. storno
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "none");
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "tngMark");
		getActionMap().put("tngMark", new javax.swing.AbstractAction()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				if (rowMarkable && getSelectedRow() >= 0)
					getTableModel().changeRowMarkSelect(getSelectedRow());
			}
		});
	}

	public TngTableModel getTableModel()
	{
		return (TngTableModel)getModel();
	}

	@Override
	public void setModel(TableModel model)
	{
		super.setModel(model);
		if (rowHeader != null)
			rowHeader.changed();
	}

	/**
	 * Columns come from the model, without those hidden by setHiddenSys.
	 */
	@Override
	public void createDefaultColumnsFromModel()
	{
		super.createDefaultColumnsFromModel();
		if (!(getModel() instanceof TngTableModel))
			return;
		TngTableModel tm = getTableModel();
		for (int i = getColumnModel().getColumnCount() - 1; i >= 0; i--)
		{
			TableColumn c = getColumnModel().getColumn(i);
			TngColumn column = tm.getColumn(c.getModelIndex());
			if (column.isHiddenSys())
				removeColumn(c);
		}
	}

	@Override
	public void tableChanged(TableModelEvent e)
	{
		super.tableChanged(e);
		if (rowHeader != null)
			rowHeader.changed();
		// A row added to the table (e.g. by a form) becomes the selected one.
		if (e.getType() == TableModelEvent.INSERT && e.getFirstRow() == e.getLastRow() && e.getFirstRow() >= 0)
			toRow(e.getFirstRow());
	}

	// ---------------------------------------------------------------------------

	/**
	 * Reloads the rows, builds the columns again (a column may have been hidden since), sizes them
	 * to their contents and selects the first row.
	 */
	public void refreshAndReset()
	{
		getTableModel().refreshSafe();
		createDefaultColumnsFromModel();
		tableAutoresizeVisible(false);
		if (getRowCount() > 0)
			toFirstRow();
		else
			clearSelection();
	}

	/**
	 * Sizes each column to its title and contents: of the rows in view when visibleOnly, else of
	 * the first 500 rows. A table narrower than its view is stretched to the view's width.
	 */
	public void tableAutoresizeVisible(boolean visibleOnly)
	{
		int first = 0;
		int last = Math.min(getRowCount(), 500) - 1;
		if (visibleOnly)
		{
			Rectangle r = getVisibleRect();
			first = Math.max(0, rowAtPoint(r.getLocation()));
			int l = rowAtPoint(new java.awt.Point(r.x, r.y + r.height - 1));
			last = (l < 0) ? getRowCount() - 1 : l;
		}
		int total = 0;
		for (int c = 0; c < getColumnCount(); c++)
		{
			TableColumn tc = getColumnModel().getColumn(c);
			Component h = getTableHeader().getDefaultRenderer().getTableCellRendererComponent(this, tc.getHeaderValue(), false, false, -1, c);
			int width = h.getPreferredSize().width;
			for (int row = first; row <= last; row++)
			{
				Component cell = prepareRenderer(getCellRenderer(row, c), row, c);
				width = Math.max(width, cell.getPreferredSize().width);
			}
			width += 2 * getIntercellSpacing().width + 8;
			tc.setPreferredWidth(width);
			total += width;
		}
		java.awt.Container parent = getParent();
		setAutoResizeMode((parent != null && total < parent.getWidth()) ? AUTO_RESIZE_ALL_COLUMNS : AUTO_RESIZE_OFF);
	}

	/**
	 * Preferred widths of the shown columns in their order; extra widths are ignored.
	 */
	public void setColumnsWidth(int[] widths)
	{
		for (int c = 0; c < widths.length && c < getColumnCount(); c++)
			getColumnModel().getColumn(c).setPreferredWidth(widths[c]);
	}

	public void toFirstRow()
	{
		toRow(0);
	}

	public void toLastRow()
	{
		toRow(getRowCount() - 1);
	}

	/**
	 * Selects the row and scrolls it into view; a row out of range is moved to the nearest one.
	 */
	public void toRow(int row)
	{
		if (getRowCount() == 0)
			return;
		row = Math.max(0, Math.min(row, getRowCount() - 1));
		setRowSelectionInterval(row, row);
		scrollRectToVisible(getCellRect(row, 0, true));
	}

	public void toPrevPage()
	{
		toRow(Math.max(getSelectedRow(), 0) - getPageRows());
	}

	public void toNextPage()
	{
		toRow(Math.max(getSelectedRow(), 0) + getPageRows());
	}

	private int getPageRows()
	{
		int h = getVisibleRect().height / Math.max(getRowHeight(), 1);
		return Math.max(h - 1, 1);
	}

	/**
	 * The value of a model column in the selected row as text (a number in plain form); null with
	 * no selection or no value.
	 */
	public String getSelectedColumnValueAsString(int column)
	{
		int row = getSelectedRow();
		if (row < 0)
			return null;
		Object value = getTableModel().getObject(convertRowIndexToModel(row), column);
		if (value == null)
			return null;
		if (value instanceof BigDecimal)
			return ((BigDecimal)value).toPlainString();
		return value.toString();
	}

	// ---------------------------------------------------------------------------

	public void setRowMarkable(boolean rowMarkable)
	{
		this.rowMarkable = rowMarkable;
		rowHeader.setVisible(rowMarkable);
	}

	public boolean isRowMarkable()
	{
		return rowMarkable;
	}

	/**
	 * The component for the scroll pane's row header: one cell per row, showing and changing its
	 * mark. It is visible only while rows are markable.
	 */
	public JComponent getRowHeader()
	{
		return rowHeader;
	}

	private class RowHeader extends JList<Object>
	{
		private final RowHeaderModel model = new RowHeaderModel();

		RowHeader()
		{
			setModel(model);
			setFocusable(false);
			setFixedCellWidth(22);
			setBackground(UIManager.getColor("TableHeader.background"));
			setCellRenderer(new ListCellRenderer<Object>()
			{
				private final JLabel label = new JLabel();

				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
				{
					label.setHorizontalAlignment(SwingConstants.CENTER);
					label.setText(getTableModel().hasRowMarkSelect(index) ? "\u2714" : "");
					return label;
				}
			});
			setVisible(false);
			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent e)
				{
					int row = locationToIndex(e.getPoint());
					if (rowMarkable && row >= 0)
						getTableModel().changeRowMarkSelect(row);
				}
			});
		}

		void changed()
		{
			setFixedCellHeight(TngTable.this.getRowHeight());
			model.changed();
			repaint();
		}
	}

	private class RowHeaderModel extends AbstractListModel<Object>
	{
		@Override
		public int getSize()
		{
			return getRowCount();
		}

		@Override
		public Object getElementAt(int index)
		{
			return index;
		}

		void changed()
		{
			fireContentsChanged(this, 0, Integer.MAX_VALUE);
		}
	}

	private class CellRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// The colours set for the previous cell are dropped, so the table's own apply again.
			setForeground(null);
			setBackground(null);
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (!(getModel() instanceof TngTableModel))
				return this;
			TngTableModel tm = getTableModel();
			int modelRow = convertRowIndexToModel(row);
			TngColumn c = tm.getColumn(convertColumnIndexToModel(column));
			TngTableRow r = tm.getRow(modelRow);

			c.renderValue = value;
			c.renderString = c.getVisualizer().format(value);
			// foregroundColor stays as the column has it: a column may be given a fixed colour once.
			c.prepareRender();

			setText(c.renderString);
			setHorizontalAlignment(c.getAlignment());
			Color fg = (c.foregroundColor != null) ? c.foregroundColor : (r != null ? r.foregroundColor : null);
			if (fg != null)
				setForeground(fg);
			if (!isSelected && r != null && r.marked)
				setBackground(COLOR_MARKED);
			return this;
		}
	}
}
