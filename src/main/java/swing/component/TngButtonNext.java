package swing.component;


public class TngButtonNext extends TngButton {
}
