package swing.component;


public class TngPasswordField extends javax.swing.JPasswordField {
}
