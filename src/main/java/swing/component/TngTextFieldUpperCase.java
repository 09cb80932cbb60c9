package swing.component;


public class TngTextFieldUpperCase extends TngTextField {
}
