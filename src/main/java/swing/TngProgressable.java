package swing;


public interface TngProgressable {
}
