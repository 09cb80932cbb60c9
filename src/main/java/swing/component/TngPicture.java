package swing.component;


public class TngPicture extends javax.swing.JComponent {
}
