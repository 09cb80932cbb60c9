package library.dm;

public class SchemaInfo {
}
