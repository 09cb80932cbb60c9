package swing;


public class Icons {
}
