package library;

public class ReportFile {
}
