package library;

public class TngColumn {
}
