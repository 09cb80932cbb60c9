package kasa;

public class FirmaInfo {
}
