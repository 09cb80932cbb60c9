package kasa;

public class PlatbaDruh {
}
