package panels.tables;

public class PanelTableCornerSelect extends javax.swing.JPanel
{
}
