package library.dm;

public class SchemaAccessorSql {
}
