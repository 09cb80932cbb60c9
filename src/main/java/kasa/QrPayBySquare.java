package kasa;

public class QrPayBySquare {
}
