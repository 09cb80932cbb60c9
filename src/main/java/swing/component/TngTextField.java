package swing.component;


public class TngTextField extends javax.swing.JTextField {
}
