package swing.component;


public class TngButtonOk extends TngButton {
}
