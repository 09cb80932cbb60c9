package swing.component;


public class TngTitleBorder extends javax.swing.border.TitledBorder {
}
