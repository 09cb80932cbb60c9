package swing.component;


public class TngButton extends javax.swing.JButton {
}
