package swing.component;


public class TngTextFieldDate extends TngTextField {
}
