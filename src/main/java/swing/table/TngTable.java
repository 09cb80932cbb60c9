package swing.table;

public class TngTable extends javax.swing.JTable
{
}
