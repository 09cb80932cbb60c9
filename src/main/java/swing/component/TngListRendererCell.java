package swing.component;


public class TngListRendererCell extends javax.swing.DefaultListCellRenderer {
}
