package kasa;

public class Config {
}
