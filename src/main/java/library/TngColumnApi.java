package library;

public class TngColumnApi {
}
