package kasa;

public class Desk {
}
