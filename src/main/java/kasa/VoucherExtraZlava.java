package kasa;

public class VoucherExtraZlava {
}
