package swing.component;


public class TngProgressBar extends javax.swing.JProgressBar {
}
