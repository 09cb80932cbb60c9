package swing.table;

public class TngTableModelSql extends TngTableModel
{
}
