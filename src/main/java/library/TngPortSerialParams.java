package library;

public class TngPortSerialParams {
}
