package swing.table;

public class TngVisualizerDateTime extends TngVisualizer
{
}
