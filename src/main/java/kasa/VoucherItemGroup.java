package kasa;

public class VoucherItemGroup {
}
