package swing.component;


public class TngComboBoxColor extends TngComboBox<java.awt.Color> {
}
