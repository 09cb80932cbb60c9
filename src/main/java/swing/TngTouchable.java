package swing;


public interface TngTouchable {
}
