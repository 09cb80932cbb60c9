package swing.component;


public class TngCheckBox extends javax.swing.JCheckBox {
}
