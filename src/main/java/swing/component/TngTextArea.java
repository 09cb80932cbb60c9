package swing.component;


public class TngTextArea extends javax.swing.JTextArea {
}
