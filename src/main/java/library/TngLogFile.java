package library;

public class TngLogFile {
}
