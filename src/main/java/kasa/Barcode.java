package kasa;

public class Barcode {
}
