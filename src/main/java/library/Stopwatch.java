package library;

public class Stopwatch {
}
