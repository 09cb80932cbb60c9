package swing.component;


public class TngComboBox<E> extends javax.swing.JComboBox<E> {
}
