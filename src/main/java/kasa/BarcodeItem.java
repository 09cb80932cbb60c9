package kasa;

public class BarcodeItem {
}
