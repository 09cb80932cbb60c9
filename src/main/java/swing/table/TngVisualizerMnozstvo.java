package swing.table;

public class TngVisualizerMnozstvo extends TngVisualizer
{
}
