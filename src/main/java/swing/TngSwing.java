package swing;


public class TngSwing {
}
