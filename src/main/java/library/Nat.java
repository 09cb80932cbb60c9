package library;

public class Nat {
}
