package kasa;

public class QrPay {
}
