package library;

public class TngConnection {
}
