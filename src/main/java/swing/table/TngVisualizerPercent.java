package swing.table;

public class TngVisualizerPercent extends TngVisualizer
{
}
