package swing;


public class TngMsgException extends Exception {
}
