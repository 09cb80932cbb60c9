package kasa;

public class Voucher {
}
