package library;

public class TngException extends Exception {
	public TngException(String m) { super(m); }
	public TngException(String m, Throwable e) { super(m,e); }
}
