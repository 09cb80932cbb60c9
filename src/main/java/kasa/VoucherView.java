/*
 * Presents the current document through a read-only table model. Item rows come first and the
 * document's extra discounts follow, so a row number equals an item index only below
 * voucher.count(). The selection methods translate between the two: discount rows count as no
 * selection, and refresh keeps the selected item across model reloads.
 */
package kasa;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import library.Nat;
import library.TngUtilities;

/**
 * Zoznam poloziek rozpracovaneho dokladu na obrazovke predaja: poradie, kod, nazov, mnozstvo,
 * merna jednotka, cena, zlava a suma.
 */
public class VoucherView extends JPanel
{
	private static final String[] COLUMNS={"#",Nat.x("Kód"),Nat.x("Názov"),Nat.x("Množstvo"),Nat.x("Mj"),Nat.x("Cena"),Nat.x("Zľava"),Nat.x("Spolu")};

	private Voucher voucher;

	private final AbstractTableModel model=new AbstractTableModel()
	{
		@Override
		public int getRowCount()
		{
			// For example, 3 items and 1 extra discount give 4 rows. A null document gives 0 rows,
			// so getValueAt is never asked for a row and needs no null check.
			return voucher==null ? 0 : voucher.count()+voucher.extraZlavy.size();
		}

		@Override
		public int getColumnCount()
		{
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int c)
		{
			return COLUMNS[c];
		}

		@Override
		public Object getValueAt(int r,int c)
		{
			// Rows from count() on are discounts. With 3 items, row 3 reads extraZlavy index 0.
			// Only the number, code, name and total are filled.
			if (r>=voucher.count())
			{
				VoucherExtraZlava z=voucher.extraZlavy.get(r-voucher.count());
				switch (c)
				{
					case 0: return r+1;
					case 1: return z.extraKod;
					case 2: return z.nazov;
					case 7: return num(z.sumaZlava,2);
					default: return null;
				}
			}
			VoucherItem vi=voucher.get(r);
			switch (c)
			{
				case 0: return r+1;
				case 1: return vi.tovar==null ? null : vi.tovar.kod;
				case 2: return vi.zmazany ? Nat.x("%1 (zrušená)",vi.getNazov(false)) : vi.getNazov(false);
				case 3: return num(vi.mnozstvo,-1);
				case 4: return vi.tovar==null ? null : vi.tovar.mj;
				case 5: return num(vi.cena,2);
				case 6: return vi.zlava==null ? null : num(vi.zlava,-1)+"%";
				case 7: return num(vi.suma,2);
				default: return null;
			}
		}
	};

	private final JTable table=new JTable(model);

	public VoucherView()
	{
		setLayout(new BorderLayout());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setFillsViewportHeight(true);
		// F8 (JTable: focusHeader) patri tlacidlu okna (Mnozstvo), ako v TngTable
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8,0),"none");
		add(new JScrollPane(table),BorderLayout.CENTER);
	}

	/**
	 * A negative decimals value uses the default number format, and any other value uses fixed
	 * decimals. A null value gives an empty cell.
	 */
	private static String num(BigDecimal v,int decimals)
	{
		if (v==null) return null;
		return decimals<0 ? TngUtilities.numberToString(v) : TngUtilities.numberToString(v,decimals);
	}

	/** Zobrazi doklad a oznaci jeho poslednu polozku. */
	public void setVoucher(Voucher voucher)
	{
		this.voucher=voucher;
		refresh();
		setSelectedIndex(voucher==null ? -1 : voucher.count()-1);
	}

	public Voucher getVoucher()
	{
		return voucher;
	}

	/** Prekresli zoznam po zmene poloziek; vyber ostava, ak polozka este existuje. */
	public void refresh()
	{
		// fireTableDataChanged drops the selection, so the index is read first and restored only
		// while it still points at an item.
		int i=getSelectedIndex();
		model.fireTableDataChanged();
		if (voucher!=null&&i>=0&&i<voucher.count()) setSelectedIndex(i);
	}

	/** Index oznacenej polozky dokladu, -1 bez vyberu alebo pri zlave dokladu. */
	public int getSelectedIndex()
	{
		int r=table.getSelectedRow();
		if (voucher==null||r<0||r>=voucher.count()) return -1;
		return r;
	}

	public void setSelectedIndex(int i)
	{
		// This also covers an empty document: setVoucher passes count()-1, which is -1, and that
		// clears the selection.
		if (i<0||i>=model.getRowCount())
		{
			table.clearSelection();
			return;
		}
		table.setRowSelectionInterval(i,i);
		table.scrollRectToVisible(table.getCellRect(i,0,true));
	}

	public JTable getTable()
	{
		return table;
	}
}
