package library;

public class TngSmtp {
}
