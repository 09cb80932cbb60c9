package kasa;

public class PlatbaPoddruh {
}
