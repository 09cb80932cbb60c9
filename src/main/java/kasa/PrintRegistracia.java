package kasa;

public class PrintRegistracia {
}
