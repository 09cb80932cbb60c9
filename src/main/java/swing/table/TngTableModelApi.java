package swing.table;

public class TngTableModelApi extends TngTableModel
{
}
