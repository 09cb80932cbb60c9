package kasa;

public class Zakaznik {
}
