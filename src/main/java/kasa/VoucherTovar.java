package kasa;

public class VoucherTovar {
}
