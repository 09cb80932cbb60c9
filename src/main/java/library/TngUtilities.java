package library;

public class TngUtilities {
}
