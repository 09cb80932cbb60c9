package swing.component;


public class TngList<E> extends javax.swing.JList<E> {
}
