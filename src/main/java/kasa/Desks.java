package kasa;

public class Desks {
}
