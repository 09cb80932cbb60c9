package swing.component;


public class TngScrollPane extends javax.swing.JScrollPane {
}
