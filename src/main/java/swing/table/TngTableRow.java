package swing.table;

public class TngTableRow
{
}
