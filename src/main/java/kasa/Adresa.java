package kasa;

public class Adresa {
}
