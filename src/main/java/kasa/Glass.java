package kasa;

public class Glass {
}
