package kasa;

public class ConfigArchiver {
}
