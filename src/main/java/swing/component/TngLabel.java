package swing.component;


public class TngLabel extends javax.swing.JLabel {
}
