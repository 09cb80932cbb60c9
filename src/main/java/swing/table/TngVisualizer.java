package swing.table;

public class TngVisualizer
{
}
