package panels.tables;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import library.Nat;

import swing.table.TngTable;

/**
 * Upper left corner of a table with markable rows: a click marks all rows, or clears all marks
 * when every row is marked.
 */
public class PanelTableCornerSelect extends JPanel
{
	private final TngTable table;

	public PanelTableCornerSelect(TngTable table)
	{
		this.table = table;
		setLayout(new BorderLayout());
		JLabel label = new JLabel(Nat.nox("\u2714"), SwingConstants.CENTER);
		label.setToolTipText(Nat.x("Označiť všetko"));
		add(label, BorderLayout.CENTER);
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (PanelTableCornerSelect.this.table.isRowMarkable())
					PanelTableCornerSelect.this.table.getTableModel().changeAllMarkSelect();
			}
		});
	}
}
