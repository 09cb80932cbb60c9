package swing;


public class TngValidationError {
}
