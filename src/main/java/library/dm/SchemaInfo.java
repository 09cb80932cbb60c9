package library.dm;

/**
 * Projekt a verzia schemy z tabulky verzie.
 */
public class SchemaInfo {
	public String project;
	public Version version;
}
