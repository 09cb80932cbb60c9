package library.dm;

public class Column {
}
