package kasa;

public class VoucherPlatba {
}
