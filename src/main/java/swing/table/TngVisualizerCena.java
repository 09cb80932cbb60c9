package swing.table;

public class TngVisualizerCena extends TngVisualizer
{
}
