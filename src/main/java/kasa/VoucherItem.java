package kasa;

public class VoucherItem {
}
