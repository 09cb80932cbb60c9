package kasa;

public class PrintDodaciList {
}
