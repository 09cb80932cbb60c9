package kasa;

public class VoucherSaver {
}
