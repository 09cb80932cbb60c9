package kasa;

public class Fkeys {
}
