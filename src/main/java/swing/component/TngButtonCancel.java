package swing.component;


public class TngButtonCancel extends TngButton {
}
