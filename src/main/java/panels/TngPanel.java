package panels;

public class TngPanel extends javax.swing.JPanel
{
}
