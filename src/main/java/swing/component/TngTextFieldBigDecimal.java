package swing.component;


public class TngTextFieldBigDecimal extends TngTextField {
}
