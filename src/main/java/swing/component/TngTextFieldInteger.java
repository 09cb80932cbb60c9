package swing.component;


public class TngTextFieldInteger extends TngTextField {
}
