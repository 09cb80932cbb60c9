package swing.table;

public abstract class TngTableModel extends javax.swing.table.AbstractTableModel
{
}
