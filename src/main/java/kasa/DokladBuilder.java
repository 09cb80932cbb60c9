package kasa;

public class DokladBuilder {
}
