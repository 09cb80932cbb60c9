package swing.table;

public class TngVisualizerDate extends TngVisualizer
{
}
