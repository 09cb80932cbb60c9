package swing.component;


public class TngTree extends javax.swing.JTree {
}
