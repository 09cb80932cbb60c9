package kasa;

public class Firma {
}
