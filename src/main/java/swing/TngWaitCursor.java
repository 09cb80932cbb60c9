package swing;


public class TngWaitCursor {
}
