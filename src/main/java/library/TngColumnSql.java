package library;

public class TngColumnSql {
}
