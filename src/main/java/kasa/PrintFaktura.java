package kasa;

public class PrintFaktura {
}
